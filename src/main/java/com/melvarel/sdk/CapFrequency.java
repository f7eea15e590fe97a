/*
 * Four cap levels, declared in the order None, Minutely, Hourly, Daily.
 */
package com.melvarel.sdk;

public enum CapFrequency {
    None,
    Minutely,
    Hourly,
    Daily
}
