/*
 * Keeps the app's settings in one process-wide object that mirrors the "app_preference"
 * SharedPreferences file: whether the tutorial was shown, whether to show the current location, a
 * stored map position and a language list position. The constructor loads every value once, and
 * the getters then read only the in-memory fields. Each setter updates its field and queues the
 * disk write with apply(), so a read right after a write already sees the new value. clear() wipes
 * the stored values, while destroyInstance() only drops the cached object.
 */
package com.lannozo.lovelock.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

public class AppPreference {
    private static final String PREFERENCE_NAME = "app_preference";
    public static final String TUTORIAL_SHOWN = "tutorial_shown";
    public static final String SHOW_CURRENT_LOCATION = "show_current_location";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String APP_LANGUAGE_POSITION = "app_language_position";

    /**
     * The Context of whichever caller first created the instance, kept for the singleton's
     * lifetime and reused for every later storage access.
     */
    private Context mContext;

    private boolean tutorialShown;
    private boolean showCurrentLocation;
    private LatLng latLng;
    private int appLanguagePosition;

    private static AppPreference appPreference = null;

    private AppPreference(Context context) {
        mContext = context;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        tutorialShown = sharedPreferences.getBoolean(TUTORIAL_SHOWN, false);
        showCurrentLocation = sharedPreferences.getBoolean(SHOW_CURRENT_LOCATION, true);
        // Missing keys fall back to 0, so a fresh install yields LatLng(0,0); isCustomLocationSet
        // tells that apart from a position that was really stored.
        latLng = new LatLng(sharedPreferences.getFloat(LATITUDE, 0), sharedPreferences.getFloat(LONGITUDE, 0));
        appLanguagePosition = sharedPreferences.getInt(APP_LANGUAGE_POSITION, 0);
    }

    /**
     * Synchronized so two threads calling at once cannot each build an instance; once it exists,
     * the context argument is ignored.
     */
    public static synchronized AppPreference getInstance(Context context) {
        if(appPreference == null) {
            appPreference = new AppPreference(context);
        }

        return appPreference;
    }

    /**
     * The next getInstance call then re-reads every value from storage and binds to the new
     * caller's context.
     */
    public static void destroyInstance() {
        appPreference = null;
    }

    public void clear() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // apply() writes in the background; the fields below are reset to the same defaults the
        // constructor uses for missing keys.
        sharedPreferences.edit().clear().apply();

        tutorialShown = false;
        showCurrentLocation = true;
        latLng = new LatLng(0,0);
        appLanguagePosition = 0;
    }


    public boolean isTutorialShown() {
        return tutorialShown;
    }

    public void setTutorialShown(boolean tutorialShown) {
        this.tutorialShown = tutorialShown;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TUTORIAL_SHOWN, tutorialShown);
        editor.apply();
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as float, so after a restart the position comes back with float precision rather
        // than the double the caller passed.
        editor.putFloat(LATITUDE, (float) latLng.latitude);
        editor.putFloat(LONGITUDE, (float) latLng.longitude);
        editor.apply();
    }

    public boolean isShowCurrentLocation() {
        return showCurrentLocation;
    }

    /**
     * Reads storage rather than a field: true once setLatLng has run, false again after clear().
     * Checking only the latitude key is enough because setLatLng writes both keys in one edit.
     */
    public boolean isCustomLocationSet() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.contains(LATITUDE);
    }

    public void setShowCurrentLocation(boolean showCurrentLocation) {
        this.showCurrentLocation = showCurrentLocation;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_CURRENT_LOCATION, showCurrentLocation);
        editor.apply();
    }

    public void setAppLanguagePosition(int appLanguagePosition) {
        this.appLanguagePosition = appLanguagePosition;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(APP_LANGUAGE_POSITION, appLanguagePosition);
        editor.apply();
    }

    public int getAppLanguagePosition() {
        return appLanguagePosition;
    }
}
