// Stand-in for the app store's billing service. It answers unpaid: a purchase through the store
// never completes here, and only a test's own call to setPurchased marks a product as bought.
package billing;

import java.util.HashSet;
import java.util.Set;

public class Billing {
    private static final Set<String> purchased = new HashSet<>();

    public static synchronized boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    /** The store's purchase flow: it does not complete, so nothing is bought. */
    public static boolean purchase(String productId) {
        return false;
    }

    /** For tests only. */
    public static synchronized void setPurchased(String productId, boolean isPurchased) {
        if (isPurchased) {
            purchased.add(productId);
        } else {
            purchased.remove(productId);
        }
    }
}
