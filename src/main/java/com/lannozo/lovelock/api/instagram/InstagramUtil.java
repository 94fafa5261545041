package com.lannozo.lovelock.api.instagram;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton of the "instagram" file: the user's Instagram connection.
 */
public class InstagramUtil {
    private static final String PREFERENCE_NAME = "instagram";

    private Context mContext;

    private static InstagramUtil instagramUtil = null;

    private InstagramUtil(Context context) {
        mContext = context;
    }

    public static synchronized InstagramUtil getInstance(Context context) {
        if (instagramUtil == null) {
            instagramUtil = new InstagramUtil(context);
        }
        return instagramUtil;
    }

    public static void destroyInstance() {
        instagramUtil = null;
    }

    public void clear() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }
}
