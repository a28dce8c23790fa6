/*
 * Runs the upload service under Robolectric against a mock HTTP server whose URL is placed in the
 * upload config. Setup writes two files into session s1. The tests check that a job named by an
 * extra or by the action uploads each file, deletes the files only on success and stops the
 * service. They also check that a blank job name sends nothing, and that destroying the service
 * cancels an upload in flight.
 */
package com.uxcam.service

import android.content.Intent
import com.uxcam.internals.UploadConfig
import com.uxcam.screenaction.utils.FilePath
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UploadServiceTest {
    private val server = MockWebServer()
    private lateinit var files: List<File>

    @Before
    fun setUp() {
        server.start()
        UploadConfig.lazyInstance.uploadUrl = server.url("/upload").toString()
        // The files go in the sessions directory from FilePath; each one holds "data of" plus its
        // own name, so request bodies can be matched to files.
        val session = File(FilePath.getSessionsDirectory(RuntimeEnvironment.getApplication()), "s1").apply { mkdirs() }
        files = listOf("a.json", "b.mp4").map { File(session, it).apply { writeText("data of $it") } }
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Delivers the intent through onStartCommand with no flags and start id 7.
     */
    private fun start(intent: Intent) = Robolectric.buildService(UploadService::class.java, intent).create().startCommand(0, 7)

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 s and returns without failing, which is why callers assert
        // the condition again afterwards.
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun uploadJobSendsSessionFilesAndStops() {
        repeat(2) { server.enqueue(MockResponse()) }
        val service = start(Intent().putExtra("arg_which_service", "upload_sessions")).get()

        // The two files arrive as two requests, a.json first, each naming its file; the second
        // body also carries the session name s1.
        val bodies = List(2) { server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8() }
        assertTrue(bodies[0].contains("filename=\"a.json\"") && bodies[0].contains("data of a.json"))
        assertTrue(bodies[1].contains("filename=\"b.mp4\"") && bodies[1].contains("s1"))
        waitFor { shadowOf(service).isStoppedBySelf }
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(files.none { it.exists() })
    }

    @Test
    fun jobNameComesFromExtraElseActionAndBlankDoesNothing() {
        // A job name of a single space counts as blank, so no request reaches the server within
        // 300 ms.
        start(Intent().putExtra("arg_which_service", " "))
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))

        repeat(2) { server.enqueue(MockResponse().setResponseCode(500)) }
        // There is no job extra here, so the action names the job; the unrelated extra does not
        // change that.
        start(Intent("upload_sessions").putExtra("other", 1))
        assertEquals("/upload", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        // Both 500 responses are used up before the check that the files were kept.
        server.takeRequest(5, TimeUnit.SECONDS)
        Thread.sleep(200)
        assertTrue("failed uploads keep their files", files.all { it.exists() })
    }

    @Test
    fun stoppingServiceCancelsUploadInFlight() {
        // The response headers are held back for two seconds, so the upload is still waiting when
        // the service is destroyed.
        server.enqueue(MockResponse().setHeadersDelay(2, TimeUnit.SECONDS))
        val controller = start(Intent().putExtra("arg_which_service", "upload_sessions"))
        server.takeRequest(5, TimeUnit.SECONDS)!!

        controller.destroy()
        assertTrue(controller.get().scopeJob.isCancelled)
        Thread.sleep(500)
        // Only the one request was made, the files were not deleted, and the service did not stop
        // itself.
        assertEquals(1, server.requestCount)
        assertTrue(files.all { it.exists() })
        assertFalse(shadowOf(controller.get()).isStoppedBySelf)
    }
}
