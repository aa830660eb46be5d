/*
 * Sends a Google Analytics user-timing hit. The builder takes category, variable name and duration
 * value up front, plus an optional label, and build() copies them into a GATimingTag. tag() logs,
 * then sends a TimingBuilder hit carrying those fields and the shared dimensions and metrics.
 */
package com.gardenor.analytics.ga.timing;

import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gardenor.analytics.ga.Category;
import com.gardenor.analytics.ga.GABuilder;
import com.gardenor.analytics.ga.GATag;

public class GATimingTag extends GATag {

  public String category;
  public long value;
  public String name;
  public String label;

  public GATimingTag(Builder builder) {
    super(builder);

    this.category = builder.category;
    this.value = builder.value;
    this.name = builder.name;
    this.label = builder.label;
  }

  @Override
  public void tag() {
    super.tag();

    HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder();
    timingBuilder.setCategory(category);
    // Unlike the event value, the timing value is always set, zero included.
    timingBuilder.setValue(value);
    timingBuilder.setVariable(name);

    if (!TextUtils.isEmpty(label)) {
      timingBuilder.setLabel(label);
    }

    // A product action or products set on the builder are not added to this hit.
    if (customDimens.size() > 0) {
      for (int i = 0; i < customDimens.size(); i++) {
        timingBuilder.setCustomDimension(customDimens.keyAt(i), customDimens.valueAt(i));
      }
    }

    if (metrics.size() > 0) {
      for (int i = 0; i < metrics.size(); i++) {
        timingBuilder.setCustomMetric(metrics.keyAt(i), metrics.valueAt(i));
      }
    }

    Tracker tracker = getTracker();
    tracker.send(timingBuilder.build());
  }

  /**
   * Extends the raw GABuilder, so in a chain label() must come before the inherited setters, which
   * return GABuilder.
   */
  public static class Builder extends GABuilder {

    private String category;
    private long value;
    private String name;
    private String label;

    public Builder(String specificTrackerId, String category, String name, long value) {
      super(specificTrackerId);

      this.category = category;
      this.value = value;
      this.name = name;
    }

    // shortcut for using a category constant
    public Builder(String specificTrackerId, Category category, String name, long value) {
      this(specificTrackerId, category.categoryName, name, value);
    }

    public Builder label(String label) {
      this.label = label;
      return this;
    }

    @Override
    public void tag() {
      build().tag();
    }

    @Override
    public GATimingTag build() {
      return new GATimingTag(this);
    }
  }
}
