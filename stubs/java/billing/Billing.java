// Stand-in for the app store's billing service: nothing is bought unless a test's own call
// to setPurchased says so.
package billing;

import java.util.HashSet;
import java.util.Set;

public class Billing {
    private static final Set<String> PURCHASED = new HashSet<>();

    public static synchronized boolean isPurchased(String sku) {
        return PURCHASED.contains(sku);
    }

    public static synchronized void setPurchased(String sku, boolean purchased) {
        if (purchased) {
            PURCHASED.add(sku);
        } else {
            PURCHASED.remove(sku);
        }
    }
}
