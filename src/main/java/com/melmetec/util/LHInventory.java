/*
 * Maps each SKU string to its LHSkuDetails; adding a SKU already stored replaces its details, and
 * unknown SKUs look up as null.
 */
package com.melmetec.util;

import java.util.HashMap;
import java.util.Map;

public class LHInventory {

    Map<String, LHSkuDetails> mSkuMap = new HashMap<String, LHSkuDetails>();

    public LHSkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    public void addSkuDetails(LHSkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }
}
