package com.lannozo.lovelock.utility;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.interfaces.RequestResult;
import com.lannozo.lovelock.sharedpreference.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * Server requests about the signed-in user's account, made with the access token of Session.
 */
public class Account {

    /**
     * Sends the old and new passwords. The server answers 404 when the old one is wrong and 400
     * when the new one breaks its rules. Without an access token nothing is sent: the caller gets
     * onNullParams() and a null request.
     */
    public static StringRequest changePassword(Context context, final String currentPassword,
                                               final String newPassword, final RequestResult result) {

        final String accessToken = Session.getInstance(context).getAccessToken();
        if (accessToken == null) {
            result.onNullParams();
            return null;
        }

        final String url = context.getString(R.string.base_url) + "/api/users/password";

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
                        // networkResponse is null when no response arrived.
                        result.onError(error.networkResponse);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("current_password", currentPassword);
                params.put("password", newPassword);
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

        MyVolleyRequest.getInstance(context).addToRequestQueue(stringRequest);

        return stringRequest;
    }
}
