/*
 * Sets the model field of a TVPurposeAdditionalInfoFragment to the supplied TV purposes view
 * model, without validation.
 */
package io.didomi.sdk;

import io.didomi.sdk.purpose.TVPurposesViewModel;

@SuppressWarnings("checkstyle:linelength")
public final class TVPurposeAdditionalInfoFragment_MembersInjector {
  public static void injectModel(TVPurposeAdditionalInfoFragment instance,
      TVPurposesViewModel model) {
    instance.model = model;
  }

}
