package com.melvarel.sdk;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the wrapper observers so each postValue call can mark them pending before delivery.
 */
class TrackedLiveData<T> extends MutableLiveData<T> {
    CopyOnWriteArraySet<ObserverWrapper<T>> observerWrappers = new CopyOnWriteArraySet<>();

    /**
     * Accepts either a wrapper or the observer it wraps. For a plain observer, every wrapper
     * around an equal observer is removed and passed to super.removeObserver.
     */
    @Override
    public void removeObserver(Observer<? super T> observer) {
        if (observerWrappers.remove(observer)) {
            super.removeObserver(observer);
        } else {
            Iterator<ObserverWrapper<T>> iterator = observerWrappers.iterator();
            while (iterator.hasNext()) {
                ObserverWrapper<T> wrapper = iterator.next();
                if (wrapper.observer.equals(observer)) {
                    // A copy-on-write iterator cannot remove, so the set removes the wrapper.
                    observerWrappers.remove(wrapper);
                    super.removeObserver(wrapper);
                }
            }
        }
    }

    @Override
    public void postValue(T value) {
        // Marked before super.postValue so the next onChanged on each wrapper is forwarded.
        for (ObserverWrapper<T> wrapper : this.observerWrappers) {
            wrapper.markPending();
        }
        String content = value != null
                ? ("Sending data to observers for " + value.getClass().toString())
                : "Triggering Void observers";
        SdkLog.info("SM_SDK", content);
        super.postValue(value);
    }

    class ObserverWrapper<T> implements Observer<T> {
        Observer<T> observer;
        boolean active;
        boolean pending;

        @Override
        public void onChanged(T value) {
            // Clearing pending forwards one value per postValue call, unless active is set.
            if (this.pending || this.active) {
                this.pending = false;
                this.observer.onChanged(value);
            }
        }

        void markPending() {
            this.pending = true;
        }
    }
}
