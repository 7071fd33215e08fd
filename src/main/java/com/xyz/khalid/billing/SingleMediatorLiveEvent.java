/*
 * A LiveData whose observeForever observers are wrapped so that each value is passed on only once.
 * setValue raises a shared pending flag and the first wrapper notified clears it, so with several
 * observers only one of them sees each value.
 */
package com.xyz.khalid.billing;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/** Hands each value set on it to its observers once; a new observer does not get an old value. */
public class SingleMediatorLiveEvent<T> extends MediatorLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(value -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value);
            }
        });
    }

    @Override
    public void setValue(T value) {
        pending.set(true);
        super.setValue(value);
    }
}
