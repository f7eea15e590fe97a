package com.melvarel.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

/**
 * A specialized WebView with clean default settings and image display support.
 */
class SMWebView extends WebView{
    /**
     * Create a new WebView with this context.
     *
     * @param context Context to use
     */
    public SMWebView(Context context) {
        super(context);
        configureSettings();
    }

    /**
     * Create a new WebView with this context and the attributes from xml.
     *
     * @param context Context to use
     * @param attrs   Attributes from xml
     */
    public SMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSettings();
    }

    SystemHelper getDeviceInfo() {
        return new SystemHelper();
    }

    /**
     * Create the HTML to load and show the image.
     *
     * @param url The image to show
     * @return The generated HTML
     */
    String buildHtml(String url) {
        // Wraps the image in a full-size page that centres it and only scales it down to fit (max
        // 100%), never up.
        StringBuilder html = new StringBuilder();

        html.append("<!DOCTYPE html>\n");
        html.append("<html>\n");
        html.append("<head>\n");
        html.append("<meta http-equiv='Content-Type' content='text/html' charset='UTF-8' />\n");
        html.append("<style>\n");
        html.append("*{padding:0px;margin:0px}\n ");
        html.append("html,body{width:100%;height:100%}\n ");

        // Before Lollipop, centring uses an inline-block spacer with vertical-align. From Lollipop
        // it uses absolute positioning with a -50% translate.
        if (getDeviceInfo().getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            html.append("div{width: 100%;height: 100%;text-align:center}\n ");
            html.append("div:before{content: '';display: inline-block;height: 100%;vertical-align: middle;}\n ");
            html.append("img{max-width: 100%; max-height: 100%; vertical-align:middle}\n");
        } else {
            html.append("div{width: 100%;height: 100%; position:relative;}\n ");
            html.append("img{max-width: 100%; max-height: 100%; position:absolute; display:inline-block; top:50%; left:50%; transform:translate(-50%,-50%)}\n");

        }

        html.append("</style>\n");
        html.append("</head>\n");
        html.append("<body>\n");
        html.append("<div>\n");

        // The URL is HTML-encoded so a quote in it cannot close the src attribute. A null url
        // appends the literal text "null".
        html.append("<img src='").append(url != null ? TextUtils.htmlEncode(url) : null).append("'/>\n");

        html.append("</div>\n");
        html.append("</body>\n");

        html.append("</html>");
        return html.toString();
    }

    /**
     * Configure with our default WebView settings.
     */
    public void configureSettings() {
        WebSettings settings = getSettings();
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDisplayZoomControls(false);
        // File access is turned off, so file: URLs cannot be loaded in this view.
        settings.setAllowFileAccess(false);

        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);
        // A transparent background lets the hosting layout show around a scaled-down image.
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Display an image in the WebView.
     *
     * @param url The image's URL
     */
    public void loadImage(String url) {
        // The page is base64-encoded so characters such as '#' and '%' in the address are not read
        // as URL syntax by loadData.
        loadData(Base64.encodeToString(buildHtml(url).getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
                "text/html; charset=UTF-8", "base64");
    }
}
