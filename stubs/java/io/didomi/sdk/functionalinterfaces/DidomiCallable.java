/* Stand-in for the Didomi SDK interface of the same name (see io.didomi.sdk.Didomi). */
package io.didomi.sdk.functionalinterfaces;

public interface DidomiCallable {
    void call() throws Exception;
}
