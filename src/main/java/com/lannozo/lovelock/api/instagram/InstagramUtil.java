package com.lannozo.lovelock.api.instagram;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannozo.lovelock.interfaces.RequestResult;

import org.json.JSONArray;

import java.util.List;

import instagram.Instagram;

/**
 * Singleton of the "instagram" file: the user's Instagram connection (its access token and
 * username). Sign-in and the API go through Instagram's stand-in in stubs/.
 */
public class InstagramUtil {
    private static final String PREFERENCE_NAME = "instagram";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String USERNAME = "username";

    private Context mContext;
    private String accessToken;
    private String username;

    private static InstagramUtil instagramUtil = null;

    private InstagramUtil(Context context) {
        mContext = context;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        accessToken = sharedPreferences.getString(ACCESS_TOKEN, null);
        username = sharedPreferences.getString(USERNAME, null);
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

    public void save() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(ACCESS_TOKEN, accessToken);
        editor.putString(USERNAME, username);
        editor.apply();
    }

    /**
     * Forgets the connection.
     */
    public void clear() {
        mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        accessToken = null;
        username = null;
    }

    public boolean isConnected() {
        return accessToken != null;
    }

    public String getUsername() {
        return username;
    }

    public String getProfileUrl() {
        return "https://www.instagram.com/" + username + "/";
    }

    /**
     * Instagram's sign-in (shown over the given screen) gives an access token, then the account's
     * username is asked for; both are kept. onResponse gets the username, onCancel a sign-in given
     * up.
     */
    public void connect(Context context, final RequestResult result) {
        Instagram.signIn(context, new Instagram.Callback<String>() {
            @Override
            public void onResult(final String token) {
                if (token == null) {
                    result.onCancel();
                    return;
                }
                Instagram.self(token, new Instagram.Callback<String>() {
                    @Override
                    public void onResult(String name) {
                        if (name == null) {
                            result.onError(null);
                            return;
                        }
                        accessToken = token;
                        username = name;
                        save();
                        result.onResponse(name);
                    }
                });
            }
        });
    }

    /**
     * onResponse gets the URLs of the account's recent photos as a JSON array.
     */
    public void getRecentPhotos(final RequestResult result) {
        if (accessToken == null) {
            result.onNullParams();
            return;
        }
        Instagram.recentMedia(accessToken, new Instagram.Callback<List<String>>() {
            @Override
            public void onResult(List<String> photos) {
                if (photos == null) {
                    result.onError(null);
                } else {
                    result.onResponse(new JSONArray(photos).toString());
                }
            }
        });
    }
}
