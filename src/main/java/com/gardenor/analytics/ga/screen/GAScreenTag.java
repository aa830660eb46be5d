/*
 * Sends a Google Analytics screen view. The builder holds the screen name and build() copies it
 * into a GAScreenTag. tag() logs, sets the name on the tracker, and sends a ScreenViewBuilder hit
 * carrying the shared dimensions, metrics and e-commerce data.
 */
package com.gardenor.analytics.ga.screen;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.gardenor.analytics.ga.GABuilder;
import com.gardenor.analytics.ga.GATag;

public class GAScreenTag extends GATag {

  public String screenName;

  public GAScreenTag(GAScreenBuilder builder) {
    super(builder);

    this.screenName = builder.screenName;
  }

  @Override
  public void tag() {
    super.tag();

    Tracker tracker = getTracker();
    // The screen name goes on the tracker rather than on the hit, so it stays set on that tracker
    // for the hits sent after this one.
    tracker.setScreenName(screenName);
    HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();

    if (customDimens.size() > 0) {
      for (int i = 0; i < customDimens.size(); i++) {
        screenViewBuilder.setCustomDimension(customDimens.keyAt(i), customDimens.valueAt(i));
      }
    }

    if (metrics.size() > 0) {
      for (int i = 0; i < metrics.size(); i++) {
        screenViewBuilder.setCustomMetric(metrics.keyAt(i), metrics.valueAt(i));
      }
    }

    if (productAction != null) {
      screenViewBuilder.setProductAction(productAction);
    }

    if (products != null) {
      for (Product product : products) {
        screenViewBuilder.addProduct(product);
      }
    }

    getTracker().send(screenViewBuilder.build());
  }

  @Override
  protected String toAnalyticsLog() {
    // Gives e.g. "screen Home{1:a}" for screen Home with dimension 1 = a.
    StringBuilder msg = new StringBuilder("screen ").append(screenName);

    appendCustomDimsToDebugLog(msg);
    return msg.toString();
  }

  public static class GAScreenBuilder extends GABuilder {

    private final String screenName;

    public GAScreenBuilder(String specificTrackerId, String screenName) {
      super(specificTrackerId);

      this.screenName = screenName;
    }

    @Override
    public void tag() {
      build().tag();
    }

    @Override
    public GAScreenTag build() {
      return new GAScreenTag(this);
    }
  }
}
