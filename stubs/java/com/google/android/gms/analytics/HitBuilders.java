/*
 * Stand-in for Google Analytics' hit builders (see GoogleAnalytics): each builds the map of
 * parameters of one hit.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> mParams = new HashMap<>();
        private int mProducts;

        protected HitBuilder(String hitType) {
            // The SDK's hit parameter names start with "&" (its event type goes in as "&t"); this
            // stub's keys, here and in every setter below, leave it out, so a map built here does
            // not match one the SDK builds.
            mParams.put("t", hitType);
        }

        @SuppressWarnings("unchecked")
        protected T set(String name, String value) {
            if (value != null) {
                mParams.put(name, value);
            }
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("cd" + index, dimension);
        }

        public T setCustomMetric(int index, float metric) {
            return set("cm" + index, Float.toString(metric));
        }

        public T setNonInteraction(boolean nonInteraction) {
            return set("ni", nonInteraction ? "1" : "0");
        }

        public T setProductAction(ProductAction action) {
            set("ti", action.getTransactionId());
            return set("pa", action.getAction());
        }

        /**
         * Each product's fields are written at once as pr<n><key>, n counting from 1 (the second
         * product's id becomes "pr2id"), with "pr" holding the count; the SDK instead keeps
         * products in a list until build(), and skips a null product where this stub throws.
         */
        public T addProduct(Product product) {
            mProducts++;
            for (Map.Entry<String, String> field : product.getFields().entrySet()) {
                set("pr" + mProducts + field.getKey(), field.getValue());
            }
            return set("pr", Integer.toString(mProducts));
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("el", label);
        }

        public EventBuilder setValue(long value) {
            return set("ev", Long.toString(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return set("utc", category);
        }

        public TimingBuilder setVariable(String variable) {
            return set("utv", variable);
        }

        public TimingBuilder setValue(long value) {
            return set("utt", Long.toString(value));
        }

        public TimingBuilder setLabel(String label) {
            return set("utl", label);
        }
    }
}
