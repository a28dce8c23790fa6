// Stand-in for Hawk (not on Maven Central): a key-value store over SharedPreferences that keeps
// each value as Gson JSON with its class name, so get returns the type that was put.
package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public final class Hawk {
    private static final String PREFS = "Hawk2";
    private static final Gson gson = new Gson();
    private static SharedPreferences preferences;

    private Hawk() {}

    public static Builder init(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public void build() {
            preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences prefs() {
        if (preferences == null) {
            throw new IllegalStateException("Hawk is not built. Call init(context).build()");
        }
        return preferences;
    }

    public static <T> boolean put(String key, T value) {
        if (value == null) {
            return delete(key);
        }
        return prefs().edit().putString(key, value.getClass().getName() + "##" + gson.toJson(value)).commit();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        String stored = prefs().getString(key, null);
        if (stored == null) {
            return null;
        }
        int split = stored.indexOf("##");
        try {
            // Only the outer runtime class is stored, so a List or Map of objects comes back with
            // Gson's generic elements; real Hawk also records element classes.
            return (T) gson.fromJson(stored.substring(split + 2), Class.forName(stored.substring(0, split)));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static <T> T get(String key, T defaultValue) {
        T value = get(key);
        return value == null ? defaultValue : value;
    }

    public static boolean delete(String key) {
        return prefs().edit().remove(key).commit();
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }
}
