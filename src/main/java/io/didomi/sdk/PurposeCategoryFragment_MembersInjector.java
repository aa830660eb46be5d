/*
 * Assigns the given purposes view model to a PurposeCategoryFragment's model field, replacing any
 * previous one.
 */
package io.didomi.sdk;

import io.didomi.sdk.purpose.PurposesViewModel;

@SuppressWarnings("checkstyle:linelength")
public final class PurposeCategoryFragment_MembersInjector {
  public static void injectModel(PurposeCategoryFragment instance, PurposesViewModel model) {
    instance.model = model;
  }
}
