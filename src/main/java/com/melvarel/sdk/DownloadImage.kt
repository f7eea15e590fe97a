package com.melvarel.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class DownloadImage {

    // Downloads the image in the background and hands it to the delegate.
    fun execute(
        url: String,
        delegate: BitmapCallback
    ) {
        val errorHandler = CoroutineExceptionHandler { _, exception ->
            SdkLog.error("SM_SDK", "Error downloading the image", exception)
        }
        MainScope().launch(errorHandler) {
            // The download runs on getIoDispatcher(). The delegate is called on the main thread
            // after await.
            val deferred = async(getIoDispatcher()) {
                val loader = createDownloader()
                loader.downloadBitmap(
                    url
                )
            }
            // Catches download failures rethrown by await and failures thrown by the delegate;
            // errorHandler handles the rest.
            try {
                val bitmap = deferred.await()
                delegate.onAfterDownload(bitmap)
            } catch (e: Exception) {
                SdkLog.error("SM_SDK", "Error managing the image", e)
            }
        }
    }

    // Dispatcher the download runs on.
    fun getIoDispatcher(): CoroutineDispatcher {
        return Dispatchers.IO
    }

    // Creates the loader that fetches the image.
    fun createDownloader(): ImageDownloader {
        return ImageDownloader()
    }
}
