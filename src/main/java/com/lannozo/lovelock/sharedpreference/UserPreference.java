package com.lannozo.lovelock.sharedpreference;

import android.content.Context;

/**
 * Singleton of the "user_preference" file: the user's discovery preferences.
 */
public class UserPreference {
    private static final String PREFERENCE_NAME = "user_preference";

    private Context mContext;

    private static UserPreference userPreference = null;

    private UserPreference(Context context) {
        mContext = context;
    }

    public static synchronized UserPreference getInstance(Context context) {
        if (userPreference == null) {
            userPreference = new UserPreference(context);
        }
        return userPreference;
    }

    public static void destroyInstance() {
        userPreference = null;
    }
}
