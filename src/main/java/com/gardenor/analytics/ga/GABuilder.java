/*
 * Collects the hit data that every Google Analytics tag shares: custom dimensions, custom metrics,
 * an e-commerce product action and products, plus an optional tracker id. Each setter chains by
 * returning the concrete builder type T. Subclasses add their own hit fields, build() turns the
 * builder into a GATag subclass that reads these values through the getters, and tag() builds and
 * sends in one step. Values are stored by index, so a later call with the same index replaces the
 * earlier one.
 */
package com.gardenor.analytics.ga;

import android.util.SparseArray;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GABuilder<T extends GABuilder> {

  private SparseArray<String> customDimens;
  private SparseArray<Float> metrics;
  private ProductAction mProductAction;
  private List<Product> mProducts;

  /**
   * A null id makes GATag fall back to the default tracker; a non-null one must name a tracker the
   * tag manager knows.
   */
  protected String specificTrackerId;

  protected GABuilder(String specificTrackerId) {
    this.customDimens = new SparseArray<>();
    this.metrics = new SparseArray<>();
    this.specificTrackerId = specificTrackerId;
  }

  public T customDimens(int index, String customDimen) {
    this.customDimens.put(index, customDimen);
    return (T) this;
  }

  /**
   * Merges rather than replaces: existing indexes absent from the argument stay, shared indexes
   * take the new value, and a null or empty argument changes nothing.
   */
  public T customDimens(SparseArray<String> customDimens) {
    if (customDimens != null && customDimens.size() > 0) {
      for (int i = 0; i < customDimens.size(); i++) {
        this.customDimens.put(customDimens.keyAt(i), customDimens.valueAt(i));
      }
    }
    return (T) this;
  }

  @Deprecated
  public T customDimens(HashMap<Integer, String> customDimens) {
    if (customDimens != null && customDimens.size() > 0) {
      for (Map.Entry<Integer, String> entry : customDimens.entrySet()) {
        this.customDimens.put(entry.getKey(), entry.getValue());
      }
    }
    return (T) this;
  }

  public T metrics(int index, Float metric) {
    this.metrics.put(index, metric);
    return (T) this;
  }

  public T metrics(SparseArray<Float> metrics) {
    if (metrics != null && metrics.size() > 0) {
      for (int i = 0; i < metrics.size(); i++) {
        this.metrics.put(metrics.keyAt(i), metrics.valueAt(i));
      }
    }
    return (T) this;
  }

  @Deprecated
  public T metrics(HashMap<Integer, Float> metrics) {
    if (metrics != null && metrics.size() > 0) {
      for (Map.Entry<Integer, Float> entry : metrics.entrySet()) {
        this.metrics.put(entry.getKey(), entry.getValue());
      }
    }
    return (T) this;
  }

  public T productAction(ProductAction productAction) {
    this.mProductAction = productAction;
    return (T) this;
  }

  public T product(Product product) {
    // The list is created on the first product only, so getProducts returns null until then and
    // the tag classes test for null before iterating.
    if (this.mProducts == null) {
      this.mProducts = new ArrayList<>();
    }
    this.mProducts.add(product);
    return (T) this;
  }

  public String getSpecificTrackerId() {
    return specificTrackerId;
  }

  /**
   * Returns the field itself, so a tag built from this builder holds the same array.
   */
  public SparseArray<String> getCustomDimens() {
    return customDimens;
  }

  public SparseArray<Float> getMetrics() {
    return metrics;
  }

  public ProductAction getProductAction() {
    return mProductAction;
  }

  public List<Product> getProducts() {
    return mProducts;
  }

  public abstract <T extends GATag> T build();

  public abstract void tag();
}
