package com.uxcam.internals

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Follows the process's activities: tells its listeners when the first activity comes to the
 * front and when the last one leaves it, and knows the activity in front.
 */
class ProcessVisibilityMonitor private constructor(private var holder: ApplicationHolder) :
    Application.ActivityLifecycleCallbacks {

    interface Listener {
        fun onForeground(activity: Activity)
        fun onBackground()
    }

    private val listeners = CopyOnWriteArrayList<Listener>()
    private var installedOn: WeakReference<Application>? = null
    private var startedCount = 0
    private var changingConfiguration = false
    private var resumed: WeakReference<Activity>? = null

    val application: Application? get() = holder.application

    val currentActivity: Activity? get() = resumed?.get()

    /** Seeds the application when the monitor holds none, or still holds one that was replaced. */
    @Synchronized
    fun setApplication(application: Application) {
        if (holder.application !== application) holder = ApplicationHolder(application)
    }

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    /** Registers for activity callbacks once per application. */
    @Synchronized
    fun install() {
        val app = checkNotNull(holder.application) { "No application to monitor" }
        if (installedOn?.get() === app) return
        installedOn?.get()?.unregisterActivityLifecycleCallbacks(this)
        startedCount = 0
        resumed = null
        app.registerActivityLifecycleCallbacks(this)
        installedOn = WeakReference(app)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1) {
            // A restart for a configuration change is not a return to the front.
            if (changingConfiguration) changingConfiguration = false
            else listeners.forEach { it.onForeground(activity) }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount == 0) return
        startedCount--
        if (startedCount == 0) {
            if (activity.isChangingConfigurations) changingConfiguration = true
            else listeners.forEach { it.onBackground() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        @Volatile
        private var instance: ProcessVisibilityMonitor? = null

        @JvmStatic
        fun getInstance(holder: ApplicationHolder): ProcessVisibilityMonitor =
            instance ?: synchronized(this) { instance ?: ProcessVisibilityMonitor(holder).also { instance = it } }

        /** The monitor once it exists. */
        @JvmStatic
        fun getCurrent(): ProcessVisibilityMonitor? = instance
    }
}
