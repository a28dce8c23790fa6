/*
 * A ContentProvider that serves no data and exists to run loadNativeLibrary() when the platform
 * creates it at app start, before Application.onCreate. Sentry's AppStartMetrics calls bracket
 * that work so it counts toward app-start timing. If the library fails to load, a flag is set on
 * SensorDataBuilder and the error is logged; onCreate still reports success.
 */
package com.lormeto.cyfsecurity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.android.core.performance.AppStartMetrics;

public class SoLibraryInitProvider extends ContentProvider {
    static String logTag;
    static String loadErrorPrefix;
    static String libraryName;

    @Override
    public boolean onCreate() {
        AppStartMetrics.onContentProviderCreate(this);
        loadNativeLibrary();
        AppStartMetrics.onContentProviderPostCreate(this);

        // Returns true even when loading failed, so the provider is treated as created and failure
        // shows only through the flag.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The query, insert, delete and update overrides return null or 0, so any request to this
        // provider gets no data.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private void loadNativeLibrary() {
        try {
            System.loadLibrary(libraryName);
            // Initialization runs only after a successful load, because it depends on the native
            // library.
            SensorDataBuilder.getInstance().initialize();
        } catch (UnsatisfiedLinkError | Exception e) {
            SensorDataBuilder.isLoadLibraryFailure = true;
            SentryLogcatAdapter.e(logTag, loadErrorPrefix + e.getMessage(), e);
        }
    }

    static {
        // Runs at class load, before onCreate, so libraryName is set before loadNativeLibrary()
        // uses it.
        initStrings(false);
    }

    // Decodes the string constants used by this class
    static void initStrings(boolean ignored) {
        int seed = CYFIntegrityChecker.loadFailureKeySeed & 0xffff;
        loadErrorPrefix = StringDecoder.decodeFirstScheme("", (~seed & 0xa8d3) + ((seed | 0xa8d3) - 43219));
        logTag = StringDecoder.decodeSecondScheme("", 68);
        libraryName = StringDecoder.decodeThirdScheme("", (CYFIntegrityChecker.libraryNameKeySeed & 0xffff) ^ 0xa44d);
    }
}
