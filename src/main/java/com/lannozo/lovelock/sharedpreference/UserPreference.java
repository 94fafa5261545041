package com.lannozo.lovelock.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.interfaces.RequestResult;
import com.lannozo.lovelock.utility.Log;
import com.lannozo.lovelock.utility.MyVolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton of the "user_preference" file: the user's discovery preferences. Fields mirror the
 * file, every setter updates the field and the file together; fetch() and push() read them from
 * and send them to the server.
 */
public class UserPreference {
    private static final String TAG = "lovelockUserPreference";
    private static final String PREFERENCE_NAME = "user_preference";
    public static final String MAX_DISTANCE = "max_distance";
    public static final String MIN_AGE = "min_age";
    public static final String MAX_AGE = "max_age";
    public static final String INTERESTED_IN = "interested_in";
    public static final String DATE_WITH = "date_with";
    public static final String DISTANCE_UNIT = "distance_unit";
    public static final String SHOW_MY_AGE = "show_my_age";
    public static final String SHOW_MY_DISTANCE = "show_my_distance";

    // Interested in: UserDetails.MALE, UserDetails.FEMALE or BOTH. Date with: VOICE_CALL,
    // VIDEO_CALL or BOTH.
    public static final String BOTH = "BOTH";
    public static final String VOICE_CALL = "VOICE_CALL";
    public static final String VIDEO_CALL = "VIDEO_CALL";
    // The distance is kept in kilometres; the unit is how it is shown.
    public static final String KM = "KM";
    public static final String MI = "MI";

    // The bounds of the distance (km) and of the age range.
    public static final int DISTANCE_MIN = 1;
    public static final int DISTANCE_MAX = 160;
    public static final int AGE_MIN = 18;
    public static final int AGE_MAX = 60;

    private Context mContext;

    private int maxDistance;
    private int minAge;
    private int maxAge;
    private String interestedIn;
    private String dateWith;
    private String distanceUnit;
    private boolean showMyAge;
    private boolean showMyDistance;

    private static UserPreference userPreference = null;

    /**
     * Reads the file once per instance. Absent keys fall back to: 50 km, the whole age range, both,
     * both, kilometres, age and distance shown.
     */
    private UserPreference(Context context) {
        mContext = context;

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        maxDistance = sharedPreferences.getInt(MAX_DISTANCE, 50);
        minAge = sharedPreferences.getInt(MIN_AGE, AGE_MIN);
        maxAge = sharedPreferences.getInt(MAX_AGE, AGE_MAX);
        interestedIn = sharedPreferences.getString(INTERESTED_IN, BOTH);
        dateWith = sharedPreferences.getString(DATE_WITH, BOTH);
        distanceUnit = sharedPreferences.getString(DISTANCE_UNIT, KM);
        showMyAge = sharedPreferences.getBoolean(SHOW_MY_AGE, true);
        showMyDistance = sharedPreferences.getBoolean(SHOW_MY_DISTANCE, true);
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

    /**
     * Resets the fields to the constructor's defaults so memory matches the now-empty file.
     */
    public void clear() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();

        maxDistance = 50;
        minAge = AGE_MIN;
        maxAge = AGE_MAX;
        interestedIn = BOTH;
        dateWith = BOTH;
        distanceUnit = KM;
        showMyAge = true;
        showMyDistance = true;
    }

    /**
     * Writes every field in one apply().
     */
    public void save() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(MAX_DISTANCE, maxDistance);
        editor.putInt(MIN_AGE, minAge);
        editor.putInt(MAX_AGE, maxAge);
        editor.putString(INTERESTED_IN, interestedIn);
        editor.putString(DATE_WITH, dateWith);
        editor.putString(DISTANCE_UNIT, distanceUnit);
        editor.putBoolean(SHOW_MY_AGE, showMyAge);
        editor.putBoolean(SHOW_MY_DISTANCE, showMyDistance);
        editor.apply();
    }


    /**
     * Reads the user's preferences from the server, keeps them (fields and file) and hands the
     * answer on. An answer that cannot be read reaches the caller as onCancel().
     */
    public StringRequest fetch(final String accessToken, final RequestResult result) {

        if(accessToken == null) {
            result.onNullParams();
            return null;
        }

        final String url = mContext.getString(R.string.base_url) + "/api/users/preferences";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject data = new JSONObject(response).getJSONObject("data");

                            maxDistance = data.getInt(MAX_DISTANCE);
                            minAge = data.getInt(MIN_AGE);
                            maxAge = data.getInt(MAX_AGE);
                            interestedIn = data.getString(INTERESTED_IN);
                            dateWith = data.getString(DATE_WITH);
                            distanceUnit = data.getString(DISTANCE_UNIT);
                            showMyAge = data.getBoolean(SHOW_MY_AGE);
                            showMyDistance = data.getBoolean(SHOW_MY_DISTANCE);
                            save();
                        } catch (Exception e) {
                            Log.e(TAG, "preferences answer: " + e);
                            result.onCancel();
                            return;
                        }
                        result.onResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        result.onError(error.networkResponse);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + accessToken);
                return params;
            }

            // Cancelling the returned request also notifies the caller through onCancel().
            @Override
            public void cancel() {
                super.cancel();
                result.onCancel();
            }
        };

        MyVolleyRequest.getInstance(mContext).addToRequestQueue(stringRequest);

        return stringRequest;
    }


    /**
     * Sends all the preferences to the server, which stores them (a POST treated as PUT).
     */
    public StringRequest push(final String accessToken, final RequestResult result) {

        if(accessToken == null) {
            result.onNullParams();
            return null;
        }

        final String url = mContext.getString(R.string.base_url) + "/api/users/preferences";

        final Map<String, String> params = new HashMap<>();
        params.put(MAX_DISTANCE, String.valueOf(maxDistance));
        params.put(MIN_AGE, String.valueOf(minAge));
        params.put(MAX_AGE, String.valueOf(maxAge));
        params.put(INTERESTED_IN, interestedIn);
        params.put(DATE_WITH, dateWith);
        params.put(DISTANCE_UNIT, distanceUnit);
        params.put(SHOW_MY_AGE, String.valueOf(showMyAge));
        params.put(SHOW_MY_DISTANCE, String.valueOf(showMyDistance));
        params.put("_method", "put");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        result.onResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        result.onError(error.networkResponse);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", "Bearer " + accessToken);
                return params;
            }

            // Cancelling the returned request also notifies the caller through onCancel().
            @Override
            public void cancel() {
                super.cancel();
                result.onCancel();
            }
        };

        MyVolleyRequest.getInstance(mContext).addToRequestQueue(stringRequest);

        return stringRequest;
    }


    // Each setter updates the field and the file together, as AppPreference's do.

    public int getMaxDistance() {
        return maxDistance;
    }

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

    private SharedPreferences.Editor edit() {
        return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
    }
}
