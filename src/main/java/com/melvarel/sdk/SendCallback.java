/*
 * Reports a send's outcome: a result string, or an error code and exception.
 */
package com.melvarel.sdk;

public interface SendCallback {
    void onSuccess(String result);

    void onError(int code, Exception e);
}
