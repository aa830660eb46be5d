/*
 * Sends a Google Analytics event hit. The builder gathers category and action plus an optional
 * label, value and non-interaction flag, and build() copies them into a GAEventTag. tag() logs
 * first, then fills a HitBuilders.EventBuilder with those fields and the shared dimensions,
 * metrics and e-commerce data, and sends it through the resolved tracker.
 */
package com.gardenor.analytics.ga.event;

import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.gardenor.analytics.ga.Category;
import com.gardenor.analytics.ga.GABuilder;
import com.gardenor.analytics.ga.GATag;

public class GAEventTag extends GATag {

  public String category;
  public String action;
  public String label;
  public long value;
  public boolean nonInteraction;

  public GAEventTag(GAEventTagBuilder builder) {
    super(builder);

    this.category = builder.category;
    this.action = builder.action;
    this.label = builder.label;
    this.value = builder.value;
    this.nonInteraction = builder.nonInteraction;
  }

  @Override
  public void tag() {
    super.tag();

    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
    eventBuilder.setCategory(category);
    eventBuilder.setAction(action);

    if (!TextUtils.isEmpty(label)) {
      eventBuilder.setLabel(label);
    }

    // Only positive values are sent; zero, which is the default when value() is never called, and
    // negatives leave the event without a value.
    if (value > 0) {
      eventBuilder.setValue(value);
    }

    eventBuilder.setNonInteraction(nonInteraction);

    if (customDimens.size() > 0) {
      for (int i = 0; i < customDimens.size(); i++) {
        eventBuilder.setCustomDimension(customDimens.keyAt(i), customDimens.valueAt(i));
      }
    }

    if (metrics.size() > 0) {
      for (int i = 0; i < metrics.size(); i++) {
        eventBuilder.setCustomMetric(metrics.keyAt(i), metrics.valueAt(i));
      }
    }

    if (productAction != null) {
      eventBuilder.setProductAction(productAction);
    }

    if (products != null) {
      for (Product product : products) {
        eventBuilder.addProduct(product);
      }
    }

    // The tracker is looked up last, so an unknown tracker id throws only after logging has
    // already run.
    Tracker tracker = getTracker();
    tracker.send(eventBuilder.build());
  }

  @Override
  protected String toAnalyticsLog() {
    // Builds e.g. "event shop|buy|promo|5{1:a}" for category shop, action buy, label promo, value
    // 5 and dimension 1 = a; label and value are left out by the same rules as in the hit.
    StringBuilder msg = new StringBuilder("event ").append(category).append("|").append(action);

    if (!TextUtils.isEmpty(label)) {
      msg.append("|").append(label);
    }

    if (value > 0) {
      msg.append("|").append(value);
    }

    appendCustomDimsToDebugLog(msg);
    return msg.toString();
  }

  /**
   * Extends the raw GABuilder, so inherited setters such as customDimens return GABuilder; call
   * label, value and nonInteraction first, or cast, to keep chaining them.
   */
  public static class GAEventTagBuilder extends GABuilder {

    private final String category;
    private final String action;
    private String label;
    private long value;
    private boolean nonInteraction;

    public GAEventTagBuilder(String specificTrackerId, String category, String action) {
      super(specificTrackerId);

      this.category = category;
      this.action = action;
    }

    // shortcut for using a category constant
    public GAEventTagBuilder(String specificTrackerId, Category category, String action) {
      this(specificTrackerId, category.categoryName, action);
    }

    public GAEventTagBuilder label(String label) {
      this.label = label;
      return this;
    }

    public GAEventTagBuilder value(long value) {
      this.value = value;
      return this;
    }

    public GAEventTagBuilder nonInteraction(boolean nonInteraction) {
      this.nonInteraction = nonInteraction;
      return this;
    }

    @Override
    public void tag() {
      build().tag();
    }

    @Override
    public GAEventTag build() {
      return new GAEventTag(this);
    }
  }
}
