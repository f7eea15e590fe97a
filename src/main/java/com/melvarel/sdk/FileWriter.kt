package com.melvarel.sdk

import android.content.Context
import java.io.FileOutputStream
import java.io.ObjectOutput
import java.io.ObjectOutputStream
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class FileWriter{
    /**
     * The method will write the content in the given file in a coroutine.
     *
     * @param context
     * @param fileName
     * @param content  - the object to write
     */
    fun execute(context: Context, fileName: String, content: Any){
        // The whole write runs on the IO dispatcher, one write at a time in the order of the calls,
        // so an older content never replaces or mixes with a newer one.
        MainScope().launch (getIoDispatcher() + WriteExceptionHandler(fileName)) {
            try {
                writeStoredObject(context, fileName, content)
            }catch (e: Exception){
                SdkLog.error(SdkLog.DEBUG_TAG, "Error writing the file '$fileName'", e)
            }
        }
    }

    /**
     * The method will write the content as a serialized object into the file.
     *
     * @param context
     * @param fileName
     * @param content  - The content to be placed into the file
     */
    internal fun writeStoredObject(context: Context, fileName: String, content: Any){
        // MODE_PRIVATE replaces any existing content, so a write that fails partway leaves a
        // truncated file for the reader.
        // use closes the file even when writing the object throws.
        context.openFileOutput(fileName, Context.MODE_PRIVATE).use { fileOutputStream ->
            val objectOutputStream = createObjectOutput(fileOutputStream)
            // Content must be Serializable, otherwise this throws and the failure is only logged.
            objectOutputStream.writeObject(content)
            objectOutputStream.close()
        }
    }

    /**
     * Dispatchers.IO optimized for io operations, limited to one write at a time
     */
    internal fun getIoDispatcher(): CoroutineDispatcher {
        return writeDispatcher
    }

    private companion object {
        @OptIn(ExperimentalCoroutinesApi::class)
        val writeDispatcher = Dispatchers.IO.limitedParallelism(1)
    }

    /**
     * Wraps the file stream in an object output stream.
     */
    internal fun createObjectOutput(fileOutputStream: FileOutputStream): ObjectOutput{
        return ObjectOutputStream(fileOutputStream)
    }

    /**
     * Catches throwables the try block lets through, such as Errors.
     */
    private class WriteExceptionHandler(val fileName: String) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler{
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            SdkLog.error(SdkLog.DEBUG_TAG, "Error writing the file '$fileName'", exception)
        }
    }
}
