/*
 * Shows a notification body in a WebView inside the layout container, in one of three ways. An
 * Image message is shown as a generated image page, an Html message as inline markup, and any
 * other type as a loaded URL. For that last case, each link the WebView is about to open is first
 * offered to the static NavigationResolver, which can stop navigation or open a deep link before
 * finishing the activity. The WebView is built once, and on a configuration change it is detached,
 * the layout is inflated again and the same view is attached to the new container, keeping its
 * page and history. The back and forward menu items follow the WebView history.
 */
package com.melvarel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * Preview an URL locally.
 * */
public class SMViewActivity extends NotificationActivity {

    RelativeLayout container;

    SMWebView webView;

    @Override
    void readIntentData() {
        // The base class reads the intent data before setupWebView builds the view from
        // notification.
        invokeBaseSetup();
        setupWebView();
    }

    /**
     * Delegate the URL to the navigation resolver
     */
    boolean handleUrl(String urlString, Activity activity) {
        // With no resolver set, this returns false and the WebView loads the URL itself.
        NavigationResolver navigationResolver = MelvarelSdk.navigationResolver;
        // Check if the navigation resolver is set
        if (navigationResolver != null) {
            NavigationAction result;
            try {
                result = navigationResolver.resolve(activity, urlString);
            } catch (Exception e) {
                SdkLog.error("SM_SDK", "An error occured while handling the URL", e);
                // A resolver that throws is treated as ResumeNavigation, which reaches the default
                // branch and lets the WebView continue.
                result = NavigationAction.ResumeNavigation;
            }

            // Handle the action
            switch (result) {
                case StopNavigation:
                    // don't do anything
                    break;
                case StopNavigationAndExecuteDeeplink:
                    // This passes the URL to the system as an ACTION_VIEW intent, so the handler
                    // is chosen outside the SDK.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(urlString));
                    activity.startActivity(intent);
                    break;
                default:
                    return false;
            }
            activity.finish();
            return true;
        }
        // no navigation resolver to delegate the URL to
        return false;
    }

    void setupWebView() {
        container = findViewById(MapResources.containerId);
        // On a configuration change webView already exists, so this branch is skipped and only the
        // addView below runs.
        if (webView == null) {
            RelativeLayout.LayoutParams params = createLayoutParams();
            webView = createWebView();
            webView.setLayoutParams(params);
            if (notification != null) {
                if (notification.messageType == DisplayType.Image) {
                    webView.loadImage(notification.body);
                } else {
                    if (notification.messageType == DisplayType.Html) {
                        // For Html, the markup is base64-encoded without padding, using the
                        // platform default charset, so loadData does not read '#' or '%' in the
                        // markup as URL syntax.
                        webView.loadData(
                                Base64.encodeToString(notification.body.getBytes(), Base64.NO_PADDING),
                                "text/html; charset=UTF-8", "base64");
                    } else {
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onLoadResource(WebView view, String url) {
                                updateNavigationButtons();
                            }
                        });
                        // JavaScript and DOM storage are turned on only for URL pages, not for the
                        // image or HTML pages.
                        WebSettings settings = webView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setDomStorageEnabled(true);
                        webView.setWebChromeClient(createChromeClient());
                        webView.setWebViewClient(createWebViewClient());
                        webView.loadUrl(notification.body);
                    }
                }
            }
        }
        // This runs on every call; onConfigurationChanged removes the view from the old container
        // first, because a view can have only one parent.
        container.addView(webView);
    }

    void setMenuItemEnabled(int id, boolean enable) {
        // An enabled item is tinted with primaryColor and a disabled one with accentColor, using
        // MULTIPLY on the icon.
        int color = enable ? primaryColor : accentColor;
        // menu is null until the options menu is built, and resource loads can start before that,
        // so the update is skipped in that case.
        if (menu != null) {
            MenuItem item = menu.findItem(id);
            item.setEnabled(enable);
            // update the icon tint
            int sdkInt = android.os.Build.VERSION.SDK_INT;
            Drawable icon = item.getIcon();
            // From API 29 (Q) the tint is applied as a PorterDuffColorFilter object; older
            // versions use the (color, mode) overload.
            if (sdkInt >= Build.VERSION_CODES.Q) {
                icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            } else {
                icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    void updateNavigationButtons() {
        if (webView != null) {
            setMenuItemEnabled(MapResources.backId, webView.canGoBack());
            setMenuItemEnabled(MapResources.forwardId, webView.canGoForward());
        }
    }

    SystemHelper createDeviceInfo() {
        return new SystemHelper();
    }

    RelativeLayout.LayoutParams createLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    WebChromeClient createChromeClient() {
        return new WebChromeClient();
    }

    SMWebView createWebView() {
        return new SMWebView(this);
    }

    WebViewClient createWebViewClient() {
        // Set web view client. Use a different override for
        // navigation resolver depending on the sdk version.
        WebViewClient client;
        // The anonymous clients need the activity, because this inside them would refer to the
        // client.
        SMViewActivity activity = this;
        // Below API 24 (N) only the String overload of shouldOverrideUrlLoading is overridden, and
        // from N only the WebResourceRequest overload. Each returns true when handleUrl took the
        // URL and otherwise falls back to the default behavior.
        if (createDeviceInfo().getSdkVersion() < Build.VERSION_CODES.N) {
            client = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                    if (handleUrl(urlString, activity)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, urlString);
                }
            };
        } else {
            client = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String urlString = request.getUrl().toString();
                    if (handleUrl(urlString, activity)) {
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            };
        }
        return client;
    }

    void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    void invokeBaseSetup() {
        super.readIntentData();
    }

    public boolean createOptionsMenu(Menu menu) {
        return super.buildMenu(menu, ColorIds.viewMenu);
    }

    void restoreSuperState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    void saveSuperState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (webView != null) {
            container.removeView(webView);
        }
        // The old view is detached before the base class handles the change; the layout is then
        // inflated again and readIntentData re-attaches the same WebView.
        superOnConfigurationChanged(newConfig);
        setContentView(LayoutResources.viewLayout);
        readIntentData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupLayout(savedInstanceState, LayoutResources.viewLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = createOptionsMenu(menu);
        // The back and forward group is shown only for Url messages, the only type whose pages can
        // navigate.
        if (notification != null && notification.messageType == DisplayType.Url) {
            menu.setGroupVisible(MapResources.groupId, true);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // The back and forward ids drive WebView history, and any other id goes to
        // onButtonClicked.
        if (id == MapResources.backId) {
            goBack();
        } else if (id == MapResources.forwardId) {
            goForward();
        } else {
            onButtonClicked(id);
        }

        // Every item except home also goes through the base handler, and its result is returned.
        return super.superOnOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The base state is restored first, and the WebView history is restored only when the view
        // already exists.
        restoreSuperState(savedInstanceState);
        if (webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveSuperState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }
}
