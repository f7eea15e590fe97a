package com.melvarel.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends HTTP calls to MelvarelSdk.webServiceUrl and turns replies into HttpResult. The
 * small factory methods are non-private and non-final, so each can be overridden to swap in
 * another stream, signer, helper, URL or connection.
 */
class WebServiceClient {
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";

    private static final String HEADER_API_KEY = "x-melvarel-sdk-api-key";
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_OS = "x-melvarel-sdk-os";
    private static final String HEADER_SDK = "x-melvarel-sdk-type";
    private static final String HEADER_SIMULATOR = "x-melvarel-sdk-simulator";
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_VERSION = "x-melvarel-sdk-version";

    // wrap the output stream in a buffered stream
    BufferedOutputStream wrapBuffered(OutputStream output) {
        return new BufferedOutputStream(output);
    }

    AesJwtHelper createSigner() {
        return new AesJwtHelper();
    }

    // parse the error description
    String parseDescription(String body) {
        // Returns "" when the body is empty, is not JSON, or has no "description" field. Parse
        // errors are only logged.
        String description = "";

        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject jsonObject = parseJson(body);

                if (jsonObject.has("description")) {
                    description = jsonObject.getString("description");
                }
            } catch (Exception e) {
                SdkLog.error("SM_SDK", "Error parsing JSON", e);
            }
        }

        return description;
    }

    // create the device info helper
    SystemHelper createDeviceInfo() {
        return new SystemHelper();
    }

    // create the url connection
    HttpURLConnection openConnection(String path, String subPath, String deviceIdPath) throws IOException {
        // retrieve the url object
        URL url = toUrl(MelvarelSdk.webServiceUrl + path + deviceIdPath + subPath);
        // The parts are joined with no separator in this order: base URL, path, device id
        // segment, sub path. Each part must carry its own slashes. sendRequest signs the same
        // concatenation into the JWT, so both must change together.
        SdkLog.debug("SM_SDK", "Contacting: " + url.toString());

        // open a connection using the service full path
        return (HttpURLConnection) url.openConnection();
    }

    // parse the response body
    JSONObject parseJson(String body) throws JSONException {
        return new JSONObject(body);
    }

    // convert a string to a url
    URL toUrl(String urlstr) throws MalformedURLException {
        return new URL(urlstr);
    }

    // try to retrieve the user agent
    void ensureUserAgent(Context context) {
        // Reads the default only while the static value is null or empty, and only when
        // getSdkVersion() reports 18 or higher. Otherwise userAgent is left as it is.
        if ((MelvarelSdk.userAgent == null || MelvarelSdk.userAgent.isEmpty()) && createDeviceInfo().getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                // compute the user agent
                MelvarelSdk.userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                SdkLog.error("SM_SDK", "An error occurred while trying to retrieve the user agent", e);
                // Storing "" does not stop later attempts, because the check above treats "" like
                // null.
                MelvarelSdk.userAgent = "";
            }
        }
    }

    // send a request and read the response
    protected HttpResult sendRequest(String path, String verb, String body, String requestName, String subPath, String deviceIdPath, Context context) {
        // Never throws. Any failure is stored in res.exception. The finally block fills
        // requestName and, once a connection exists, statusCode on both return paths.
        HttpResult res = new HttpResult();
        HttpURLConnection urlConnection = null;

        try {
            String jwt;

            ensureUserAgent(context);

            urlConnection = openConnection(path, subPath, deviceIdPath);

            SdkLog.debug("SM_SDK", "Method: " + verb);
            // With output enabled, HttpURLConnection sends a GET as POST, so GET requests keep it
            // off.
            urlConnection.setDoOutput(!verb.equals("GET"));
            urlConnection.setRequestMethod(verb);

            // Sent on every request, whichever auth mode applies.
            urlConnection.setRequestProperty(HEADER_VERSION, "4.0.1");

            // add authorization headers
            if (MelvarelSdk.useLegacyApi) {
                // In API-key mode the key goes in a header and no Authorization header is set.
                // Otherwise a JWT signed over the full URL and verb is sent as a bearer token.
                urlConnection.setRequestProperty(HEADER_SDK, "android_library");
                urlConnection.setRequestProperty(HEADER_OS, "android");
                urlConnection.setRequestProperty(HEADER_API_KEY, MelvarelSdk.legacyPrivateKey);

                // add simulator requests header
                if (MelvarelSdk.emulator) {
                    urlConnection.setRequestProperty(HEADER_SIMULATOR, "1");
                }
            } else {
                // create a jwt
                jwt = createSigner().createJwt(MelvarelSdk.apiKey, MelvarelSdk.clientId, MelvarelSdk.webServiceUrl + path + deviceIdPath + subPath, verb);
                // add it as a bearer
                urlConnection.setRequestProperty(HEADER_AUTHORIZATION, "bearer " + jwt);
            }

            // add custom user agent
            urlConnection.setRequestProperty(HEADER_USER_AGENT, MelvarelSdk.userAgent);

            // set generic json headers
            urlConnection.setUseCaches(false);
            // Set even when no body is written.
            urlConnection.setRequestProperty(CONTENT_TYPE, CONTENT_TYPE_JSON);

            // send data to the platform if we have something for it
            if (!TextUtils.isEmpty(body)) {
                // The length must be the UTF-8 byte count, not body.length(). For example, "é" is
                // 1 char but 2 bytes.
                byte[] outputInBytes = body.getBytes(StandardCharsets.UTF_8);

                // set the content length of the body
                urlConnection.setFixedLengthStreamingMode(outputInBytes.length);
                // setFixedLengthStreamingMode must come before getOutputStream; calling it
                // afterwards throws IllegalStateException.
                OutputStream os = wrapBuffered(urlConnection.getOutputStream());

                // write body to buffered stream
                os.write(outputInBytes);
                os.flush();
                os.close();
            }

            // read the response body
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String resp;

            // readLine drops line breaks, so a multi-line body is joined without separators.
            while ((resp = br.readLine()) != null) {
                sb.append(resp);
            }

            br.close();

            res.body = sb.toString();

            return res;
        } catch (Exception e) {
            // Also reached for 4xx/5xx replies, because getInputStream throws IOException for
            // them. body then stays null.
            res.exception = e;
            return res;
        } finally {
            // res is the object already returned, so fields set here still reach the caller.
            res.requestName = requestName;

            // retrieve the status code for logging
            if (urlConnection != null) {
                try {
                    // If this throws, statusCode stays 0 and handleResponse takes its default
                    // branch.
                    res.statusCode = urlConnection.getResponseCode();
                } catch (Exception e) {
                    SdkLog.error("SM_SDK", "Could not retrieve response code", e);
                }

                try {
                    // disconnect the connection
                    urlConnection.disconnect();
                } catch (Exception e) {
                    SdkLog.error("SM_SDK", "Error while disconnecting", e);
                }
            }
        }
    }

    /**
     * onError runs whenever an exception was recorded, whatever the status. Otherwise onSuccess
     * gets the body for 200, 201, 202 and unlisted codes, and "" for the others.
     */
    protected void handleResponse(HttpResult res, SendCallback asyncListener) {
        String result = "";
        String logMessage = "(" + res.statusCode + ") ";

        if (res.body != null && !res.body.equals("") && res.statusCode < 400) {
            // The body of "Get security key" replies is kept out of the log.
            logMessage += "Data received" + (res.requestName != null && !res.requestName.equals("Get security key") ? " (" + res.body + ")" : "") + "\n";
        }

        switch (res.statusCode) {
            case 200:
                result = res.body;
                break;
            case 201:
                logMessage += "Event treated by the platform";
                result = res.body;
                break;
            case 202:
                logMessage += "Event accepted by the platform";
                result = res.body;
                break;
            case 204:
                logMessage += "No content";
                break;
            case 400:
                logMessage += parseDescription(res.body);
                break;
            case 401:
                logMessage += "Security problem";
                break;
            case 404:
                logMessage += parseDescription(res.body);
                break;
            case 406:
                logMessage += "Wrong API version";
                break;
            case 500:
                logMessage += TextUtils.isEmpty(res.body) ? "Internal error" : parseDescription(res.body);
                break;
            default:
                logMessage += res.body;
                result = res.body;
                break;
        }

        if (res.exception != null) {
            // Locale.ENGLISH keeps the %d digits ASCII on every device locale.
            SdkLog.error("SM_SDK", String.format(Locale.ENGLISH, "Web service call (%s) error %d: %s", res.requestName, res.statusCode, logMessage), res.exception);

            if (asyncListener != null) {
                asyncListener.onError(res.statusCode, res.exception);
            }
        } else {
            SdkLog.debug("SM_SDK", String.format("%s: %s", res.requestName, logMessage));

            if (asyncListener != null) {
                asyncListener.onSuccess(result);
            }
        }
    }
}
