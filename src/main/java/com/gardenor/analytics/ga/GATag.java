/*
 * Holds the hit data read from a GABuilder, resolves which Tracker sends it, and does the logging
 * that each subclass's tag() runs before building and sending its own hit. The fields refer to the
 * same dimension and metric arrays and product list the builder held.
 */
package com.gardenor.analytics.ga;

import android.util.SparseArray;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.logging.GALogging;

import java.util.List;

public class GATag {

  protected String specificTrackerId;
  public SparseArray<String> customDimens;
  public SparseArray<Float> metrics;
  public ProductAction productAction;
  public List<Product> products;

  public GATag(GABuilder builder) {
    this.customDimens = new SparseArray<>();
    this.metrics = new SparseArray<>();

    specificTrackerId = builder.getSpecificTrackerId();
    customDimens = builder.getCustomDimens();
    metrics = builder.getMetrics();
    productAction = builder.getProductAction();
    products = builder.getProducts();
  }

  /**
   * A null tracker id gives the default tracker; any other id must resolve to a tracker or this
   * throws IllegalArgumentException, which leaves the subclass tag() before any hit is sent.
   */
  protected Tracker getTracker() throws IllegalArgumentException {
    TagManager tagManager = TagManager.get();

    if (specificTrackerId == null) {
      return tagManager.getTracker();
    } else {
      Tracker tracker = tagManager.getTracker(specificTrackerId);
      if (tracker == null) {
        throw new IllegalArgumentException("No tracker exists with the specified tracker id");
      }
      return tracker;
    }
  }

  public void tag() {
    if (TagManager.DEBUG) {
      GALogging.log(this);
    }

    if (TagManager.isAnalyticsLoggingSet()) {
      String msg = toAnalyticsLog();
      TagManager.log(msg);
    }
  }

  /**
   * Writes dimensions in ascending index order, e.g. {1:"a", 3:"b"} appends "{1:a 3:b}" directly
   * after the existing text; with no dimensions nothing is appended.
   */
  protected void appendCustomDimsToDebugLog(StringBuilder msg) {
    if (customDimens.size() > 0) {
      msg.append("{");

      for (int i = 0; i < customDimens.size(); i++) {
        msg.append((i == 0 ? "" : " "))
            .append(customDimens.keyAt(i))
            .append(":")
            .append(customDimens.valueAt(i));
      }

      msg.append("}");
    }
  }

  protected String toAnalyticsLog() {
    return null;
  }
}
