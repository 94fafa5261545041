/*
 * Holds the user's discovery settings both in fields and in the "user_preference" preferences
 * file. load fills the fields from the file and uses defaults for missing keys; each setter writes
 * its field and its key together, so getters read memory while the file mirrors it. fetch sends a
 * GET through UserDetails.send and, on success, writes the server's values to the file and reloads
 * the fields. push sends the current fields as a POST that carries _method=put. All callers share
 * one instance from getInstance until destroyInstance drops it.
 */
package com.lannozo.lovelock.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.lannozo.lovelock.interfaces.RequestResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton of the "user_preference" file: the user's discovery preferences.
 */
public class UserPreference {
    private static final String PREFERENCE_NAME = "user_preference";
    /**
     * Each key serves three uses: the preferences key, the JSON field read in send and the request
     * parameter sent by push.
     */
    public static final String MAX_DISTANCE = "max_distance";
    public static final String MIN_AGE = "min_age";
    public static final String MAX_AGE = "max_age";
    public static final String INTERESTED_IN = "interested_in";
    public static final String DATE_WITH = "date_with";
    public static final String DISTANCE_UNIT = "distance_unit";
    public static final String SHOW_MY_AGE = "show_my_age";
    public static final String SHOW_MY_DISTANCE = "show_my_distance";

    // Interested in: UserDetails.MALE, UserDetails.FEMALE or BOTH. Date with: VOICE_CALL,
    // VIDEO_CALL or BOTH. The distance is kept in kilometres; the unit is how it is shown.
    public static final String BOTH = "BOTH";
    public static final String VOICE_CALL = "VOICE_CALL";
    public static final String VIDEO_CALL = "VIDEO_CALL";
    public static final String KM = "KM";
    public static final String MI = "MI";

    /**
     * Neither load nor the setters enforce these bounds; a value outside them is stored as given.
     */
    public static final int DISTANCE_MIN = 1;
    public static final int DISTANCE_MAX = 160;
    public static final int AGE_MIN = 18;
    public static final int AGE_MAX = 60;

    private Context mContext;

    /**
     * In-memory copies of the file's values, kept in step by load and the setters.
     */
    private int maxDistance;
    private int minAge;
    private int maxAge;
    private String interestedIn;
    private String dateWith;
    private String distanceUnit;
    private boolean showMyAge;
    private boolean showMyDistance;

    private static UserPreference userPreference = null;

    private UserPreference(Context context) {
        mContext = context;
        // Loading in the constructor means a getter never returns an unset field.
        load();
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

    private void load() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        // Defaults for a missing key: 50 km, the full 18 to 60 age range, BOTH for both choices,
        // KM, and both visibility flags on.
        maxDistance = sharedPreferences.getInt(MAX_DISTANCE, 50);
        minAge = sharedPreferences.getInt(MIN_AGE, AGE_MIN);
        maxAge = sharedPreferences.getInt(MAX_AGE, AGE_MAX);
        interestedIn = sharedPreferences.getString(INTERESTED_IN, BOTH);
        dateWith = sharedPreferences.getString(DATE_WITH, BOTH);
        distanceUnit = sharedPreferences.getString(DISTANCE_UNIT, KM);
        showMyAge = sharedPreferences.getBoolean(SHOW_MY_AGE, true);
        showMyDistance = sharedPreferences.getBoolean(SHOW_MY_DISTANCE, true);
    }

    public void clear() {
        // apply updates the in-memory SharedPreferences at once, so the load that follows reads
        // the emptied file and puts every field back to its default.
        edit().clear().apply();
        load();
    }

    /**
     * Reads the user's preferences from the server and keeps them.
     */
    public void fetch(String accessToken, RequestResult result) {
        // Null params make send issue a GET and parse the answer into the file.
        send(null, accessToken, result);
    }

    public void push(String accessToken, RequestResult result) {
        Map<String, String> params = new HashMap<>();
        // Ints and booleans go as text through String.valueOf, for example "50" and "true".
        params.put(MAX_DISTANCE, String.valueOf(maxDistance));
        params.put(MIN_AGE, String.valueOf(minAge));
        params.put(MAX_AGE, String.valueOf(maxAge));
        params.put(INTERESTED_IN, interestedIn);
        params.put(DATE_WITH, dateWith);
        params.put(DISTANCE_UNIT, distanceUnit);
        params.put(SHOW_MY_AGE, String.valueOf(showMyAge));
        params.put(SHOW_MY_DISTANCE, String.valueOf(showMyDistance));
        // Non-null params make send issue a POST, so put is expressed only by this field.
        params.put("_method", "put");
        send(params, accessToken, result);
    }

    /**
     * GETs the preferences when params is null, else POSTs the params (through UserDetails.send).
     */
    private void send(final Map<String, String> params, String accessToken, final RequestResult result) {
        // The presence of params picks the method: null sends a GET with no body, and a map sends
        // a POST with that map.
        UserDetails.getInstance(mContext).send(params == null ? Request.Method.GET : Request.Method.POST,
                "/api/users/preferences", params, null, accessToken, new RequestResult() {

                    @Override
                    public void onResponse(String response) {
                        // Only a fetch's answer is parsed; a push's answer is passed on without
                        // touching the file, because the fields already hold what was sent.
                        if (params == null) {
                            try {
                                JSONObject data = new JSONObject(response).getJSONObject("data");
                                // Each data.getX runs before apply, so one missing or mistyped key
                                // throws before anything is written and the file stays as it was.
                                edit().putInt(MAX_DISTANCE, data.getInt(MAX_DISTANCE))
                                        .putInt(MIN_AGE, data.getInt(MIN_AGE))
                                        .putInt(MAX_AGE, data.getInt(MAX_AGE))
                                        .putString(INTERESTED_IN, data.getString(INTERESTED_IN))
                                        .putString(DATE_WITH, data.getString(DATE_WITH))
                                        .putString(DISTANCE_UNIT, data.getString(DISTANCE_UNIT))
                                        .putBoolean(SHOW_MY_AGE, data.getBoolean(SHOW_MY_AGE))
                                        .putBoolean(SHOW_MY_DISTANCE, data.getBoolean(SHOW_MY_DISTANCE))
                                        .apply();
                                // Refreshes the fields from the values just put, which apply has
                                // already made visible in memory.
                                load();
                            } catch (JSONException e) {
                                // A bad body reaches the caller as onError with a null
                                // NetworkResponse, and return skips onResponse.
                                result.onError(null);
                                return;
                            }
                        }
                        // Reached for every successful push and for a fetch whose data parsed.
                        result.onResponse(response);
                    }

                    @Override
                    public void onError(NetworkResponse networkResponse) {
                        result.onError(networkResponse);
                    }

                    @Override
                    public void onNullParams() {
                        result.onNullParams();
                    }

                    @Override
                    public void onCancel() {
                        result.onCancel();
                    }
                });
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    /**
     * Each setter updates its field at once; apply writes the key to disk in the background.
     */
    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
        edit().putInt(MAX_DISTANCE, maxDistance).apply();
    }

    public int getMinAge() {
        return minAge;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
        edit().putInt(MIN_AGE, minAge).apply();
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
        edit().putInt(MAX_AGE, maxAge).apply();
    }

    public String getInterestedIn() {
        return interestedIn;
    }

    public void setInterestedIn(String interestedIn) {
        this.interestedIn = interestedIn;
        edit().putString(INTERESTED_IN, interestedIn).apply();
    }

    public String getDateWith() {
        return dateWith;
    }

    public void setDateWith(String dateWith) {
        this.dateWith = dateWith;
        edit().putString(DATE_WITH, dateWith).apply();
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
        edit().putString(DISTANCE_UNIT, distanceUnit).apply();
    }

    public boolean isShowMyAge() {
        return showMyAge;
    }

    public void setShowMyAge(boolean showMyAge) {
        this.showMyAge = showMyAge;
        edit().putBoolean(SHOW_MY_AGE, showMyAge).apply();
    }

    public boolean isShowMyDistance() {
        return showMyDistance;
    }

    public void setShowMyDistance(boolean showMyDistance) {
        this.showMyDistance = showMyDistance;
        edit().putBoolean(SHOW_MY_DISTANCE, showMyDistance).apply();
    }

    /**
     * Returns a new editor on each call, so each setter's apply commits only its own key.
     */
    private SharedPreferences.Editor edit() {
        return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
    }
}
