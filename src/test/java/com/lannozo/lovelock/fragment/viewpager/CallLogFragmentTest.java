/*
 * Fills the Room call_log table directly through the database's open helper. It then opens the
 * main screen, turns its ViewPager to the call-log page and reads the RecyclerView rows that page
 * draws. Rows are seeded around the signed-in user "1": the list keeps only calls that user
 * created or received, newest date first. A row's call button starts CallingActivity toward the
 * other party. openCallLog sets the main field that page() reads, so it must run first.
 */
package com.lannozo.lovelock.fragment.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannozo.lovelock.R;
import com.lannozo.lovelock.TestSupport;
import com.lannozo.lovelock.activity.CallingActivity;
import com.lannozo.lovelock.activity.MainActivity;
import com.lannozo.lovelock.database.AppDatabase;
import com.lannozo.lovelock.utility.Call;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's call-log page over rows put into the app's database. */
@RunWith(RobolectricTestRunner.class)
public class CallLogFragmentTest {
    /**
     * The type strings stored in rows; the call intents carry them back unchanged in Call.TYPE.
     */
    private static final String VOICE = "VOICE_CALL", VIDEO = "VIDEO_CALL";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("5550100"); // user "1"
    }

    /**
     * Writes a raw row straight through SQLite with the table's column names. CONFLICT_ABORT makes
     * a clashing row fail instead of replacing one.
     */
    private static void insert(String name, String date, String type, String status, String creatorId,
                               String recipientId) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        row.put("date", date);
        row.put("type", type);
        row.put("status", status);
        row.put("creatorId", creatorId);
        row.put("recipientId", recipientId);
        AppDatabase.getInstance(TestSupport.context()).getOpenHelper().getWritableDatabase()
                .insert("call_log", SQLiteDatabase.CONFLICT_ABORT, row);
    }

    /**
     * Returns the CallLogFragment whose view exists, or null. The pager may hold the fragment
     * before its view is created, and without a view there is no list to read.
     */
    private CallLogFragment page() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CallLogFragment && fragment.getView() != null) {
                return (CallLogFragment) fragment;
            }
        }
        return null;
    }

    /** The main screen turned to its call-log page, once the first list (or none) is shown. */
    private CallLogFragment openCallLog(int rows) throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        TestSupport.await(() -> page() != null && (rows == 0
                ? page().rlNoCallLog.getVisibility() == View.VISIBLE
                : page().rvCallLog.getChildCount() == rows));
        return page();
    }

    /**
     * getCreatedFromResId gives the resource id the drawable was loaded from, so icons can be
     * compared by id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void listsOnlyTheUsersCallsNewestFirstWithTheirIcons() throws Exception {
        // Cid's call is between users 7 and 8, so it is left out and four rows remain. Ordered by
        // date they run Bob, Dee, Ann, Eve, which is the order of names below.
        insert("Ann", "2024-05-01 10:00:00", VOICE, "REQUESTED", "1", "7");
        insert("Bob", "2024-05-03 10:00:00", VIDEO, "MISSED", "8", "1");
        insert("Cid", "2024-05-04 10:00:00", VOICE, "ACCEPTED", "7", "8");
        insert("Dee", "2024-05-02 10:00:00", VOICE, "REJECTED", "9", "1");
        insert("Eve", "2024-04-30 10:00:00", VIDEO, "ACCEPTED", "1", "9");
        CallLogFragment page = openCallLog(4);
        assertEquals(View.GONE, page.rlNoCallLog.getVisibility());

        String[] names = {"Bob", "Dee", "Ann", "Eve"};
        // In these rows the expected arrow matches the status: MISSED gives missed, REQUESTED
        // gives made, and REJECTED and ACCEPTED give received, the last even for Eve's call that
        // user 1 created.
        int[] status = {R.drawable.ic_call_missed, R.drawable.ic_call_received, R.drawable.ic_call_made,
                R.drawable.ic_call_received};
        int[] kind = {R.drawable.ic_video_call_dark, R.drawable.ic_voice_call_dark,
                R.drawable.ic_voice_call_dark, R.drawable.ic_video_call_dark};
        for (int i = 0; i < 4; i++) {
            View row = page.rvCallLog.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.user_name)).getText().toString());
            // Index 0 of getCompoundDrawables is the left drawable of the date text.
            assertEquals(status[i], resId(((TextView) row.findViewById(R.id.call_date)).getCompoundDrawables()[0]));
            assertEquals(kind[i], resId(((ImageButton) row.findViewById(R.id.btn_call)).getDrawable()));
        }
    }

    @Test
    public void showsTheEmptyViewWithoutCallsOfTheUser() throws Exception {
        // The only call is between two other users, so the list ends empty and the empty view
        // takes its place.
        insert("Cid", "2024-05-04 10:00:00", VOICE, "ACCEPTED", "7", "8");
        CallLogFragment page = openCallLog(0);
        assertEquals(View.GONE, page.rvCallLog.getVisibility());
    }

    @Test
    public void deleteAllEmptiesTheList() throws Exception {
        insert("Ann", "2024-05-01 10:00:00", VOICE, "REQUESTED", "1", "7");
        CallLogFragment page = openCallLog(1);
        // The delete item is run on the fragment's own toolbar menu, where true means it was
        // handled. The wait covers the deletion finishing before the empty view shows.
        assertTrue(page.toolbar.getMenu().performIdentifierAction(R.id.mi_delete_logs, 0));
        TestSupport.await(() -> page.rlNoCallLog.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.rvCallLog.getVisibility());
    }

    @Test
    public void callButtonCallsTheOtherPartyBack() throws Exception {
        // Ann's row is newer, so it is child 0. User 1 is its recipient, so the other party is the
        // creator, 7. In Bob's row user 1 created the call, so the other party is the recipient,
        // 8.
        insert("Ann", "2024-05-02 10:00:00", VIDEO, "MISSED", "7", "1");
        insert("Bob", "2024-05-01 10:00:00", VOICE, "REQUESTED", "1", "8");
        CallLogFragment page = openCallLog(2);

        page.rvCallLog.getChildAt(0).findViewById(R.id.btn_call).performClick();
        // getNextStartedActivity removes the intent, so after the second click the next call read
        // is that click's intent.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(VIDEO, call.getStringExtra(Call.TYPE));
        assertEquals("Ann", call.getStringExtra(Call.NAME));
        assertEquals("7", call.getStringExtra(Call.OTHER_USER_ID));
        assertEquals("1", call.getStringExtra(Call.OWN_USER_ID));

        page.rvCallLog.getChildAt(1).findViewById(R.id.btn_call).performClick();
        call = shadowOf(main).getNextStartedActivity();
        assertEquals(VOICE, call.getStringExtra(Call.TYPE));
        assertEquals("8", call.getStringExtra(Call.OTHER_USER_ID));
        assertEquals("1", call.getStringExtra(Call.OWN_USER_ID));

        // The intent from Bob's row goes straight to CallingActivity, which shows the name and the
        // voice-call label from it; ending the call finishes that screen.
        CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, call).setup().get();
        assertEquals("Bob", ((TextView) calling.findViewById(R.id.calling_user_name)).getText().toString());
        assertEquals(calling.getString(R.string.voice_call),
                ((TextView) calling.findViewById(R.id.call_type)).getText().toString());
        calling.findViewById(R.id.btn_end_call).performClick();
        assertTrue(calling.isFinishing());
    }
}
