package billing;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's billing service (Play billing is not served and no store is reachable
 * here). It answers unpaid: no subscription is held and a purchase never completes. Only a test's
 * own call may set a held subscription or make the service unreachable. Answers arrive on the main
 * looper, as the store's do.
 */
public class BillingService {
    /** Response codes, as the store gives them. */
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;

    public interface SubscriptionsListener {
        /** productIds: the subscriptions the user holds (empty unless responseCode is OK). */
        void onSubscriptions(int responseCode, List<String> productIds);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(int responseCode);
    }

    private static final List<String> heldSubscriptions = new ArrayList<>();
    private static boolean unreachable;

    private final Handler handler;

    public BillingService(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void querySubscriptions(final SubscriptionsListener listener) {
        final int responseCode = unreachable ? SERVICE_UNAVAILABLE : OK;
        final List<String> productIds = new ArrayList<>();
        if (!unreachable) {
            productIds.addAll(heldSubscriptions);
        }
        handler.post(() -> listener.onSubscriptions(responseCode, productIds));
    }

    /** No payment can be made here: whatever the product, the flow ends unpaid. */
    public void purchase(String productId, final PurchaseListener listener) {
        final int responseCode = unreachable ? SERVICE_UNAVAILABLE : USER_CANCELED;
        handler.post(() -> listener.onPurchaseFinished(responseCode));
    }

    /** Tests only: the user holds this subscription from now on. */
    public static void setHeldSubscription(String productId) {
        heldSubscriptions.add(productId);
    }

    /** Tests only: the service cannot be reached (or can again). */
    public static void setUnreachable(boolean value) {
        unreachable = value;
    }

    /** Tests only: back to nothing held, reachable. */
    public static void reset() {
        heldSubscriptions.clear();
        unreachable = false;
    }
}
