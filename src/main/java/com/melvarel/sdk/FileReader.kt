package com.melvarel.sdk

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInput
import java.io.ObjectInputStream
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class FileReader{
    /**
     * The method will read the file in a coroutine and return the result with the callback.
     *
     * @param context
     * @param fileName
     * @param callback - callback to return the results of the read file
     */
    fun execute(context: Context, fileName: String, callback: ResultCallback?){
        // The callback runs on the main thread. Only the read itself moves to the IO dispatcher.
        MainScope().launch (ReadExceptionHandler(fileName)) {
            val deferred = async(getIoDispatcher()) {
                try {
                    readStoredObject(context, fileName)
                } catch (e: Exception) {
                    // An unreadable file gives null, so the caller falls back to its default
                    // instead of waiting for a result that never comes.
                    SdkLog.error(SdkLog.DEBUG_TAG, "Error reading the file '$fileName'", e)
                    null
                }
            }
            try {
                callback?.onResult(deferred.await())
            } catch (e: Exception) {
                SdkLog.error(SdkLog.DEBUG_TAG, "Error managing the file '$fileName'", e)
            }
        }
    }

    /**
     * The method will read the serialized object stored in the file.
     *
     * @param context
     * @param fileName
     */
    internal fun readStoredObject(context: Context, fileName: String): Any? {
        //Check if the file exists by using the fileStreamPath instead of the path
        val file: File? = context.getFileStreamPath(fileName)
        // A missing or zero-length file yields null without opening a stream, since
        // ObjectInputStream would fail on an empty file.
        return if(file != null && file.exists() && file.length() > 0){
            // use closes the file even when reading the object throws.
            context.openFileInput(fileName).use { fileInputStream ->
                val objectInputStream = createObjectInput(fileInputStream)
                val result = objectInputStream.readObject()
                objectInputStream.close()
                result
            }
        } else {
            null
        }
    }

    /**
     * Dispatchers.IO optimized for io operations
     */
    internal fun getIoDispatcher(): CoroutineDispatcher {
        return Dispatchers.IO
    }

    /**
     * Wraps the file stream in an object input stream.
     */
    internal fun createObjectInput(fileInputStream: FileInputStream): ObjectInput{
        return ObjectInputStream(fileInputStream)
    }

    /**
     * Reports failures that escape the launch body, such as a failed async child cancelling its
     * parent.
     */
    private class ReadExceptionHandler(val fileName: String) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler{
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            SdkLog.error(SdkLog.DEBUG_TAG, "Error reading the file '$fileName'", exception)
        }
    }
}
