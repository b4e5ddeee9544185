/*
 * A MediatorLiveData that hands each setValue to observers only once: setValue raises a pending
 * flag, and the first wrapped observer to run clears it atomically.
 */
package org.qtproject.qt.android.bindings;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

class SingleMediatorLiveEvent<T> extends MediatorLiveData<T> {

    private static final String TAG = "SingleMediatorLiveEvent";

    private final AtomicBoolean mPending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {

        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
        }

        // Deliver each pending value only once
        super.observe(owner, value -> {
            // Values replayed on a lifecycle restart are dropped because the flag is already
            // cleared; with several observers, only the first sees each value.
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(value);
            }
        });
    }

    @Override
    public void setValue(T t) {
        mPending.set(true);
        super.setValue(t);
    }

    /**
     * Used for cases where T is Void, to make calls cleaner.
     */
    public void call() {
        // Sends null as a pending event and, like setValue, must be called on the main thread.
        setValue(null);
    }
}
