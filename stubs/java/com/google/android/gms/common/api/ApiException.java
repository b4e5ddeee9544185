/* Stand-in for Google Play services' ApiException (the SDK is served by no registry): a failed call with its status code. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    /**
     * The real ApiException is built from a Status; this one takes only the code.
     */
    public ApiException(int statusCode) {
        super("status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
