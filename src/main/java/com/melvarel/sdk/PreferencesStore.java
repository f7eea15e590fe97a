/*
 * Keeps string settings in the private "MelvarelSDK" SharedPreferences file and Java-serialized
 * objects in the app's private files. readObjectFile and readObject read an object synchronously
 * on the calling thread. readObjectAsync and storeObject hand the work to a new FileReader or
 * FileWriter, which reports through a ResultCallback or nothing.
 */
package com.melvarel.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;

class PreferencesStore {

    PreferencesStore() {
    }

    /**
     * Creating the ObjectInputStream reads the stream header, so a truncated file fails here with
     * an IOException.
     */
    static ObjectInput createObjectInput(FileInputStream stream) throws IOException {
        return new ObjectInputStream(stream);
    }

    /**
     * Returns null when the file does not exist. Otherwise it returns only the first object in the
     * file.
     */
    static Object readObjectFile(Context context, String name) throws IOException, ClassNotFoundException {
        Object result = null;
        File file = context.getFileStreamPath(name);
        if (file != null && file.exists()) {
            // try-with-resources closes the file even when reading the object throws.
            try (FileInputStream stream = context.openFileInput(name)) {
                ObjectInput input = PreferencesStore.createObjectInput(stream);
                result = input.readObject();
                input.close();
            }
        }
        return result;
    }

    /**
     * Each call goes through a new FileReader from getFileReader.
     */
    void readObjectAsync(Context context, String filename, ResultCallback callback) {
        this.getFileReader().execute(context, filename, callback);
    }

    FileReader getFileReader() {
        return new FileReader();
    }

    FileWriter getFileWriter() {
        return new FileWriter();
    }

    /**
     * All keys live in the private "MelvarelSDK" preferences file.
     */
    SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("MelvarelSDK", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" for a missing key, so callers cannot tell an unset key from an empty value.
     */
    String getString(Context context, String key) {
        return this.getPreferences(context).getString(key, "");
    }

    Object readObject(Context context, String fileName) throws IOException, ClassNotFoundException {
        return PreferencesStore.readObjectFile(context, fileName);
    }

    void putString(Context context, String key, String content) {
        SharedPreferences preferences = this.getPreferences(context);
        SdkLog.debug("SM_SDK", "Saving " + key + ": " + content);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, content);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    void storeObject(Context context, String fileName, Object object) {
        this.getFileWriter().execute(context, fileName, object);
    }
}
