/*
 * Stand-in for Google Analytics' ecommerce Product (see GoogleAnalytics).
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {

    private final Map<String, String> mFields = new HashMap<>();

    public Product setId(String id) {
        mFields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        mFields.put("nm", name);
        return this;
    }

    public Product setCategory(String category) {
        mFields.put("ca", category);
        return this;
    }

    public Product setPrice(double price) {
        mFields.put("pr", Double.toString(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        mFields.put("qt", Integer.toString(quantity));
        return this;
    }

    public Map<String, String> getFields() {
        return new HashMap<>(mFields);
    }
}
