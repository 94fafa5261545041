/*
 * Shared setup for the tests. reset starts the LocalServer on first use, empties it, and drops
 * each app singleton so the next getInstance rebuilds from scratch. signIn gets a token from the
 * server, stores it in Session and runs UserDetails.sync. await drives Robolectric's main looper,
 * where Volley delivers its callbacks, until a condition holds.
 */
package com.lannozo.lovelock;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import butterknife.internal.DebouncingOnClickListener;

import com.android.volley.NetworkResponse;
import com.lannozo.lovelock.api.instagram.InstagramUtil;
import com.lannozo.lovelock.database.AppDatabase;
import com.lannozo.lovelock.interfaces.RequestResult;
import com.lannozo.lovelock.sharedpreference.AppPreference;
import com.lannozo.lovelock.sharedpreference.Session;
import com.lannozo.lovelock.sharedpreference.UserDetails;
import com.lannozo.lovelock.sharedpreference.UserImages;
import com.lannozo.lovelock.sharedpreference.UserPreference;
import com.lannozo.lovelock.utility.MyVolleyRequest;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * Starts the local server once per JVM on base_url's port, empties it and the app's singletons,
 * and signs a user in the way the app does (Session, then UserDetails.sync).
 */
public final class TestSupport {
    /**
     * Public and mutable: a test that stops the server sets this to null so the next reset starts
     * a new one.
     */
    public static LocalServer server;

    /** Call first in each test's setUp. */
    public static LocalServer reset() throws Exception {
        // One server per JVM; later calls only empty it.
        if (server == null) {
            server = new LocalServer(LocalServer.PORT);
            server.start();
        }
        server.reset();
        // ButterKnife drops clicks until the main looper runs its re-enable task, which a test that
        // ends after a click leaves pending: let the next test click again.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // Stopping the old queue first means the singletons rebuilt below send through a new
        // queue.
        MyVolleyRequest.destroyInstance();
        Session.destroyInstance();
        UserDetails.destroyInstance();
        UserPreference.destroyInstance();
        UserImages.destroyInstance();
        InstagramUtil.destroyInstance();
        AppPreference.destroyInstance();
        AppDatabase.destroyInstance();
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the phone's user in on the server, stores the session and syncs the profile. */
    public static String signIn(String phone) throws Exception {
        // Sends "+1" as the country code with the phone, and reads the token from the answer's
        // access_token.
        String token = (String) server.signIn("+1", phone).get("access_token");
        Session session = Session.getInstance(context());
        session.setAccessToken(token);
        session.save();
        AtomicBoolean done = new AtomicBoolean();
        // Each failure callback throws on the main looper during await's idle, so the error ends
        // the test rather than leaving it waiting.
        UserDetails.getInstance(context()).sync(token, new RequestResult() {
            public void onResponse(String response) { done.set(true); }
            public void onError(NetworkResponse networkResponse) { throw new AssertionError("sync failed"); }
            public void onNullParams() { throw new AssertionError("no token"); }
            public void onCancel() { throw new AssertionError("sync cancelled"); }
        });
        await(done::get);
        return token;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // A ten-second deadline; a condition that stays false runs about a thousand 10 ms rounds
        // before failing.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives Volley's network threads time to work, and idle then runs the
            // callbacks they posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
