/*
 * Holds owned purchases keyed by SKU, filled by IabHelper's inventory query through the
 * package-private addPurchase. A later purchase with the same SKU replaces the earlier one. The
 * getters return new lists, so changing those lists leaves the map as it is.
 */
package com.fenbetra.mbzj.googlePay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned in-app purchases, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
