/*
 * Drives the app's entry flow through Robolectric. The splash screen sends a new user to the
 * landing screen, which signs in by phone against TestSupport.server. The session and user details
 * it stores then send the next launch straight to the main screen. Every test starts from
 * TestSupport.reset(). Started intents are read from the activity's shadow queue, so a test that
 * waits must peek and take the intent only once.
 */
package com.lannozo.lovelock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.lannozo.lovelock.R;
import com.lannozo.lovelock.TestSupport;
import com.lannozo.lovelock.sharedpreference.Session;
import com.lannozo.lovelock.sharedpreference.UserDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start, the sign-in and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test. The server test calls it again in its finally block, so state
        // that test changed goes back through the same path even when an assertion fails.
        TestSupport.reset();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call gives the
     * next start, and a second call for the same start gets null.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newUserSignsInWithPhoneAndReachesMain() throws Exception {
        // setup() takes the activity through create, start and resume, which is enough for the
        // splash screen to start its next screen and finish itself.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toLanding = started(splash);
        assertEquals(LandingActivity.class.getName(), toLanding.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, toLanding).setup().get();
        landing.phoneField.setText("5550100");
        landing.signInBtn.performClick();
        // The sign-in completes later, so the test polls with peek, which leaves the intent queued
        // for started() on the next line.
        TestSupport.await(() -> shadowOf(landing).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), started(landing).getComponent().getClassName());
        assertTrue(landing.isFinishing());
        // Kept so the second launch below can show that the stored session is reused and not
        // replaced by a new sign-in.
        String token = Session.getInstance(landing).getAccessToken();
        assertEquals("1", UserDetails.getInstance(landing).getId());
        assertEquals("5550100", UserDetails.getInstance(landing).getPhone());

        // A second start goes straight to the main screen.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
        assertEquals(token, Session.getInstance(again).getAccessToken());
    }

    @Test
    public void emptyPhoneIsRefused() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.signInBtn.performClick();
        assertEquals(landing.getString(R.string.please_enter_your_phone), landing.phoneFieldLayout.getError());
        assertNull(Session.getInstance(landing).getAccessToken());
        assertTrue(landing.signInBtn.isEnabled());
    }

    @Test
    public void signInWithoutServerShowsToast() throws Exception {
        // With the server stopped and the field cleared, the request cannot connect; the toast
        // comes later, hence the wait.
        TestSupport.server.stop();
        TestSupport.server = null;
        try {
            LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
            landing.phoneField.setText("5550100");
            landing.signInBtn.performClick();
            TestSupport.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(landing.getString(R.string.could_not_connect), ShadowToast.getTextOfLatestToast());
            assertTrue(landing.signInBtn.isEnabled());
            // After the failure the landing screen stays open with its button enabled for another
            // try.
            assertFalse(landing.isFinishing());
        } finally {
            TestSupport.reset();
        }
    }

    @Test
    public void incomingMessageAndSuperLikeAreForwarded() throws Exception {
        // Signed in first, so the splash screen forwards the intent instead of going to the
        // landing screen.
        TestSupport.signIn("5550100");
        Intent message = new Intent("com.lannozo.lovelock.action.ACTION_NEW_INCOMING_MESSAGE")
                .putExtra("recipient_id", "7").putExtra("recipient_name", "Ann");
        Intent forwarded = started(Robolectric.buildActivity(SplashActivity.class, message).setup().get());
        assertEquals(message.getAction(), forwarded.getAction());
        assertEquals("7", forwarded.getStringExtra("recipient_id"));
        assertEquals("Ann", forwarded.getStringExtra("recipient_name"));

        Intent superLike = new Intent("SUPER_LIKE").putExtra("creator_id", "9");
        forwarded = started(Robolectric.buildActivity(SplashActivity.class, superLike).setup().get());
        // The message action is copied onto the forwarded intent, but "SUPER_LIKE" is not; its
        // creator_id extra still travels on.
        assertNull(forwarded.getAction());
        assertEquals("9", forwarded.getStringExtra("creator_id"));
    }

    @Test
    public void mainShowsFindNearbyWithThePlaceholderOfTheGender() throws Exception {
        TestSupport.signIn("5550100");
        // The gender is set before the main screen is built, so the photo it loads is the female
        // placeholder resource.
        UserDetails.getInstance(TestSupport.context()).setGender(UserDetails.FEMALE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The view is polled for, because it may not be in the hierarchy right after setup().
        TestSupport.await(() -> main.findViewById(R.id.my_photo) != null);
        ImageView photo = main.findViewById(R.id.my_photo);
        TestSupport.await(() -> photo.getDrawable() != null);
        assertEquals(R.drawable.female_placeholder, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertTrue(main.findViewById(R.id.tv_log_message) == null);
    }
}
