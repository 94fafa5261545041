/*
 * Signs in a user by country code and phone. signIn posts both as a form to /api/login and saves
 * the returned access token, code and phone in Session. loadProfile then syncs UserDetails with
 * that token and, only when the sync succeeds, opens MainActivity and closes this screen. Every
 * failure path goes through onFailure, which enables the button again and shows a toast.
 * setWorking(true) disables the button while requests are running, so one tap sends one sign-in.
 */
package com.lannozo.lovelock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.interfaces.RequestResult;
import com.lannozo.lovelock.sharedpreference.Session;
import com.lannozo.lovelock.sharedpreference.UserDetails;
import com.lannozo.lovelock.utility.Log;
import com.lannozo.lovelock.utility.MyVolleyRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in of a user with no access token, by country code and phone. The token goes into Session,
 * UserDetails.sync fills the profile, then MainActivity opens.
 */
public class LandingActivity extends AppCompatActivity {
    private static final String TAG = "lovelockLandingActivity";

    @BindView(R.id.country_code_field)
    TextInputEditText countryCodeField;
    @BindView(R.id.phone_field)
    TextInputEditText phoneField;
    @BindView(R.id.phone_field_layout)
    TextInputLayout phoneFieldLayout;
    @BindView(R.id.sign_in_btn)
    Button signInBtn;
    @BindView(R.id.progress)
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        ButterKnife.bind(this);

        // The field is only pre-filled; the user's edited value is what gets sent.
        countryCodeField.setText(UserDetails.COUNTRY_CODE_DEFAULT);
    }

    @OnClick(R.id.sign_in_btn)
    void signIn() {
        // Both values are trimmed and captured as finals, because the request's getParams reads
        // them later.
        final String countryCode = countryCodeField.getText().toString().trim();
        final String phone = phoneField.getText().toString().trim();
        // Only the phone is checked; an empty country code is sent as it is.
        if (phone.isEmpty()) {
            phoneFieldLayout.setErrorEnabled(true);
            phoneFieldLayout.setError(getString(R.string.please_enter_your_phone));
            return;
        }
        // Clears the error left by an earlier empty attempt.
        phoneFieldLayout.setErrorEnabled(false);
        setWorking(true);

        StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.base_url) + "/api/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any exception, such as a missing data object or access_token, falls back
                        // to the connection toast through onFailure(null).
                        try {
                            JSONObject data = new JSONObject(response).getJSONObject("data");
                            Session session = Session.getInstance(getApplicationContext());
                            session.setAccessToken(data.getString("access_token"));
                            session.setCountryCode(countryCode);
                            session.setPhone(phone);
                            session.save();
                            // The token is read back from the session that was just filled.
                            loadProfile(session.getAccessToken());
                        } catch (Exception e) {
                            Log.e(TAG, "sign in answer: " + e);
                            onFailure(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no HTTP answer arrived, which selects the
                        // connection message.
                        onFailure(error.networkResponse);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(UserDetails.COUNTRY_CODE, countryCode);
                params.put(UserDetails.PHONE, phone);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only Accept is sent, because no token exists before sign-in.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                return params;
            }
        };
        MyVolleyRequest.getInstance(this).addToRequestQueue(request);
    }

    /**
     * MainActivity needs the profile (its id and gender), so it opens once the first sync is done.
     */
    private void loadProfile(String accessToken) {
        UserDetails.getInstance(getApplicationContext()).sync(accessToken, new RequestResult() {
            @Override
            public void onResponse(String response) {
                startActivity(new Intent(LandingActivity.this, MainActivity.class));
                // finish removes this screen from the back stack, so Back from MainActivity does
                // not return to sign-in.
                finish();
            }

            @Override
            public void onError(NetworkResponse networkResponse) {
                onFailure(networkResponse);
            }

            @Override
            public void onNullParams() {
                // A missing-parameter result and a cancelled sync are both shown as a connection
                // failure.
                onFailure(null);
            }

            @Override
            public void onCancel() {
                onFailure(null);
            }
        });
    }

    private void onFailure(NetworkResponse networkResponse) {
        setWorking(false);
        // A null response means no server answer (could_not_connect); any HTTP error shows
        // something_went_wrong.
        Toast.makeText(this, networkResponse == null ? R.string.could_not_connect
                : R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
    }

    private void setWorking(boolean working) {
        progress.setVisibility(working ? View.VISIBLE : View.GONE);
        signInBtn.setEnabled(!working);
    }
}
