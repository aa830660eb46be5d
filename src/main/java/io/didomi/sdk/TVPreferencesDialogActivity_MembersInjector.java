/*
 * Assigns the TV purposes view model to a TVPreferencesDialogActivity's purposesModel field,
 * replacing any earlier reference.
 */
package io.didomi.sdk;

import io.didomi.sdk.purpose.TVPurposesViewModel;

@SuppressWarnings("checkstyle:linelength")
public final class TVPreferencesDialogActivity_MembersInjector {
  public static void injectPurposesModel(TVPreferencesDialogActivity instance,
      TVPurposesViewModel purposesModel) {
    instance.purposesModel = purposesModel;
  }
}
