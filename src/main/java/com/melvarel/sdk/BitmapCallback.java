/*
 * A one-method callback through which an asynchronous image download hands back its result.
 */
package com.melvarel.sdk;

import android.graphics.Bitmap;

/**
 * Receives the result of an image download: the bitmap, or null when it could not be had.
 */
interface BitmapCallback {
    void onAfterDownload(Bitmap bitmap);
}
