package com.lannozo.lovelock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.interfaces.RequestResult;
import com.lannozo.lovelock.sharedpreference.AppPreference;
import com.lannozo.lovelock.sharedpreference.Session;
import com.lannozo.lovelock.sharedpreference.UserDetails;
import com.lannozo.lovelock.utility.Log;

import org.json.JSONObject;

import placepicker.PlacePickerActivity;

/**
 * The location the user chooses to be found at: shows AppPreference's point, picks a new one with
 * the place picker, stores it there and posts it to the server's location record.
 */
public class MyLocationActivity extends AppCompatActivity {
    private static final String TAG = "lovelockMyLocationActivity";
    private static final int PLACE_PICKER_REQUEST = 1;

    @BindView(R.id.tv_lat_lng)
    TextView tvLatLng;

    /**
     * The id of the server's location record, null until one is loaded or made; a post with it
     * updates that record instead of making another.
     */
    private String locationId;

    private StringRequest getLocationRequest;
    private StringRequest postLocationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        ButterKnife.bind(this);

        AppPreference appPreference = AppPreference.getInstance(getApplicationContext());
        if (appPreference.isCustomLocationSet()) {
            showLatLng(appPreference.getLatLng());
        } else {
            tvLatLng.setText(R.string.location_not_set);
        }

        // No pick until the record is loaded, so that a pick updates it rather than making another.
        setWorking(true);
        getLocationRequest = UserDetails.getInstance(getApplicationContext()).getLocation(
                Session.getInstance(getApplicationContext()).getAccessToken(), new LocationResult());
    }

    @OnClick(R.id.btn_select_location)
    void selectLocation() {
        startActivityForResult(new Intent(this, PlacePickerActivity.class), PLACE_PICKER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing.
        if (requestCode != PLACE_PICKER_REQUEST || resultCode != RESULT_OK) {
            return;
        }
        LatLng latLng = PlacePickerActivity.getLatLng(data);
        AppPreference.getInstance(getApplicationContext()).setLatLng(latLng);
        showLatLng(latLng);

        setWorking(true);
        postLocationRequest = UserDetails.getInstance(getApplicationContext()).postLocation(locationId,
                Session.getInstance(getApplicationContext()).getAccessToken(),
                latLng.latitude, latLng.longitude, new LocationResult());
    }

    private void showLatLng(LatLng latLng) {
        tvLatLng.setText(getString(R.string.lat_lng, latLng.latitude, latLng.longitude));
    }

    private void setWorking(boolean working) {
        findViewById(R.id.btn_select_location).setEnabled(!working);
    }

    /**
     * Both calls answer the user's record as {"data": {id, latitude, longitude}}; GET answers
     * {"data": null} while the user has none.
     */
    private class LocationResult implements RequestResult {
        @Override
        public void onResponse(String response) {
            setWorking(false);
            try {
                JSONObject res = new JSONObject(response);
                if (!res.isNull("data")) {
                    locationId = res.getJSONObject("data").getString("id");
                }
            } catch (Exception e) {
                Log.e(TAG, "location answer: " + e);
                Toast.makeText(MyLocationActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(NetworkResponse networkResponse) {
            setWorking(false);
            Toast.makeText(MyLocationActivity.this, networkResponse == null ? R.string.could_not_connect
                    : R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onNullParams() {
            setWorking(false);
            Toast.makeText(MyLocationActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getLocationRequest != null) {
            getLocationRequest.cancel();
        }
        if (postLocationRequest != null) {
            postLocationRequest.cancel();
        }
    }
}
