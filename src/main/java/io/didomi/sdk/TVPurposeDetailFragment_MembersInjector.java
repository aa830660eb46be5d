/*
 * Stores the given TV purposes view model in a TVPurposeDetailFragment's model field, overwriting
 * any earlier one.
 */
package io.didomi.sdk;

import io.didomi.sdk.purpose.TVPurposesViewModel;

@SuppressWarnings("checkstyle:linelength")
public final class TVPurposeDetailFragment_MembersInjector {
  public static void injectModel(TVPurposeDetailFragment instance, TVPurposesViewModel model) {
    instance.model = model;
  }
}
