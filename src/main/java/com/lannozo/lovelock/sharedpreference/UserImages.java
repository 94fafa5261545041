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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton of the "user_images" file: the URLs of the user's photos by position, 1 the main photo.
 */
public class UserImages {
    private static final String TAG = "lovelockUserImages";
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

    /**
     * Replaces the stored URLs with the server's list of the user's photos, in its order.
     */
    public StringRequest sync(final String accessToken, final RequestResult result) {
        if (accessToken == null) {
            result.onNullParams();
            return null;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, mContext.getString(R.string.base_url) + "/api/users/photos",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray photos = new JSONObject(response).getJSONArray("data");
                            SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
                            editor.clear();
                            for (int i = 0; i < photos.length(); i++) {
                                editor.putString(IMAGE + (i + 1), photos.getString(i));
                            }
                            editor.apply();
                            result.onResponse(response);
                        } catch (Exception e) {
                            Log.e(TAG, "photos answer: " + e);
                            result.onCancel();
                        }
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
        };

        MyVolleyRequest.getInstance(mContext).addToRequestQueue(stringRequest);

        return stringRequest;
    }
}
