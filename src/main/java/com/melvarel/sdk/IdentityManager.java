package com.melvarel.sdk;

import java.util.HashMap;

/**
 * Convenient observers.
 * */

public class IdentityManager {
    /**
     * Observable to subscribe to URL resolver.
     * */
    TrackedLiveData<String> urlSubject = null;

    /**
     * Observable to subscribe to user data change.
     * */
    TrackedLiveData<String> dataSubject = null;

    /**
     * Observable to subscribe to message change.
     * */
    TrackedLiveData<MessageRecord[]> messagesSubject = null;

    /**
     * Observable to subscribe to count changes.
     * */
    TrackedLiveData<HashMap<String, Integer>> countsSubject = null;

    /**
     * Observable to subscribe to links received.
     * */
    TrackedLiveData<NotificationButton> linkSubject = null;

    /**
     * Observable to subscribe to clear reason.
     * */
    TrackedLiveData<Void> clearSubject = null;

    /**
     * Observable to subscribe to refresh messages.
     * */
    TrackedLiveData<Void> refreshSubject = null;

    /**
     * Observable to subscribe to token
     * */
    TrackedLiveData<String> tokenSubject = null;

    /**
     * Return the link observable, creating it on first use.
     * @return the TrackedLiveData observable to observe the link changes.
     * */

    TrackedLiveData<NotificationButton> getLinkSubject() {
        // Every subject field starts null and is created only by its getter. Read subjects through
        // the getters rather than the fields, or a subject that has not been used yet will be
        // null. Each getter returns the same instance on every call after the first, so publishers
        // and observers share it.
        if (linkSubject == null) {
            linkSubject = new TrackedLiveData<>();
        }
        return linkSubject;
    }

    TrackedLiveData<String> getDataSubject() {
        if (dataSubject == null) {
            dataSubject = new TrackedLiveData<>();
        }
        return dataSubject;
    }

    TrackedLiveData<String> getTokenSubject() {
        if (tokenSubject == null) {
            tokenSubject = new TrackedLiveData<>();
        }
        return tokenSubject;
    }

    TrackedLiveData<HashMap<String, Integer>> getCountsSubject() {
        if (countsSubject == null) {
            countsSubject = new TrackedLiveData<>();
        }
        return countsSubject;
    }

    TrackedLiveData<MessageRecord[]> getMessagesSubject() {
        if (messagesSubject == null) {
            messagesSubject = new TrackedLiveData<>();
        }
        return messagesSubject;
    }

    TrackedLiveData<Void> getRefreshSubject() {
        if (refreshSubject == null) {
            refreshSubject = new TrackedLiveData<>();
        }
        return refreshSubject;
    }

    TrackedLiveData<Void> getClearSubject() {
        if (clearSubject == null) {
            clearSubject = new TrackedLiveData<>();
        }
        return clearSubject;
    }

    TrackedLiveData<String> getUrlSubject() {
        if (urlSubject == null) {
            urlSubject = new TrackedLiveData<>();
        }
        return urlSubject;
    }
}
