package com.lannozo.lovelock.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton of the "user_images" file: the URLs of the user's photos by position, 1 the main photo.
 */
public class UserImages {
    private static final String PREFERENCE_NAME = "user_images";
    private static final String IMAGE = "image_";

    private Context mContext;

    private static UserImages userImages = null;

    private UserImages(Context context) {
        mContext = context;
    }

    public static synchronized UserImages getInstance(Context context) {
        if (userImages == null) {
            userImages = new UserImages(context);
        }
        return userImages;
    }

    public static void destroyInstance() {
        userImages = null;
    }

    public void clear() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Null when no photo is stored at that position.
     */
    public String getImage(int position) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(IMAGE + position, null);
    }
}
