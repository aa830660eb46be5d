/*
 * Writes the TV purposes view model into the purposesModel field of a
 * TVAdditionalDataProcessingDetailFragment, storing a null model unchanged.
 */
package io.didomi.sdk;

import io.didomi.sdk.purpose.TVPurposesViewModel;

@SuppressWarnings("checkstyle:linelength")
public final class TVAdditionalDataProcessingDetailFragment_MembersInjector {
  public static void injectPurposesModel(TVAdditionalDataProcessingDetailFragment instance,
      TVPurposesViewModel purposesModel) {
    instance.purposesModel = purposesModel;
  }
}
