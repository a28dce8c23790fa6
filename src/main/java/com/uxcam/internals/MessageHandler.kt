package com.uxcam.internals

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message

/** Hands out the upload service's job messages (start id, job data) and drops those left on clear. */
class MessageHandler : Handler(Looper.getMainLooper()) {

    fun obtain(startId: Int, data: Bundle): Message = obtainMessage(startId).apply { this.data = data }

    fun clear() = removeCallbacksAndMessages(null)
}
