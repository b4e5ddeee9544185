/* Stand-in for Google Play services' OnCompleteListener (the SDK is served by no registry). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
