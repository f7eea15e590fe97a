package com.melvarel.sdk

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class WebServiceCaller {

    // Sends the request in the background and hands the response to the callback.
    fun execute(
        endPoint: String,
        method: String,
        content: String,
        callTag: String,
        subPath: String,
        deviceIdPath: String,
        context: Context,
        callback: SendCallback
    ) {
        val errorHandler = CoroutineExceptionHandler { _, exception ->
            SdkLog.error("SM_SDK", "Error executing the request", exception)
        }
        // The coroutine starts on the main dispatcher. The request runs on getIoDispatcher(), and
        // the callback runs back on the main thread.
        MainScope().launch(errorHandler) {
            val caller = createClient()
            // A failure here is rethrown by await and also cancels the enclosing launch, so
            // errorHandler sees it too.
            val deferred = async(getIoDispatcher()) {
                caller.sendRequest(
                    endPoint,
                    method,
                    content,
                    callTag,
                    subPath,
                    deviceIdPath,
                    context.applicationContext,
                )
            }
            try {
                val response = deferred.await()
                caller.handleResponse(response, callback)
            } catch (e: Exception) {
                SdkLog.error("SM_SDK", "Error managing the result of the request", e)
            }
        }
    }

    // Dispatcher the request runs on.
    fun getIoDispatcher(): CoroutineDispatcher {
        return Dispatchers.IO
    }

    // Creates the client that sends the request.
    fun createClient() : WebServiceClient {
        return WebServiceClient()
    }
}
