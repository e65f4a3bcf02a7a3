/*
 * Stand-in for the store's billing service, which cannot be had here. It charges nothing and
 * always answers unpaid; only a test's own call to setPaidForTests(true) makes it answer paid.
 * No key, date or setting passes it, and nothing in the app calls setPaidForTests.
 */
package billing;

import android.app.Activity;
import android.content.Context;

public class BillingClient {

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    private static volatile boolean paidForTests;

    // The keys are taken as the real service takes them, and not used.
    public BillingClient(Context context, String publicKey, String merchantId) {
    }

    /** Answers through the listener, on the calling thread. */
    public void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(paidForTests);
    }

    public boolean isPurchased(String productId) {
        return paidForTests;
    }

    /** The only way to make the stand-in answer paid. */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }
}
