/*
 * Fetches an image over HTTP and decodes it into a Bitmap. It returns null for a non-200 status,
 * undecodable data or any exception, and the connection is disconnected in every case.
 */
package com.melvarel.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageDownloader {
    Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        Bitmap bm = null;
        try {
            urlConnection = this.openConnection(url);
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                // decodeStream returns null for data it cannot decode.
                bm = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            SdkLog.error("SM_SDK", "Error downloading the image", e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bm;
    }

    HttpURLConnection openConnection(String url) throws IOException {
        URL imageUrl = new URL(url);
        // A non-HTTP URL fails this cast, and downloadBitmap catches and logs the exception.
        return (HttpURLConnection) imageUrl.openConnection();
    }
}
