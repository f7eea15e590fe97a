/*
 * Holds the outcome of one HTTP call: body, status code, request name and exception.
 */
package com.melvarel.sdk;

class HttpResult {
    public Exception exception;
    public String body;
    public String requestName;
    public int statusCode;
}
