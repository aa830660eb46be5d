/*
 * Checked exception whose message carries the failing url and json, with the underlying cause
 * attached.
 */
package com.lanrevio.ninetyfour.percent.thread;

public class BackendLoadingException extends Exception {
    public BackendLoadingException(String url, String json, Throwable error){
        super("Backend loading error with url "+url+" and json "+json, error);
    }
}
