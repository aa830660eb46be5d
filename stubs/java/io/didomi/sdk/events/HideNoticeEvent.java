/* Stand-in for the Didomi SDK event of the same name (see io.didomi.sdk.Didomi). */
package io.didomi.sdk.events;

public class HideNoticeEvent {
}
