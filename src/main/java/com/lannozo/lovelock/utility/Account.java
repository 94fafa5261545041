/*
 * Builds account requests for the signed-in user by passing parameters and Session's access token
 * to UserDetails.send and returning the request that send builds.
 */
package com.lannozo.lovelock.utility;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.lannozo.lovelock.interfaces.RequestResult;
import com.lannozo.lovelock.sharedpreference.Session;
import com.lannozo.lovelock.sharedpreference.UserDetails;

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
    public static StringRequest changePassword(Context context, String currentPassword,
                                               String newPassword, RequestResult result) {
        // "current_password" and "password" are the server's field names; both passwords are sent
        // as given, without checks here.
        Map<String, String> params = new HashMap<>();
        params.put("current_password", currentPassword);
        params.put("password", newPassword);
        return UserDetails.getInstance(context).send(Request.Method.POST, "/api/users/password", params, null,
                Session.getInstance(context).getAccessToken(), result);
    }
}
