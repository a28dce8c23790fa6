/*
 * Runs queued work as an Android started service: each start request names a task through the
 * "arg_which_service" extra or the intent action, and a MessageProcessor handles it on an IO
 * coroutine. Every launch is a child of scopeJob, so onDestroy cancels outstanding processing
 * before it clears the message handler. The service binds nothing, and removing its task stops it.
 */
package com.uxcam.service

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import com.uxcam.internals.ConfigProvider
import com.uxcam.internals.MessageHandler
import com.uxcam.internals.MessageProcessor
import com.uxcam.internals.UploadConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class UploadService : Service(), CoroutineScope {
    companion object {
        const val NO_FLAGS = 0

        // Loads the upload configuration as soon as the service class is initialised.
        init {
            UploadConfig.lazyInstance
            ConfigProvider.getInstance()
        }
    }

    @JvmField
    val scopeJob = Job()

    @JvmField
    val messageHandler = MessageHandler()

    /**
     * Every launch from this service runs on the IO dispatcher under scopeJob, so cancelling that
     * job stops all in-flight processing.
     */
    override val coroutineContext: CoroutineContext
        get() = scopeJob + Dispatchers.IO

    override fun onDestroy() {
        scopeJob.cancel()
        messageHandler.clear()
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        stopSelf()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val serviceExtra = intent?.getStringExtra("arg_which_service")
        // A blank or missing extra falls back to the action; with a null intent both are null and
        // nothing is launched.
        val serviceToExecute = if (serviceExtra.isNullOrBlank()) intent?.action else serviceExtra
        val isValidService = !serviceToExecute.isNullOrBlank()

        if (isValidService) {
            // The extras (or a fresh bundle) carry the resolved name under the same key so the
            // processor can read it, also when it came from the action.
            val dataToBePassed = (intent?.extras ?: Bundle()).apply {
                putString("arg_which_service", serviceToExecute)
            }

            val message = messageHandler.obtain(startId, dataToBePassed)
            launch {
                MessageProcessor(
                    this@UploadService,
                    message
                ).process()
            }
        }

        // Returned even when nothing was launched; the system does not recreate the service after
        // killing it unless new start requests arrive.
        return START_NOT_STICKY
    }
}
