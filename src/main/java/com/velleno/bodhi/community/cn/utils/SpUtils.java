/*
 * Every value lives in one private preferences file. Objects and lists go through Java
 * serialization and Base64 text, and any failure in either direction is printed and swallowed: a
 * failed put leaves the old value, and a failed get returns null. Lists are stored as objects, so
 * getList reads what putList wrote.
 */
package com.velleno.bodhi.community.cn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the saved user ("User"), the watch record ("MyRecord") and the search history
 * ("SeachRecord") in SharedPreferences. Objects are Serializable and stored as Base64 text, so
 * getObject gives back the same type that putObject was given.
 */
public class SpUtils {
    private static final String NAME = "community";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, while the value is visible to reads at once.
        sp(context).edit().putString(key, value).apply();
    }

    public static void putObject(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // NO_WRAP here matches the flag used when decoding in getObject.
            putString(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // An object that cannot be serialized ends up here, and nothing is stored under the
            // key.
            e.printStackTrace();
        }
    }

    public static Object getObject(Context context, String key) {
        String text = sp(context).getString(key, null);
        // A key that was never set or has been cleared gives null, the same as a failed read.
        if (text == null) return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            // Text that no longer decodes or deserializes, for example after a stored class
            // changed, gives null, so callers treat it as not saved.
            e.printStackTrace();
            return null;
        }
    }

    public static void putList(Context context, String key, List<String> list) {
        // The list is copied into an ArrayList, which is Serializable whatever List type the
        // caller passed.
        putObject(context, key, new ArrayList<>(list));
    }

    @SuppressWarnings("unchecked")
    public static List<String> getList(Context context, String key) {
        // The cast is unchecked; a key holding another type fails only where its elements are
        // used.
        return (List<String>) getObject(context, key);
    }

    public static void clearData(Context context, String key) {
        // After removal getObject and getList return null for this key.
        sp(context).edit().remove(key).apply();
    }
}
