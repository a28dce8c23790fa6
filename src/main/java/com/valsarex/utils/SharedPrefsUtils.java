/*
 * Static wrappers around the app's default SharedPreferences that read or write one typed value
 * per call. Getters return the caller's default when the key is missing, or null for strings.
 * Setters write synchronously with commit and return whether the write succeeded.
 */
package com.valsarex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public final class SharedPrefsUtils {
  private SharedPrefsUtils() {
  }

  @Nullable
  public static String getStringPreference(Context context, String key) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    if (pref != null) {
      // A missing key gives null; MSplashScreen.show treats null the same as an empty string and
      // keeps the default image.
      return pref.getString(key, null);
    } else {
      return null;
    }
  }

  public static boolean setStringPreference(Context context, String key, String value) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    // Only the string setter refuses a null or empty key, returning false without writing; the
    // other setters do not check the key.
    if (pref != null && !TextUtils.isEmpty(key)) {
      SharedPreferences.Editor editor = pref.edit();
      editor.putString(key, value);
      // commit blocks the calling thread until the value is written to disk and returns false if
      // the write fails, unlike apply.
      return editor.commit();
    } else {
      return false;
    }
  }

  public static float getFloatPreference(Context context, String key, float defaultValue) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    if (pref != null) {
      // getFloat throws ClassCastException if the key holds a value of another type, and the other
      // typed getters behave the same way.
      return pref.getFloat(key, defaultValue);
    } else {
      return defaultValue;
    }
  }

  public static boolean setFloatPreference(Context context, String key, float value) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    if (pref != null) {
      SharedPreferences.Editor editor = pref.edit();
      // Values of every type share one set of keys, so writing a float under a key that held a
      // string replaces that string.
      editor.putFloat(key, value);
      return editor.commit();
    } else {
      return false;
    }
  }

  public static long getLongPreference(Context context, String key, long defaultValue) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    if (pref != null) {
      return pref.getLong(key, defaultValue);
    } else {
      return defaultValue;
    }
  }

  public static boolean setLongPreference(Context context, String key, long value) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    if (pref != null) {
      SharedPreferences.Editor editor = pref.edit();
      editor.putLong(key, value);
      return editor.commit();
    } else {
      return false;
    }
  }

  public static int getIntegerPreference(Context context, String key, int defaultValue) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    if (pref != null) {
      // Each value must be read back with the getter for the type it was written with; for
      // example, a value saved with setLongPreference cannot be read here.
      return pref.getInt(key, defaultValue);
    } else {
      return defaultValue;
    }
  }

  public static boolean setIntegerPreference(Context context, String key, int value) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    if (pref != null) {
      SharedPreferences.Editor editor = pref.edit();
      editor.putInt(key, value);
      return editor.commit();
    } else {
      return false;
    }
  }

  public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    if (pref != null) {
      return pref.getBoolean(key, defaultValue);
    } else {
      return defaultValue;
    }
  }

  public static boolean setBooleanPreference(Context context, String key, boolean value) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    if (pref != null) {
      SharedPreferences.Editor editor = pref.edit();
      editor.putBoolean(key, value);
      return editor.commit();
    } else {
      return false;
    }
  }
}
