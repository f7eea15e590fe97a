/*
 * Outcomes a NavigationResolver returns to steer navigation to a URL.
 */
package com.melvarel.sdk;

public enum NavigationAction {
    ResumeNavigation,
    StopNavigation,
    StopNavigationAndExecuteDeeplink,
}
