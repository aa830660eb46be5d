/*
 * An exception that carries an IabResult and uses the result's message as the exception message.
 * Every constructor ends in the (result, cause) one, and the constructors that take a code and a
 * message first build an IabResult from them.
 */
package com.lanrevio.ninetyfour.percent.inapp;

/**
 * Thrown by the IabHelper's synchronous calls; carries the failing result.
 */
public class IabException extends Exception {

    private final IabResult mResult;

    public IabException(IabResult result) {
        this(result, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message), null);
    }

    public IabException(IabResult result, Exception cause) {
        super(result.getMessage(), cause);
        mResult = result;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Lets the async callers in IabHelper turn a failure back into the IabResult handed to their
     * listeners.
     */
    public IabResult getResult() {
        return mResult;
    }
}
