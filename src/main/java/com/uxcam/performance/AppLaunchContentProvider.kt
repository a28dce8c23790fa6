/*
 * Uses the content provider's onCreate, which Android runs during process startup, to begin
 * app-launch tracking and connect it to process-visibility monitoring. The steps run in order: it
 * gets the Application from the context, starts the shared AppLaunchTracker and wraps it in an
 * AppLaunchObserver. It then obtains the ProcessVisibilityMonitor, gives it the application,
 * registers the observer as a listener and installs the monitor. Failure messages are logged only
 * when both the verbose and debug flags are enabled.
 */
package com.uxcam.performance

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import com.uxcam.internals.AppLaunchObserver
import com.uxcam.internals.AppLaunchTracker
import com.uxcam.internals.ApplicationHolder
import com.uxcam.internals.ProcessVisibilityMonitor
import com.uxcam.screenaction.log.Verbose

/**
 * Starts app-launch tracking and installs the process-visibility monitor when the provider is created.
 */
class AppLaunchContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Each step is guarded; failures are only logged and the provider still returns true.
        val application = context?.applicationContext as? Application
        // Without an Application, nothing is tracked or installed.
        if(application == null) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "Unable to install UXCam process probes: Application unavailable", Verbose.LogLevel.ERROR, Verbose.LogTag.DEFAULT
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return true
        }
        // observer is null if any of these steps fails; tracking has already begun if only the
        // AppLaunchObserver constructor throws.
        val observer = runCatching {
            val tracker = AppLaunchTracker.shared
            tracker.beginTracking()
            AppLaunchObserver(tracker)
        }.onFailure {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "Unable to initialize app-launch tracking: " + it.message, Verbose.LogLevel.ERROR, Verbose.LogTag.DEFAULT
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.getOrNull()
        runCatching {
            val monitor = ProcessVisibilityMonitor.getInstance(ApplicationHolder(application))
            // Seed the application if the monitor has none yet
            monitor.setApplication(application)
            // Without an observer, the monitor is still installed, just with no launch listener;
            // the listener is added before install is called.
            observer?.let { monitor.addListener(it) }

            monitor.install()
        }.onFailure {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "Unable to install process-visibility monitor: " + it.message, Verbose.LogLevel.ERROR,Verbose.LogTag.DEFAULT
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return true
    }

    // Data methods are no-ops.
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null
}
