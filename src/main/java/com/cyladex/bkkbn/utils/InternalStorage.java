package com.cyladex.bkkbn.utils;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects in the app's files dir, one file per key, named after the key.
 */
public class InternalStorage {

    public static void writeObject(Context context, String key, Object object) throws IOException {
        try (ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
            oos.writeObject(object);
        }
    }

    /**
     * A key that was never written throws FileNotFoundException, which callers treat as "no cache".
     */
    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        try (ObjectInputStream ois = new ObjectInputStream(context.openFileInput(key))) {
            return ois.readObject();
        }
    }
}
