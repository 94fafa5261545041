/*
 * Drives ChangePasswordActivity against the local server. Each test starts from a reset server and
 * fresh singletons, opens the screen, and fills and confirms the form through submit. The tests
 * cover a successful change and the old-password check that follows, the order of the client-side
 * rules, a 400 and other refusals, and an unreachable server. Each checks which field error or
 * toast appears and that the form is enabled again.
 */
package com.lannozo.lovelock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lannozo.lovelock.R;
import com.lannozo.lovelock.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the password against the local server. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        // Gives every test an empty server, so users and passwords from earlier tests are gone.
        TestSupport.reset();
    }

    private static ChangePasswordActivity open() {
        return Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    /**
     * One idle runs the click's synchronous work, such as validation; server answers arrive later
     * and need TestSupport.await.
     */
    private static void submit(ChangePasswordActivity activity, String oldPassword, String newPassword) {
        activity.oldPasswordField.setText(oldPassword);
        activity.newPasswordField.setText(newPassword);
        activity.confirmBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whatever the outcome, the button and both fields are enabled again and the progress view is
     * gone.
     */
    private static void assertFormEnabled(ChangePasswordActivity activity) {
        assertTrue(activity.confirmBtn.isEnabled());
        assertTrue(activity.oldPasswordField.isEnabled());
        assertTrue(activity.newPasswordField.isEnabled());
        assertEquals(View.GONE, activity.progress.getVisibility());
    }

    private static String text(ChangePasswordActivity activity, int id) {
        return activity.getString(id);
    }

    @Test
    public void changeSucceedsAndTheNextNeedsTheNewPasswordAsOld() throws Exception {
        TestSupport.signIn("5550100");
        ChangePasswordActivity first = open();
        // A user signed in by phone has no password yet: any old one is taken.
        submit(first, "anything", "Secret123");
        // Finishing is the sign of success, and the toast is checked after it.
        TestSupport.await(first::isFinishing);
        assertEquals(text(first, R.string.password_changed_successfully), ShadowToast.getTextOfLatestToast());

        ChangePasswordActivity second = open();
        // The password is now set, so "anything" is refused and only the old-password field is
        // marked.
        submit(second, "anything", "Other1234");
        TestSupport.await(() -> second.oldPasswordFieldLayout.getError() != null);
        assertEquals(text(second, R.string.your_old_password_is_incorrect), second.oldPasswordFieldLayout.getError());
        assertNull(second.newPasswordFieldLayout.getError());
        assertFormEnabled(second);
        assertFalse(second.isFinishing());

        // Now the old password is right, so the change goes through.
        submit(second, "Secret123", "Other1234");
        TestSupport.await(second::isFinishing);
        // The form is enabled again even when the screen finishes.
        assertFormEnabled(second);
    }

    @Test
    public void rulesAreCheckedInOrder() {
        ChangePasswordActivity activity = open();
        // With both fields empty, only the old field is flagged: validation stops at the first
        // failing field.
        submit(activity, "", "");
        assertEquals(text(activity, R.string.password_empty), activity.oldPasswordFieldLayout.getError());
        assertNull(activity.newPasswordFieldLayout.getError());

        // Each new password breaks its rule and every later one, so only the order gives its error.
        String[] newPasswords = {"", "ABC", "abc", "abC", "abC1", "Secret123"};
        int[] errors = {R.string.password_empty, R.string.password_should_contain_at_least_one_small_letter,
                R.string.password_should_contain_at_least_one_capital_letter,
                R.string.password_should_contain_at_least_one_number,
                R.string.password_should_be_at_least_eight_characters,
                R.string.new_password_should_be_different_than_old_password};
        // Traced: "" is empty, "ABC" has no lowercase, "abc" has no capital, "abC" has no digit,
        // "abC1" has 4 of 8 characters, and "Secret123" equals the old password.
        for (int i = 0; i < errors.length; i++) {
            submit(activity, "Secret123", newPasswords[i]);
            // The failing password is the assertion message, so a failure names the case.
            assertEquals(newPasswords[i], text(activity, errors[i]), activity.newPasswordFieldLayout.getError());
            assertFormEnabled(activity);
        }
    }

    @Test
    public void serverRefusalsMarkTheNewFieldOrShowAToast() throws Exception {
        TestSupport.signIn("5550100");
        ChangePasswordActivity activity = open();
        // Passes the app's length check (9 UTF-16 units) but has 6 characters: the server answers 400.
        submit(activity, "anything", "aA1\uD83D\uDE00\uD83D\uDE00\uD83D\uDE00");
        // A 400 marks the new field with password_format_is_incorrect and leaves the old field
        // clear.
        TestSupport.await(() -> activity.newPasswordFieldLayout.getError() != null);
        assertEquals(text(activity, R.string.password_format_is_incorrect), activity.newPasswordFieldLayout.getError());
        assertNull(activity.oldPasswordFieldLayout.getError());
        assertFormEnabled(activity);

        // Any other answer (here 401, the token forgotten) is a server failure.
        TestSupport.server.reset();
        submit(activity, "anything", "Secret123");
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        // A refusal other than 404 or 400 gives the generic server toast and no field errors.
        assertEquals(text(activity, R.string.cannot_connect_to_server), ShadowToast.getTextOfLatestToast());
        assertFormEnabled(activity);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noServerAnswerShowsTheConnectionToast() throws Exception {
        TestSupport.signIn("5550100");
        // Nulling the field makes the finally reset start a new server instead of resetting the
        // stopped one.
        TestSupport.server.stop();
        TestSupport.server = null;
        try {
            ChangePasswordActivity activity = open();
            submit(activity, "anything", "Secret123");
            TestSupport.await(() -> ShadowToast.getLatestToast() != null);
            // No answer at all gives the connection toast, not the one for a server failure.
            assertEquals(text(activity, R.string.please_check_your_internet_connection), ShadowToast.getTextOfLatestToast());
            assertFormEnabled(activity);
            assertFalse(activity.isFinishing());
        } finally {
            TestSupport.reset();
        }
    }
}
