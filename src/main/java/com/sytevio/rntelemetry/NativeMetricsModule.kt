/*
 * Gives JavaScript the Android history of why this app's processes ended, through a native metrics
 * module. getAppExits runs on a shared background coroutine scope. It reads the ActivityManager
 * exit records newer than a cutoff and turns each into a map holding a bucketed reason, a bucketed
 * importance and a timestamp. invalidate cancels that scope when the module is torn down. The
 * MetricKit and listener methods only satisfy the spec and do nothing on Android.
 */
package com.sytevio.rntelemetry

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@ReactModule(name = NativeMetricsModule.NAME)
class NativeMetricsModule(reactContext: ReactApplicationContext) :
  NativeMetricsSpec(reactContext) {

  /**
   * SupervisorJob keeps one failed launch from cancelling the scope for later calls, and
   * Dispatchers.Default keeps the system-service query off the calling thread.
   */
  private val moduleScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

  override fun getName(): String = NAME

  override fun getAppExits(sinceEpochMs: Double, promise: Promise) {
    val context = reactApplicationContext
    // Fractional milliseconds are truncated, so 1500.7 becomes 1500.
    val since = sinceEpochMs.toLong()
    moduleScope.launch {
      try {
        promise.resolve(collectAppExits(context, since))
      } catch (_: Exception) {
        promise.resolve(Arguments.createArray())
      }
    }
  }

  // Exit records newer than sinceEpochMs; empty below API 30.
  private fun collectAppExits(context: Context, sinceEpochMs: Long): WritableArray {
    val array = Arguments.createArray()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
      if (manager != null) {
        // A null package, a pid of 0 and a max of 0 ask for all of the calling package's records,
        // with no limit on pid or count.
        for (info in manager.getHistoricalProcessExitReasons(null, 0, 0)) {
          // The comparison is strict, so a record stamped exactly at the cutoff is skipped.
          // Passing the newest timestamp seen so far therefore avoids reporting the same exit
          // twice.
          if (info.timestamp > sinceEpochMs) {
            array.pushMap(mapExit(info))
          }
        }
      }
    }
    return array
  }

  private fun mapExit(info: ApplicationExitInfo): WritableMap {
    val map = Arguments.createMap()
    map.putString("reason", reasonBucket(info.reason))
    map.putString("importance", importanceBucket(info.importance))
    // The bridge map has no long setter, so the timestamp is sent as a double; epoch milliseconds
    // fit exactly in a double's 53-bit mantissa.
    map.putDouble("timestampMs", info.timestamp.toDouble())
    return map
  }

  // MetricKit is iOS-only; Android is a clean no-op. Implemented (not
  // extra) to override the abstract spec methods.
  override fun startMetricKit() {}

  override fun stopMetricKit() {}

  // NativeEventEmitter parity. Android emits no events, so these are no-ops.
  override fun addListener(eventName: String) {}

  override fun removeListeners(count: Double) {}

  override fun invalidate() {
    // Cancelling the scope stops coroutines that have not started yet once the module is
    // discarded.
    moduleScope.cancel()
    super.invalidate()
  }

  companion object {
    const val NAME = "NativeMetrics"

    // Bucket the per-exit reason into a fixed vocabulary.
    private fun reasonBucket(reason: Int): String =
      when (reason) {
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "excessive_resource"
        ApplicationExitInfo.REASON_LOW_MEMORY -> "low_memory"
        ApplicationExitInfo.REASON_SIGNALED -> "signaled"
        ApplicationExitInfo.REASON_CRASH -> "crash"
        ApplicationExitInfo.REASON_CRASH_NATIVE -> "crash_native"
        ApplicationExitInfo.REASON_ANR -> "anr"
        else -> "other" // incl. REASON_OTHER / UNKNOWN; user_requested never maps to crash/anr
      }

    private fun importanceBucket(importance: Int): String =
      when (importance) {
        // Foreground services count as foreground. The other listed levels fold into background,
        // and any unlisted value becomes unknown.
        IMPORTANCE_FOREGROUND, IMPORTANCE_FOREGROUND_SERVICE -> "foreground"
        IMPORTANCE_VISIBLE, IMPORTANCE_PERCEPTIBLE, IMPORTANCE_SERVICE,
        IMPORTANCE_TOP_SLEEPING, IMPORTANCE_CACHED, IMPORTANCE_GONE -> "background"
        else -> "unknown"
      }
  }
}
