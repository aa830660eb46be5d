/*
 * Wraps the Localytics SDK: it hands out event and purchase tag builders, passes customer and
 * profile setters straight to the static Localytics calls, tags screens inside a session, and
 * offers two batch builders for custom dimensions and profile attributes. The batch builders only
 * collect values in memory. Nothing reaches Localytics until send() is called, and since send()
 * does not clear the builder, it can be sent again. Debug logging runs only when TagManager.DEBUG
 * is set.
 */
package com.gardenor.analytics.loca;

import android.util.SparseArray;

import com.localytics.android.Localytics;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.loca.event.LocaEventTag;
import com.gardenor.analytics.loca.purchase.LocaPurchaseTag;
import com.gardenor.analytics.logging.LocaLogging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocaFeature {

  public LocaEventTag.LocaEventTagBuilder event(String eventName) {
    return new LocaEventTag.LocaEventTagBuilder(eventName);
  }

  public LocaPurchaseTag.LocaPurchaseTagBuilder purchase(String itemName, String itemId, String itemType, long itemPrice) {
    return new LocaPurchaseTag.LocaPurchaseTagBuilder(itemName, itemId, itemType, itemPrice);
  }

  public void setCustomerId(String customerId) {
    Localytics.setCustomerId(customerId);
  }

  public void setCustomerEmail(String customerEmail) {
    Localytics.setCustomerEmail(customerEmail);
  }

  public void setCustomerFirstName(String customerFirstName) {
    Localytics.setCustomerFirstName(customerFirstName);
  }

  public void setCustomerFullName(String customerFullName) {
    Localytics.setCustomerFullName(customerFullName);
  }

  public void setCustomerLastName(String customerLastName) {
    Localytics.setCustomerLastName(customerLastName);
  }

  public void setProfileAttribute(String key, Date value) {
    Localytics.setProfileAttribute(key, value);
  }

  public void setProfileAttribute(String key, Date[] value) {
    Localytics.setProfileAttribute(key, value);
  }

  public void setProfileAttribute(String key, long value) {
    Localytics.setProfileAttribute(key, value);
  }

  public LocaProfileAttributeBuilder profileAttributes() {
    return new LocaProfileAttributeBuilder();
  }

  @Deprecated
  public void setProfileAttribute(String key, long[] value) {
    // Goes through the batch builder, so one attribute is sent and the builder is then discarded.
    profileAttributes().attribute(key, value).send();
  }

  @Deprecated
  public void setProfileAttribute(String key, Object profileAttribute) {
    // The value is kept only if it is one of the six types the batch builder accepts; anything
    // else, such as an Integer, is dropped without any call to Localytics.
    profileAttributes().attributes(Collections.singletonMap(key, profileAttribute)).send();
  }

  @Deprecated
  public void deleteProfileAttribute(String key) {
    profileAttributes().delete(key).send();
  }

  /**
   * Opens a session before tagging so the screen is recorded inside one; upload true asks
   * Localytics to send queued data now, and false leaves it for a later upload.
   */
  public void tagScreen(String screen, boolean upload) {
    Localytics.openSession();
    Localytics.tagScreen(screen);

    if (upload) {
      Localytics.upload();
    }

    if (TagManager.DEBUG) {
      LocaLogging.logScreen(screen);
    }
  }

  /**
   * Defaults to uploading right away.
   */
  public void tagScreen(String screen) {
    tagScreen(screen, true);
  }

  public void openSession() {
    Localytics.openSession();
  }

  public void closeSession() {
    Localytics.closeSession();
  }

  public LocaCustomDimBuilder customDims() {
    return new LocaCustomDimBuilder();
  }

  @Deprecated
  public void setCustomDimension(int customDimIndex, String customDimValue) {
    customDims().customDim(customDimIndex, customDimValue).send();
  }

  public static class LocaCustomDimBuilder {

    /**
     * Maps indexes to string values or null; a repeated index keeps the last value.
     */
    private SparseArray<String> mCustomDims;

    private LocaCustomDimBuilder() {
      mCustomDims = new SparseArray<>();
    }

    public LocaCustomDimBuilder customDim(int customDimIndex, Object customDim) {
      // Any object is stored as its toString(), e.g. the Integer 42 becomes "42"; null stays null
      // and is passed on as null.
      this.mCustomDims.put(customDimIndex, customDim == null ? null : customDim.toString());
      return this;
    }

    public LocaCustomDimBuilder customDims(SparseArray<?> customDims) {
      // Merges into the existing entries, converting values the same way customDim does.
      for (int i = 0; i < customDims.size(); i++) {
        Object customDim = customDims.valueAt(i);
        mCustomDims.put(customDims.keyAt(i), customDim == null ? null : customDim.toString());
      }
      return this;
    }

    public void send() {
      // With no entries, send() makes no Localytics call and logs nothing; entries go out in
      // ascending index order.
      if (mCustomDims.size() > 0) {
        for (int i = 0; i < mCustomDims.size(); i++) {
          Localytics.setCustomDimension(mCustomDims.keyAt(i), mCustomDims.valueAt(i));
        }

        if (TagManager.DEBUG) {
          LocaLogging.logCustomDimensions(mCustomDims);
        }
      }
    }
  }

  public static class LocaProfileAttributeBuilder {

    /**
     * Attributes to set, keyed by name, where a later value for the same key replaces the earlier
     * one; mDeletedAttributes keeps the keys to delete in call order, duplicates included.
     */
    private Map<String, Object> mAttributes;
    private List<String> mDeletedAttributes;

    private LocaProfileAttributeBuilder() {
      mAttributes = new HashMap<>();
      mDeletedAttributes = new ArrayList<>();
    }

    public LocaProfileAttributeBuilder attribute(String key, long value) {
      mAttributes.put(key, value);
      return this;
    }

    public LocaProfileAttributeBuilder attribute(String key, long[] value) {
      mAttributes.put(key, value);
      return this;
    }

    public LocaProfileAttributeBuilder attribute(String key, Date value) {
      mAttributes.put(key, value);
      return this;
    }

    public LocaProfileAttributeBuilder attribute(String key, Date[] value) {
      mAttributes.put(key, value);
      return this;
    }

    public LocaProfileAttributeBuilder attribute(String key, String value) {
      mAttributes.put(key, value);
      return this;
    }

    public LocaProfileAttributeBuilder attribute(String key, String[] value) {
      mAttributes.put(key, value);
      return this;
    }

    public LocaProfileAttributeBuilder delete(String key) {
      mDeletedAttributes.add(key);
      return this;
    }

    public LocaProfileAttributeBuilder delete(List<String> keys) {
      mDeletedAttributes.addAll(keys);
      return this;
    }

    public LocaProfileAttributeBuilder attributes(Map<String, Object> attributes) {
      for (Map.Entry<String, Object> entry : attributes.entrySet()) {
        Object value = entry.getValue();

        // Filters by runtime type: a Long 5L is kept, while an Integer 5 or a null value is
        // skipped, since only these six types have a matching Localytics setter in send().
        if (value instanceof Long
            || value instanceof long[]
            || value instanceof Date
            || value instanceof Date[]
            || value instanceof String
            || value instanceof String[]) {
          mAttributes.put(entry.getKey(), value);
        }
      }

      return this;
    }

    public void send() {
      if (!mAttributes.isEmpty()) {
        for (Map.Entry<String, Object> entry : mAttributes.entrySet()) {
          String key = entry.getKey();
          Object value = entry.getValue();

          // Each branch casts the stored Object back to the exact overload it came from; the
          // instanceof chain matches the filter in attributes().
          if (value instanceof Long) {
            Localytics.setProfileAttribute(key, ((Long) value).longValue());
          } else if (value instanceof long[]) {
            Localytics.setProfileAttribute(key, (long[]) value);
          } else if (value instanceof Date) {
            Localytics.setProfileAttribute(key, (Date) value);
          } else if (value instanceof Date[]) {
            Localytics.setProfileAttribute(key, (Date[]) value);
          } else if (value instanceof String) {
            Localytics.setProfileAttribute(key, (String) value);
          } else if (value instanceof String[]) {
            Localytics.setProfileAttribute(key, (String[]) value);
          }
        }

        if (TagManager.DEBUG) {
          LocaLogging.logProfileAttributes(mAttributes);
        }
      }

      // Deletions run after all sets, so a key that is both set and deleted in one builder ends up
      // deleted.
      if (!mDeletedAttributes.isEmpty()) {
        for (String key : mDeletedAttributes) {
          Localytics.deleteProfileAttribute(key);
        }
      }
    }
  }
}
