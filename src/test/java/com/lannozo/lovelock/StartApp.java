/*
 * Walks the app from SplashActivity one screen at a time under Robolectric. Each activity is built
 * and set up, its visible texts are printed, and the activity it started is built from that
 * intent; the walk ends at a screen that starts none. TestSupport.reset first supplies the local
 * server and fresh singletons. When the phone property is set, the walk types the phone on
 * LandingActivity, clicks sign in and waits for the next screen.
 */
package com.lannozo.lovelock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lannozo.lovelock.activity.LandingActivity;
import com.lannozo.lovelock.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the local server, then SplashActivity under Robolectric; prints each
 * screen it reaches and its visible texts. With -Dphone=NUMBER it signs that phone in on Landing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.reset();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (true) {
            print(activity);
            // Null when -Dphone is not given, and then Landing is only printed.
            String phone = System.getProperty("phone");
            if (activity instanceof LandingActivity && phone != null) {
                final LandingActivity landing = (LandingActivity) activity;
                ((EditText) landing.findViewById(R.id.phone_field)).setText(phone);
                landing.findViewById(R.id.sign_in_btn).performClick();
                // Pumps the main looper until an activity is started; peek does not consume it, so
                // the getNextStartedActivity below still returns it.
                TestSupport.await(() -> shadowOf(landing).peekNextStartedActivity() != null);
            }
            // This call consumes the intent; null means the screen stayed put, and the walk ends.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return;
            }
            // Builds the started class with the same intent, so its extras reach the next screen.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so an empty input field prints its hint.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("   " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
