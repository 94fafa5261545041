/*
 * Checks PurchaseActivity's subscription check and purchase flow under Robolectric, with
 * BillingService set per test to hold a subscription, hold none or be unreachable. start waits for
 * the check's progress bar to go away, after which assertShown compares the progress bar, the
 * button and the subscribed text in one call. The purchase dialog is a PurchaseFragment found by
 * the tag "dialog". The tests expect a new check both when the button is tapped and after the
 * dialog closes, so a holding changed between steps shows up there.
 */
package com.lannozo.lovelock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.lannozo.lovelock.R;
import com.lannozo.lovelock.TestSupport;
import com.lannozo.lovelock.fragment.PurchaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import billing.BillingService;

/** The purchase screen against the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Reset after TestSupport so a holding or unreachable flag from an earlier test does not
        // carry over.
        BillingService.reset();
    }

    private static PurchaseActivity start() throws Exception {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // The progress bar going GONE marks the end of the first subscription check.
        TestSupport.await(() -> activity.pbCheckProgressSubscription.getVisibility() == View.GONE);
        return activity;
    }

    private static void assertShown(PurchaseActivity activity, boolean button, boolean subscribedText) {
        // The progress bar must be gone in every state asserted here, so a call made during a
        // check fails.
        assertEquals(View.GONE, activity.pbCheckProgressSubscription.getVisibility());
        assertEquals(button ? View.VISIBLE : View.GONE, activity.btnGetLockLockPlus.getVisibility());
        assertEquals(subscribedText ? View.VISIBLE : View.GONE, activity.tvAlreadySubscribed.getVisibility());
    }

    private static PurchaseFragment dialogOf(PurchaseActivity activity) {
        // Null until the button opens the dialog, and it stays null where the dialog is refused.
        return (PurchaseFragment) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void nothingHeldOpensDialogAndBuyingEndsUnpaid() throws Exception {
        PurchaseActivity activity = start();
        assertShown(activity, true, false);
        // With nothing held, the screen allows another plan to be bought.
        assertTrue(activity.canSubscribeToOtherPlan);

        activity.btnGetLockLockPlus.performClick();
        // Both the fragment and its Dialog must exist before the buy button is read, since the
        // fragment can be found before its dialog is created.
        TestSupport.await(() -> dialogOf(activity) != null && dialogOf(activity).getDialog() != null);
        Dialog dialog = dialogOf(activity).getDialog();
        assertTrue(dialog.isShowing());
        View buy = dialog.findViewById(R.id.buy_plan_btn);
        assertTrue(buy.isShown());

        // A subscription taken meanwhile (elsewhere): the purchase here still ends unpaid, and the
        // check the screen runs when the dialog closes finds the held one.
        BillingService.setHeldSubscription("lovelock_plus");
        buy.performClick();
        // The toast is awaited because the purchase's answer arrives asynchronously.
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        TestSupport.await(() -> activity.tvAlreadySubscribed.getVisibility() == View.VISIBLE);
        assertFalse(dialog.isShowing());
        assertShown(activity, false, true);
        // The holding found after the dialog closed hides the button and clears
        // canSubscribeToOtherPlan.
        assertFalse(activity.canSubscribeToOtherPlan);
    }

    @Test
    public void heldSubscriptionShowsSubscribedTextAndNoDialog() throws Exception {
        BillingService.setHeldSubscription("lovelock_plus");
        // Held before start, so the first check already hides the button.
        assertShown(start(), false, true);

        // Held after the screen showed the button: the tap's check refuses the dialog.
        BillingService.reset();
        // After the reset the screen starts with the button, and the subscription is set only once
        // it is shown.
        PurchaseActivity activity = start();
        BillingService.setHeldSubscription("lovelock_plus");
        activity.btnGetLockLockPlus.performClick();
        TestSupport.await(() -> activity.tvAlreadySubscribed.getVisibility() == View.VISIBLE);
        assertShown(activity, false, true);
        // No fragment was added: the tap's check ran and refused before any dialog.
        assertNull(dialogOf(activity));
    }

    @Test
    public void failedCheckShowsButton() throws Exception {
        // An unreachable service makes the check fail, and the screen still offers the button.
        BillingService.setUnreachable(true);
        PurchaseActivity activity = start();
        assertShown(activity, true, false);

        activity.btnGetLockLockPlus.performClick();
        // The tap starts another check, and once it ends the failure again leaves the button and
        // adds no dialog.
        TestSupport.await(() -> activity.pbCheckProgressSubscription.getVisibility() == View.GONE);
        assertShown(activity, true, false);
        assertNull(dialogOf(activity));
    }

    @Test
    public void mainMenuOpensPurchase() throws Exception {
        TestSupport.signIn("5550100");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A PopupMenu's menu serves as the Menu that onCreateOptionsMenu fills, so the purchase
        // item can be found and selected by hand.
        Menu menu = new PopupMenu(main, main.getWindow().getDecorView()).getMenu();
        assertTrue(main.onCreateOptionsMenu(menu));
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_purchase)));
        assertEquals(PurchaseActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
