/*
 * Stand-in for the app store's billing service, whose library is not served here (see README). It
 * takes no payment: every purchase answers unpaid, unless a test's own call to setPaid says
 * otherwise.
 */
package appstore;

public final class AppStore {
    public interface PurchaseListener {
        void onPurchased(boolean paid);
    }

    private static boolean paid;

    private AppStore() {
    }

    /** Only for tests: what the store answers from now on. */
    public static void setPaid(boolean answer) {
        paid = answer;
    }

    /** Asks the store to sell the item, and tells the listener whether it was paid for. */
    public static void purchase(String item, PurchaseListener listener) {
        listener.onPurchased(paid);
    }
}
