/*
 * Tests MyProfileActivity and UserDetails under Robolectric against TestSupport.server, where the
 * signed-in user is stored as "1". open goes through MainActivity's profile menu item, builds the
 * profile screen from the intent that item started and waits for its progress view to be gone.
 * fill idles the main looper before writing into the latest AlertDialog, so the dialog a click
 * posted already exists. Edits are checked at the server through atServer, while sync and getAge
 * are exercised directly on UserDetails. The push test relies on updated_at counting whole
 * seconds, so its pause and sleeps must stay in that order.
 */
package com.lannozo.lovelock.activity;

import static com.lannozo.lovelock.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lannozo.lovelock.R;
import com.android.volley.NetworkResponse;
import com.lannozo.lovelock.TestSupport;
import com.lannozo.lovelock.interfaces.RequestResult;
import com.lannozo.lovelock.sharedpreference.UserDetails;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import instagram.Instagram;
import localserver.LocalServer;

/** The profile screen, opened from the main screen's menu, and UserDetails' sync and age. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {
    /**
     * Token from setUp's sign-in, passed to UserDetails.sync by the sync helper.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        token = TestSupport.signIn("5550100");
    }

    private static ActivityController<MyProfileActivity> open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_profile);
        // The screen is built from the intent the menu item started, so it gets the same extras as
        // in the app, and the controller is kept so a test can pause it later.
        var profile = Robolectric.buildActivity(MyProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The progress view going GONE marks the end of the load the screen starts when it is
        // created.
        await(() -> profile.get().progress.getVisibility() == View.GONE);
        return profile;
    }

    private static Object atServer(String field) {
        // Reads the server's stored map for user "1", the id the sign-in in setUp gets on a reset
        // server.
        return TestSupport.server.user("1").get(field);
    }

    /** Types the values into the latest dialog and presses OK. */
    private static AlertDialog fill(int[] fields, String... values) {
        // Idling first lets a dialog posted by the preceding click be shown before getLatestDialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // fields and values are paired by index, so values must be at least as long as fields.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog is returned so a caller can read what OK left on it, such as the error for an
        // invalid entry.
        return dialog;
    }

    @Test
    public void editsArePushedOnLeavingAndShownFromTheServer() throws Exception {
        // One photo on the server gives the pager exactly one page.
        TestSupport.server.addPhoto("1", "http://127.0.0.1:1/a");
        var controller = open();
        MyProfileActivity profile = controller.get();
        assertEquals(1, profile.viewPager.getAdapter().getCount());

        profile.nameText.performClick();
        Intent toName = shadowOf(profile).getNextStartedActivityForResult().intent;
        ChangeNameActivity changeName = Robolectric.buildActivity(ChangeNameActivity.class, toName).setup().get();
        changeName.nameField.setText("Ann");
        changeName.findViewById(R.id.change_name_btn).performClick();
        // The name comes back through the activity-result path as from the real name screen, while
        // school and gender are set straight on the views.
        shadowOf(profile).receiveResult(toName, MyProfileActivity.RESULT_OK, shadowOf(changeName).getResultIntent());
        profile.schoolText.setText("MIT");
        profile.iAmGenderRadio.check(R.id.female);
        // updated_at counts seconds: the edit is newer than the sign-in, the push's answer newer still.
        Thread.sleep(1000);
        // Pausing the screen, as leaving it does, is what pushes the edits to the server.
        controller.pause();
        Thread.sleep(1000);
        UserDetails details = UserDetails.getInstance(TestSupport.context());
        // Equal updated_at values mean the push's answer has been stored locally, not only sent.
        await(() -> atServer("updated_at").equals(details.getUpdatedAt()));
        assertEquals("Ann MIT FEMALE", atServer("name") + " " + atServer("school") + " " + atServer("gender"));

        // Clearing the local details makes the second open show only what it loads from the
        // server.
        details.clear();
        MyProfileActivity again = open().get();
        assertEquals("Ann MIT", again.nameText.getText() + " " + again.schoolText.getText());
        assertEquals(R.id.female, again.iAmGenderRadio.getCheckedRadioButtonId());
    }

    @Test
    public void emailAndPhoneComeBackThroughSync() throws Exception {
        MyProfileActivity profile = open().get();
        int[] email = {R.id.email_field};
        profile.emailText.performClick();
        // The invalid address leaves profile_email_invalid as the layout's error, and fill then
        // types the valid address into the latest dialog.
        TextInputLayout layout = fill(email, "ann@").findViewById(R.id.email_field_layout);
        assertEquals(profile.getString(R.string.profile_email_invalid), layout.getError());
        fill(email, "ann@example.com");
        // The remove button appearing marks the email as saved and shown.
        await(() -> profile.removeEmailBtn.getVisibility() == View.VISIBLE);
        assertEquals("ann@example.com", profile.emailText.getText().toString());

        profile.removeEmailBtn.performClick();
        await(() -> profile.removeEmailBtn.getVisibility() == View.GONE);
        assertEquals("", profile.emailText.getText().toString());

        profile.phoneText.performClick();
        // Country code and number go into separate fields and are shown joined by one space.
        fill(new int[]{R.id.country_code_field, R.id.phone_field}, "+44", "7700900");
        await(() -> "+44 7700900".equals(profile.phoneText.getText().toString()));
    }

    @Test
    public void instagramConnectListsThePhotosAndDisconnectClearsThem() throws Exception {
        // One photo posted under ann, so connecting as ann lists exactly one item.
        Instagram.post("ann", "http://127.0.0.1:1/i");
        MyProfileActivity profile = open().get();
        profile.instaConnectBtn.performClick();
        android.app.AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(signIn).getView()).setText("ann");
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> profile.recyclerView.getAdapter().getItemCount() == 1);
        assertEquals("ann", profile.instagramUsername.getText().toString());

        profile.instaDisconnectBtn.performClick();
        // Disconnecting empties the list at once, with no wait.
        assertEquals(0, profile.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, profile.instaConnectBtn.getVisibility());
    }

    /** The key of sync's answer: the side it updated. */
    private String sync(UserDetails details) throws Exception {
        // A one-element array lets the anonymous callback set the answer, and since only
        // onResponse writes it, only a response ends the await.
        String[] answer = new String[1];
        details.sync(token, new RequestResult() {
            public void onResponse(String response) { answer[0] = response; }
            public void onError(NetworkResponse response) { }
            public void onNullParams() { }
            public void onCancel() { }
        });
        await(() -> answer[0] != null);
        // The answer is a JSON object whose first key names the outcome, such as no_sync_required
        // or data_updated_at_server.
        return new JSONObject(answer[0]).keys().next();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void syncFollowsTheNewerSide() throws Exception {
        UserDetails details = UserDetails.getInstance(TestSupport.context());
        // Equal times: nothing is sent.
        details.setSchool("Local");
        assertEquals("no_sync_required", sync(details));
        // setSchool does not move updated_at, so the times still match and nothing reaches the
        // server.
        assertEquals("", atServer("school"));

        // Local newer: pushed, and the server's new time taken.
        details.setUpdatedAt("2999-01-01 00:00:00");
        // A year-2999 time is newer than anything the server holds, which forces a push.
        assertEquals("data_updated_at_server", sync(details));
        assertEquals("Local", atServer("school"));

        // Server newer: the local value is replaced, and a JSON null stays absent.
        Field users = LocalServer.class.getDeclaredField("users");
        users.setAccessible(true);
        ((Map<?, Map<String, Object>>) users.get(TestSupport.server)).get("1").put("work", null);
        details.setSchool("Old");
        details.setUpdatedAt("2000-01-01 00:00:00");
        assertEquals("data_updated_at_local", sync(details));
        // Local was pushed in the step above, so the server's value replaces Old.
        assertEquals("Local", details.getSchool());
        // The JSON null leaves getWork null rather than some text.
        assertNull(details.getWork());
    }

    @Test
    public void ageGrowsOnTheBirthday() {
        UserDetails details = UserDetails.getInstance(TestSupport.context());
        // Starts at today: the first pass gives a birthday of today in 1996, the second pass
        // tomorrow.
        Calendar day = Calendar.getInstance();
        // 1996 is a leap year: from March its days of the year run one ahead.
        for (int notYet = 0; notYet < 2; notYet++) {
            // %1$tm and %1$td both read the one Calendar argument, for month and day.
            details.setDob(String.format(Locale.ENGLISH, "1996-%1$tm-%1$td", day));
            // With today's year Y, a birthday today expects Y - 1996, and tomorrow's, not yet
            // reached, expects Y - 1997.
            assertEquals(String.valueOf(day.get(Calendar.YEAR) - 1996 - notYet), details.getAge());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
