/*
 * Mirrors three strings of a private preferences file in memory; the constructor reads them only
 * once. clear empties the file and the fields together. destroyInstance drops the object without
 * saving, so unsaved setter changes are lost and the next getInstance reads the file again.
 */
package com.lannozo.lovelock.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton of the "session" file: the access token of the signed-in user and the country code and
 * phone it signed in with. Setters change memory only; save() writes them.
 */
public class Session {
    private static final String PREFERENCE_NAME = "session";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String COUNTRY_CODE = "country_code";
    public static final String PHONE = "phone";

    private Context mContext;
    private String accessToken;
    private String countryCode;
    private String phone;

    private static Session session = null;

    private Session(Context context) {
        mContext = context;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        accessToken = sharedPreferences.getString(ACCESS_TOKEN, null);
        countryCode = sharedPreferences.getString(COUNTRY_CODE, null);
        phone = sharedPreferences.getString(PHONE, null);
    }

    /**
     * Later calls ignore their context and return the object built with the first one.
     */
    public static synchronized Session getInstance(Context context) {
        if (session == null) {
            session = new Session(context);
        }
        return session;
    }

    public static void destroyInstance() {
        session = null;
    }

    public void save() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null field is written with putString and null, which SharedPreferences treats as
        // removing the key.
        editor.putString(ACCESS_TOKEN, accessToken);
        editor.putString(COUNTRY_CODE, countryCode);
        editor.putString(PHONE, phone);
        // apply updates the in-memory preferences at once and writes to disk later, so a rebuilt
        // Session already reads the new values.
        editor.apply();
    }

    public void clear() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Both the file and the fields are emptied, so the getters return null without a reload.
        sharedPreferences.edit().clear().apply();

        accessToken = null;
        countryCode = null;
        phone = null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
