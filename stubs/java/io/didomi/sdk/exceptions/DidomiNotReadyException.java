/* Stand-in for the Didomi SDK exception of the same name (see io.didomi.sdk.Didomi). */
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {

    public DidomiNotReadyException() {
        super("Didomi SDK is not ready. Call initialize and wait for onReady first.");
    }
}
