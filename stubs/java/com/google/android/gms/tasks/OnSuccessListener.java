/* Stand-in for Google Play services' OnSuccessListener (the SDK is served by no registry). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
