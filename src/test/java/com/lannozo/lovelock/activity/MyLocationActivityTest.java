/*
 * Drives MyLocationActivity through Robolectric against TestSupport's server, checking that a
 * point chosen in PlacePickerActivity reaches the screen's label, AppPreference and the server
 * record. Each test starts from TestSupport.reset and a fresh sign-in, and serverRecord reuses
 * that sign-in's token. open waits for the select button to be enabled. pick then clicks it, runs
 * the picker on the intent the screen started, hands the picker's result back through the shadow
 * and waits for the button again, so it only works on a screen returned by open. serverRecord asks
 * UserDetails rather than the activity, so it sees what the server keeps.
 */
package com.lannozo.lovelock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.google.android.gms.maps.model.LatLng;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.TestSupport;
import com.lannozo.lovelock.interfaces.RequestResult;
import com.lannozo.lovelock.sharedpreference.AppPreference;
import com.lannozo.lovelock.sharedpreference.UserDetails;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.concurrent.atomic.AtomicReference;

import placepicker.PlacePickerActivity;

/** My location, opened as the settings screen opens it, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {
    /**
     * Access token from the sign-in in setUp, passed by serverRecord to UserDetails.getLocation.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        token = TestSupport.signIn("5550100");
    }

    /** Opens the screen and waits until it has loaded the server's record. */
    private static MyLocationActivity open() throws Exception {
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        // Reading tvLatLng before the button is enabled could see the screen before the server's
        // answer has been applied.
        TestSupport.await(screen.findViewById(R.id.btn_select_location)::isEnabled);
        return screen;
    }

    /** Picks the point on the picker the screen opens (null: leaves it) and waits for the post. */
    private static void pick(MyLocationActivity screen, String latitude, String longitude) throws Exception {
        View button = screen.findViewById(R.id.btn_select_location);
        button.performClick();
        // The click must have started an activity for result, and its intent both builds the
        // picker and identifies the request when the result is delivered below.
        IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, request.intent).setup().get();
        // A null latitude stands for a cancelled pick: finishing without pressing the button sets
        // no result, so Android reports a cancelled result with no intent.
        if (latitude == null) {
            picker.finish();
        } else {
            ((EditText) picker.findViewById(android.R.id.text1)).setText(latitude);
            ((EditText) picker.findViewById(android.R.id.text2)).setText(longitude);
            // button1 confirms the values typed into text1 and text2, and the picker's result code
            // and intent are then read from its shadow.
            picker.findViewById(android.R.id.button1).performClick();
        }
        // Robolectric does not route the picker's result to the screen by itself, so it is
        // delivered by hand with the same request intent.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The button becoming enabled again marks the end of the work the result starts, so
        // callers can read the server record right after pick returns.
        TestSupport.await(button::isEnabled);
    }

    /** The user's record as the server answers it to the app (null: none). */
    private JSONObject serverRecord() throws Exception {
        // Set from the callback and polled by await, so the reference is atomic.
        AtomicReference<String> answer = new AtomicReference<>();
        UserDetails.getInstance(TestSupport.context()).getLocation(token, new RequestResult() {
            public void onResponse(String response) { answer.set(response); }
            // An error or a missing token fails the test from inside the callback instead of
            // leaving the await to wait.
            public void onError(NetworkResponse networkResponse) { throw new AssertionError("error"); }
            public void onNullParams() { throw new AssertionError("no token"); }
            public void onCancel() { }
        });
        TestSupport.await(() -> answer.get() != null);
        // optJSONObject gives null when the answer has no data object, which is how the first test
        // sees that no record exists yet.
        return new JSONObject(answer.get()).optJSONObject("data");
    }

    @Test
    public void pickIsStoredPostedShownAndASecondPickUpdatesTheRecord() throws Exception {
        MyLocationActivity screen = open();
        // Before any pick the label shows the not-set text and the server holds no record.
        assertEquals(screen.getString(R.string.location_not_set), screen.tvLatLng.getText().toString());
        assertNull(serverRecord());

        pick(screen, "27.7172", "85.324");
        // The expected text is built from the same lat_lng resource the screen formats the doubles
        // with.
        assertEquals(screen.getString(R.string.lat_lng, 27.7172, 85.324), screen.tvLatLng.getText().toString());
        assertEquals(new LatLng(27.7172, 85.324), AppPreference.getInstance(screen).getLatLng());
        JSONObject record = serverRecord();
        // A delta of 0 demands exactly the posted double back from the server.
        assertEquals(27.7172, record.getDouble("latitude"), 0);
        assertEquals(85.324, record.getDouble("longitude"), 0);

        pick(screen, "-33.8688", "151.2093");
        JSONObject updated = serverRecord();
        // The same id after the second pick shows the record is updated in place rather than a
        // second one being created.
        assertEquals(record.getString("id"), updated.getString("id"));
        assertEquals(-33.8688, updated.getDouble("latitude"), 0);
        assertEquals(151.2093, updated.getDouble("longitude"), 0);

        // A new AppPreference rereads the stored floats, and the screen opens on them.
        AppPreference.destroyInstance();
        AppPreference again = AppPreference.getInstance(TestSupport.context());
        assertTrue(again.isCustomLocationSet());
        // The preference holds floats, so -33.8688 comes back differing from the literal in its
        // last digits, and 1e-5 allows for that.
        assertEquals(-33.8688, again.getLatLng().latitude, 1e-5);
        assertEquals(151.2093, again.getLatLng().longitude, 1e-5);
        // A second open builds a new screen, whose label must come from the reloaded preference.
        assertEquals(screen.getString(R.string.lat_lng, -33.8688, 151.2093), open().tvLatLng.getText().toString());
    }

    @Test
    public void serverRecordIsLoadedOnOpeningAndACancelledPickChangesNothing() throws Exception {
        AtomicReference<String> made = new AtomicReference<>();
        // The record is made through UserDetails before any screen exists, so the screen can only
        // learn of it from the server.
        UserDetails.getInstance(TestSupport.context()).postLocation(null, token, 10.5, 20.5, new RequestResult() {
            public void onResponse(String response) { made.set(response); }
            public void onError(NetworkResponse networkResponse) { throw new AssertionError("error"); }
            public void onNullParams() { throw new AssertionError("no token"); }
            public void onCancel() { }
        });
        TestSupport.await(() -> made.get() != null);
        // Kept to show that the later pick updates this record rather than adding another.
        String id = serverRecord().getString("id");

        MyLocationActivity screen = open();
        pick(screen, null, null);
        // Even with a server record at 10.5, 20.5, the label stays on the not-set text after the
        // cancelled pick.
        assertEquals(screen.getString(R.string.location_not_set), screen.tvLatLng.getText().toString());
        assertFalse(AppPreference.getInstance(screen).isCustomLocationSet());
        // The cancel posts nothing, so the server's latitude is still the 10.5 set above.
        assertEquals(10.5, serverRecord().getDouble("latitude"), 0);

        pick(screen, "48.8566", "2.3522");
        JSONObject record = serverRecord();
        assertEquals(id, record.getString("id"));
        assertEquals(48.8566, record.getDouble("latitude"), 0);
    }
}
