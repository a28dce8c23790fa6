/*
 * Runs one upload-service job in a coroutine. process reads the job name from the message's
 * bundle, uploads sessions for the known name or logs any other, and then stops the service for
 * the message's start id. The upload walks the sessions folder and posts each file as a multipart
 * form through one shared OkHttp client. Files the server accepts are deleted. The await extension
 * turns OkHttp's callback into a suspending call that cancellation aborts.
 */
package com.uxcam.internals

import android.os.Message
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.utils.FilePath
import com.uxcam.service.UploadService
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Does the job one start of the upload service names, then lets the service stop for that start. */
class MessageProcessor(private val service: UploadService, private val message: Message) {

    suspend fun process() {
        when (val job = message.data.getString("arg_which_service")) {
            ConfigProvider.ACTION_UPLOAD_SESSIONS -> uploadSessions()
            else -> log("Unknown upload service job: $job")
        }
        // If the coroutine was cancelled, this throws before stopSelf, so the service is not
        // stopped for this start id.
        coroutineContext.ensureActive()
        service.stopSelf(message.what)
    }

    /** Uploads every file under the sessions folder, one request each; an uploaded file is deleted. */
    private suspend fun uploadSessions() {
        val url = UploadConfig.lazyInstance.uploadUrl ?: return log("No upload URL set")
        val root = FilePath.getSessionsDirectory(service)
        // Sorting by path gives a stable order, e.g. a/1 before a/2 before b/1.
        val files = root.walkTopDown().filter { it.isFile }.sortedBy { it.path }.toList()
        for (file in files) {
            coroutineContext.ensureActive()
            val relative = file.relativeTo(root).invariantSeparatorsPath
            // session_id is the first folder of the relative path: for abc/video.mp4 it is abc,
            // and for a file lying directly in the sessions folder it is empty.
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("session_id", relative.substringBefore('/', ""))
                .addFormDataPart("file", file.name, file.asRequestBody(OCTET_STREAM))
                .build()
            // A non-2xx response or an IOException yields false, and the file stays for a later
            // run; use closes the response.
            val uploaded = try {
                client.newCall(Request.Builder().url(url).post(body).build()).await().use { it.isSuccessful }
            } catch (e: IOException) {
                log("Upload of $relative failed: ${e.message}")
                false
            }
            if (uploaded) {
                file.delete()
                // The folder is removed only when it is now empty and is not the sessions folder
                // itself.
                file.parentFile?.takeIf { it != root && it.list()?.isEmpty() == true }?.delete()
            }
        }
    }

    private fun log(message: String) {
        if (Verbose.verboseEnabled) Verbose.logInternal(message, Verbose.LogLevel.WARN, Verbose.LogTag.DEFAULT)
    }

    companion object {
        private val OCTET_STREAM = "application/octet-stream".toMediaType()
        private val client by lazy { OkHttpClient() }
    }
}

/** Runs the call; cancelling the coroutine cancels the call. */
private suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancel() }
    enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) = cont.resume(response) { response.close() }
        override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
    })
}
