/*
 * Puts the supplied purposes view model into a PurposesFragment's model field, without any checks.
 */
package io.didomi.sdk;

import io.didomi.sdk.purpose.PurposesViewModel;

@SuppressWarnings("checkstyle:linelength")
public final class PurposesFragment_MembersInjector {
  public static void injectModel(PurposesFragment instance, PurposesViewModel model) {
    instance.model = model;
  }
}
