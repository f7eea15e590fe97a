/*
 * Receives one result of any type through onResult.
 */
package com.melvarel.sdk;

interface ResultCallback {

    void onResult(Object result);

}
