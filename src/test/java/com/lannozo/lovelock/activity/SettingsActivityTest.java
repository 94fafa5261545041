package com.lannozo.lovelock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lannozo.lovelock.BuildConfig;
import com.lannozo.lovelock.TestSupport;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.sharedpreference.AppPreference;
import com.lannozo.lovelock.sharedpreference.Session;
import com.lannozo.lovelock.sharedpreference.UserDetails;
import com.lannozo.lovelock.sharedpreference.UserPreference;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J10: the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("5550100");
    }

    /** Through the main screen's menu, as the app opens it. */
    private static ActivityController<SettingsActivity> open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private static boolean checked(RadioGroup group, String tag) {
        return ((RadioButton) group.findViewWithTag(tag)).isChecked();
    }

    @Test
    public void showsStoresSendsAndRefreshesPreferences() throws Exception {
        UserPreference preference = UserPreference.getInstance(TestSupport.context());
        preference.setMaxDistance(80);
        preference.setDistanceUnit(UserPreference.MI);
        preference.setInterestedIn(UserDetails.FEMALE);
        preference.setShowMyAge(false);
        SettingsActivity settings = open().get();
        assertEquals("50 mi", text(settings.distanceText));
        assertEquals("18 – 60", text(settings.ageRangeText));
        assertTrue(checked(settings.interestedInRadio, UserDetails.FEMALE));
        assertFalse(settings.showMyAgeSwitch.isChecked());
        assertEquals("Version " + BuildConfig.VERSION_NAME, text(settings.appVersionText));

        // Left age thumb dragged to the middle, then kilometres.
        View bar = settings.ageRangeBar;
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        int minAge = settings.ageRangeBar.getLeftValue();
        assertTrue(minAge > 30 && minAge < 50);
        assertEquals(minAge + " – 60", text(settings.ageRangeText));
        settings.distanceUnitRadio.findViewWithTag(UserPreference.KM).performClick();
        assertEquals("80 km", text(settings.distanceText));

        assertEquals(minAge, TestSupport.context().getSharedPreferences("user_preference", 0).getInt(UserPreference.MIN_AGE, 0));
        TestSupport.await(() -> UserPreference.KM.equals(TestSupport.server.preferencesOf("1").get("distance_unit")));
        Map<String, Object> onServer = TestSupport.server.preferencesOf("1");
        assertEquals(minAge, onServer.get("min_age"));

        // Changed elsewhere: pull-to-refresh brings the server's values.
        onServer.put("max_age", 40);
        onServer.put("date_with", UserPreference.VIDEO_CALL);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(settings.swipeRefreshLayout)).onRefresh();
        assertEquals(View.VISIBLE, settings.progress.getVisibility());
        TestSupport.await(() -> settings.progress.getVisibility() == View.GONE);
        assertEquals(minAge + " – 40", text(settings.ageRangeText));
        assertTrue(checked(settings.dateWithRadio, UserPreference.VIDEO_CALL));
    }

    @Test
    public void languageIsStoredAtThePositionSplashReads() throws Exception {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity settings = controller.get();
        assertEquals("English", settings.spinnerLanguage.getItemAtPosition(1));
        settings.spinnerLanguage.setSelection(1);
        idle();
        assertNotSame(settings, controller.get());


        AppPreference.destroyInstance();
        assertEquals(1, AppPreference.getInstance(TestSupport.context()).getAppLanguagePosition());
        assertEquals(1, open().get().spinnerLanguage.getSelectedItemPosition());
        Locale.setDefault(Locale.FRENCH);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    @Test
    public void legalLinksAndMyLocationOpenTheirScreens() {
        SettingsActivity settings = open().get();
        int[] links = {R.id.tv_tnc, R.id.tv_privacy, R.id.tv_legal};
        int[] pages = {R.string.settings_terms_page, R.string.settings_privacy_page, R.string.settings_legal_page};
        for (int i = 0; i < links.length; i++) {
            settings.findViewById(links[i]).performClick();
            idle();
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(settings.getString(R.string.base_url) + settings.getString(pages[i]), intent.getDataString());
        }

        settings.findViewById(R.id.rb_my_location).performClick();
        assertFalse(AppPreference.getInstance(settings).isShowCurrentLocation());
        assertEquals(MyLocationActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAccountRemovesTheUserAndClearsTheStores() throws Exception {
        AppPreference.getInstance(TestSupport.context()).setAppLanguagePosition(1);
        SettingsActivity settings = open().get();
        settings.deleteAccountBtn.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> shadowOf(settings).peekNextStartedActivity() != null);

        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(Session.getInstance(settings).getAccessToken());
        assertTrue(UserDetails.getInstance(settings).isEmpty());
        assertEquals(0, AppPreference.getInstance(settings).getAppLanguagePosition());

        // The server forgot the user: the same phone signs in as a new one.
        TestSupport.signIn("5550100");
        assertEquals("2", UserDetails.getInstance(settings).getId());
    }
}
