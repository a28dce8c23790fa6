/*
 * Does all its work in onCreate during app start. It loads the native library, initializes
 * SensorDataBuilder, and then, on API levels at or above a computed threshold, gives WebView a
 * per-process data directory suffix when running outside the main process. Each of the two stages
 * has its own catch, so a failure in the first does not stop the second. The data methods store
 * nothing and return null, an empty type or zero. AppStartMetrics calls bracket onCreate so
 * start-up timing covers this work.
 */
package com.lormeto.cyfsecurity;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.lormeto.cyfsecurity.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.android.core.performance.AppStartMetrics;

public class CYFWebViewInitProvider extends ContentProvider {
    static String
    /** Log tag */
    providerLogTag,
    /** Error prefix for data directory suffix setup */
    dataDirectorySuffixErrorPrefix,
    /** Prefix for load failure */
    loadFailurePrefix,
    /** Native library name */
    nativeLibraryName;

    static {
        providerLogTag = StringDecoder.reveal("", 513);
        dataDirectorySuffixErrorPrefix = StringDecoder.decode("", 28);
        loadFailurePrefix = StringDecoder.unscramble("", CYFIntegrityChecker.cprFailedLoadKeySeed >>> 16 & 0xffff ^ 0x6305);
        nativeLibraryName = StringDecoder.deobfuscate("", CYFIntegrityChecker.libraryNameKeySeed >>> 16 & 0xffff ^ 0xe60);
    }

    @Override
    public boolean onCreate() {
        AppStartMetrics.onContentProviderCreate(this);
        try {
            // A load or initialization failure sets SensorDataBuilder.isLoadLibraryFailure and is
            // logged with its throwable. UnsatisfiedLinkError is named explicitly because it is an
            // Error, not an Exception, and would otherwise escape.
            System.loadLibrary(nativeLibraryName);
            SensorDataBuilder.getInstance()
                    .initialize();
        } catch (UnsatisfiedLinkError | Exception e) {
            SensorDataBuilder.isLoadLibraryFailure = true;
            SentryLogcatAdapter.e(providerLogTag, loadFailurePrefix + e.getMessage(), e);
        }

        try {
            // The minimum SDK level is computed from a CYFIntegrityChecker seed by shifting,
            // masking to 8 bits and XOR.
            if (Build.VERSION.SDK_INT >= (CYFIntegrityChecker.sdkLevelKeySeed >>> 8 & 0xff ^ 0xb9)) {
                Context context = getContext();
                if (context != null) {
                    final String processName = Application.getProcessName();
                    final String packageName = context.getPackageName();
                    // WebView does not let processes share one data directory, so a process whose
                    // name differs from the package name gets its own suffix. The main process
                    // keeps the default directory. The suffix has to be set before any WebView is
                    // used in the process, which the provider's early onCreate allows.
                    if (!packageName.equals(processName)) {
                        WebView.setDataDirectorySuffix(processName);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(providerLogTag, dataDirectorySuffixErrorPrefix + e.getLocalizedMessage());
        }
        AppStartMetrics.onContentProviderPostCreate(this);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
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
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
