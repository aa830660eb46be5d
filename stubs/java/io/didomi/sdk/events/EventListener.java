/*
 * Stand-in for the Didomi SDK's event listener (see io.didomi.sdk.Didomi): the app overrides the
 * events it wants. Didomi calls them on the main thread.
 */
package io.didomi.sdk.events;

public class EventListener {

    /** The user's choices changed and are stored. */
    public void consentChanged(ConsentChangedEvent event) {
    }

    public void showNotice(ShowNoticeEvent event) {
    }

    public void hideNotice(HideNoticeEvent event) {
    }
}
