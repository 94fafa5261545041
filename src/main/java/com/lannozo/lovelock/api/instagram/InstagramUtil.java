/*
 * Keeps the user's Instagram link in a private preferences file, reached through one shared
 * instance. connect chains a sign-in and a profile lookup, and stores the token and username
 * together only when both arrived. isConnected, getUsername and getRecentPhotos all read what
 * connect wrote, and clear undoes it.
 */
package com.lannozo.lovelock.api.instagram;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import instagram.Instagram;

/**
 * Singleton of the "instagram" file: the user's Instagram access token and username.
 */
public class InstagramUtil {
    private static final String PREFERENCE_NAME = "instagram";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String USERNAME = "username";

    private SharedPreferences preferences;

    private static InstagramUtil instagramUtil = null;

    private InstagramUtil(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Later calls ignore their context and return the instance built from the first one, until
     * destroyInstance runs.
     */
    public static synchronized InstagramUtil getInstance(Context context) {
        if (instagramUtil == null) {
            instagramUtil = new InstagramUtil(context);
        }
        return instagramUtil;
    }

    /**
     * Drops only the instance; the file stays, so the next getInstance reads the same token and
     * username.
     */
    public static void destroyInstance() {
        instagramUtil = null;
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

    /**
     * True once connect has stored a token; clear makes it false again.
     */
    public boolean isConnected() {
        return preferences.contains(ACCESS_TOKEN);
    }

    public String getUsername() {
        return preferences.getString(USERNAME, null);
    }

    public String getProfileUrl() {
        return "https://www.instagram.com/" + getUsername() + "/";
    }

    /** Signs in and keeps the token and username; the callback gets the username, or null. */
    public void connect(Context context, final Instagram.Callback<String> callback) {
        Instagram.signIn(context, new Instagram.Callback<String>() {
            @Override
            public void onResult(final String token) {
                Instagram.self(token, new Instagram.Callback<String>() {
                    @Override
                    public void onResult(String name) {
                        if (name != null) {
                            // Token and name go in one edit, so a failed lookup stores no token
                            // and isConnected stays false.
                            preferences.edit().putString(ACCESS_TOKEN, token).putString(USERNAME, name).apply();
                        }
                        callback.onResult(name);
                    }
                });
            }
        });
    }

    /** The callback gets the URLs of the account's recent photos, or null. */
    public void getRecentPhotos(Instagram.Callback<List<String>> callback) {
        // Passes null as the token when not connected.
        Instagram.recentMedia(preferences.getString(ACCESS_TOKEN, null), callback);
    }
}
