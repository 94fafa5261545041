/*
 * Exercises SettingsActivity under Robolectric, always opened the way MainActivity's settings menu
 * item starts it, with a user signed in before each test. Preference edits are checked in three
 * places: the views, the user_preference SharedPreferences and the preferences TestSupport.server
 * keeps for user "1". Other tests cover the language spinner, whose change recreates the screen
 * and is applied again at splash, the legal links, the my-location choice, and account deletion.
 * Deletion must clear the session, local stores and the call_log table, then open the landing
 * screen.
 */
package com.lannozo.lovelock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lannozo.lovelock.BuildConfig;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.TestSupport;
import com.lannozo.lovelock.database.AppDatabase;
import com.lannozo.lovelock.sharedpreference.AppPreference;
import com.lannozo.lovelock.sharedpreference.Session;
import com.lannozo.lovelock.sharedpreference.UserDetails;
import com.lannozo.lovelock.sharedpreference.UserPreference;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen, opened from the main screen's menu as the app does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("5550100");
        context = TestSupport.context();
    }

    private static ActivityController<SettingsActivity> open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu is filled through a PopupMenu's Menu and the settings item is selected by hand,
        // and the intent it starts then builds the screen.
        Menu menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void idle() {
        // Runs everything queued on the main looper, including work that a selection or a click
        // posts.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    @Test
    public void preferencesShownStoredSentAndRefreshed() throws Exception {
        // A stored 80 must be what the screen shows on opening.
        UserPreference.getInstance(context).setMaxDistance(80);
        SettingsActivity settings = open().get();
        assertEquals("80 km", text(settings.distanceText));
        assertEquals("Version " + BuildConfig.VERSION_NAME, text(settings.appVersionText));

        // Left age thumb dragged to the middle, then miles: each stored and sent.
        View bar = settings.ageRangeBar;
        // A down at x 0 takes the left thumb, and an up at half the width drops it mid-bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 0, 0));
        // The age reached depends on the bar's width, so it is read back, and it must be above 18
        // while the upper end stays 60.
        int minAge = settings.ageRangeBar.getLeftValue();
        assertTrue(minAge > 18);
        assertEquals(minAge + " – 60", text(settings.ageRangeText));
        // Mode 0 is MODE_PRIVATE, and the stored MIN_AGE must equal the thumb's value.
        assertEquals(minAge, context.getSharedPreferences("user_preference", 0).getInt(UserPreference.MIN_AGE, 0));
        // The server's value is compared by equals with a boxed int, so it must come back as an
        // Integer.
        TestSupport.await(() -> TestSupport.server.preferencesOf("1").get("min_age").equals(minAge));
        settings.distanceUnitRadio.findViewWithTag(UserPreference.MI).performClick();
        // The 80 km set above shows as 50 mi once miles are chosen, since 80 / 1.609 is about
        // 49.7.
        assertEquals("50 mi", text(settings.distanceText));
        TestSupport.await(() -> UserPreference.MI.equals(TestSupport.server.preferencesOf("1").get("distance_unit")));

        // Changed elsewhere: pull-to-refresh brings it.
        TestSupport.server.preferencesOf("1").put("max_age", 40);
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(settings.swipeRefreshLayout)).onRefresh();
        // The progress view shows at once on refresh and hides when the server's answer has been
        // applied.
        assertEquals(View.VISIBLE, settings.progress.getVisibility());
        TestSupport.await(() -> settings.progress.getVisibility() == View.GONE);
        // max_age 40 comes from the server, while the min age keeps the value set locally.
        assertEquals(minAge + " – 40", text(settings.ageRangeText));
    }

    @Test
    public void languageStoredAtSplashsPosition() throws Exception {
        ActivityController<SettingsActivity> controller = open();
        SettingsActivity settings = controller.get();
        settings.spinnerLanguage.setSelection(1);
        // Idling runs the recreation the selection starts, so the controller now holds a new
        // instance.
        idle();
        assertNotSame(settings, controller.get());

        // Dropping the singleton makes the next getInstance read position 1 from storage rather
        // than from memory.
        AppPreference.destroyInstance();
        assertEquals(1, AppPreference.getInstance(context).getAppLanguagePosition());
        Locale.setDefault(Locale.FRENCH);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Starting from French, splash sets the default language to en, so stored position 1
        // stands for English.
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    @Test
    public void legalLinksAndMyLocationOpen() {
        SettingsActivity settings = open().get();
        // Each pair is a link's view id and the string naming its page, which is appended to
        // base_url.
        int[][] links = {{R.id.tv_tnc, R.string.settings_terms_page},
                {R.id.tv_privacy, R.string.settings_privacy_page}, {R.id.tv_legal, R.string.settings_legal_page}};
        for (int[] link : links) {
            settings.findViewById(link[0]).performClick();
            idle();
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(settings.getString(R.string.base_url) + settings.getString(link[1]), intent.getDataString());
        }

        settings.findViewById(R.id.rb_my_location).performClick();
        // Choosing my location turns off showing the current location and opens
        // MyLocationActivity.
        assertFalse(AppPreference.getInstance(context).isShowCurrentLocation());
        assertEquals(MyLocationActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAccountRemovesUserAndClearsStores() throws Exception {
        // A language position and a call_log row are set first, so the deletion can be seen
        // clearing both.
        AppPreference.getInstance(context).setAppLanguagePosition(1);
        SupportSQLiteDatabase db = AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
        db.execSQL("INSERT INTO call_log (name) VALUES ('Ann')");
        SettingsActivity settings = open().get();
        settings.deleteAccountBtn.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion finishes asynchronously, and peek waits for the landing screen without taking
        // its intent.
        TestSupport.await(() -> shadowOf(settings).peekNextStartedActivity() != null);

        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TASK must be set so the landing screen does not sit above the signed-in screens.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(Session.getInstance(context).getAccessToken());
        assertTrue(UserDetails.getInstance(context).isEmpty());
        assertEquals(0, AppPreference.getInstance(context).getAppLanguagePosition());
        assertEquals(0, db.compileStatement("SELECT COUNT(*) FROM call_log").simpleQueryForLong());

        TestSupport.signIn("5550100"); // the server forgot the user: a new one
        // Id "2" after "1" shows a new record was made for the same number.
        assertEquals("2", UserDetails.getInstance(context).getId());
    }
}
