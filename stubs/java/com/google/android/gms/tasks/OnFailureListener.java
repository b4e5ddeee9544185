/* Stand-in for Google Play services' OnFailureListener (the SDK is served by no registry). */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
