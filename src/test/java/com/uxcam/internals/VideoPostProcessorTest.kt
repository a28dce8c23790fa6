/*
 * Robolectric tests that build minimal MP4 files byte by byte, with moov after mdat or before it,
 * and check VideoPostProcessor's results: remux to the settings path, encryption into a zip with
 * metadata, pass-through of an already streamable file, output beside the input without settings,
 * and failure. assertStreamable reads the samples back through the file's own chunk offset, the
 * value a remux has to rewrite when moov moves ahead of mdat.
 */
package com.uxcam.internals

import android.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer
import java.util.zip.ZipFile
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class VideoPostProcessorTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val samples = "frame-bytes".toByteArray()

    /**
     * Box layout: 4-byte big-endian size counting the 8-byte header, the 4-character type, then
     * the body; mdat with the 11 sample bytes is 19 bytes.
     */
    private fun box(type: String, vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0)) { a, b -> a + b }
        return ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()
    }

    /** ftyp + mdat + moov, or moov first; the single chunk offset points at the samples. */
    private fun mp4(moovFirst: Boolean): File {
        val ftyp = box("ftyp", "isom".toByteArray(), ByteArray(4))
        val mdat = box("mdat", samples)
        // stco body of 12 bytes: version and flags 0, entry count 1, one chunk offset.
        fun moov(offset: Int) = box("moov", box("trak", box("mdia", box("minf", box("stbl",
            box("stco", ByteBuffer.allocate(12).putInt(0).putInt(1).putInt(offset).array()))))))
        // moov's size does not depend on the offset value, so it is measured with 0.
        val moovSize = moov(0).size
        // ftyp is 16 bytes. With moov last the samples start after ftyp and mdat's 8-byte header,
        // at 24; with moov first they also follow moov.
        val bytes = if (moovFirst) ftyp + moov(ftyp.size + moovSize + 8) + mdat else ftyp + mdat + moov(ftyp.size + 8)
        return tmp.newFile("input.mp4").apply { writeBytes(bytes) }
    }

    /** Reads the samples through the file's own chunk offset, asserting moov precedes mdat. */
    private fun assertStreamable(bytes: ByteArray) {
        // ISO-8859-1 maps each byte to one character, so indexOf gives byte positions.
        val text = String(bytes, Charsets.ISO_8859_1)
        assertTrue(text.indexOf("moov") < text.indexOf("mdat"))
        // After the 4-byte type come 4 bytes of version and flags and 4 of entry count, so the
        // first offset sits 12 bytes past the start of "stco".
        val offset = ByteBuffer.wrap(bytes, text.indexOf("stco") + 12, 4).int
        assertArrayEquals(samples, bytes.copyOfRange(offset, offset + samples.size))
    }

    private class Result : VideoProcessingCallback {
        var file: File? = null
        var error: Exception? = null
        override fun onSuccess(result: File) { file = result }
        override fun onFailure(e: Exception) { error = e }
    }

    /**
     * The result is read right after the call, so the callbacks must have run by the time it
     * returns.
     */
    private fun process(input: File, settings: VideoSettings?) = Result().also { VideoPostProcessor().processVideo(input, settings, it) }

    @Test
    fun remuxesEncryptsIntoZipAndDeletesOriginal() {
        val input = mp4(moovFirst = false)
        assertTrue(VideoFormatUtil.needsRemux(input))
        val result = process(input, VideoSettings(File(tmp.root, "out.mp4"), true))

        // The zip lands in the output folder, and both the input and the intermediate out.mp4 are
        // deleted.
        assertEquals(File(tmp.root, "video.zip"), result.file)
        assertFalse(input.exists())
        assertFalse(File(tmp.root, "out.mp4").exists())
        ZipFile(result.file).use { zip ->
            val meta = JSONObject(zip.getInputStream(zip.getEntry("metadata.json")).reader().readText())
            // The metadata names the cipher and carries the Base64 key and IV; flag 0 is
            // Base64.DEFAULT.
            val cipher = Cipher.getInstance(meta.getString("algorithm"))
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(Base64.decode(meta.getString("key"), 0), "AES"),
                IvParameterSpec(Base64.decode(meta.getString("iv"), 0)))
            assertStreamable(cipher.doFinal(zip.getInputStream(zip.getEntry("video.enc")).readBytes()))
        }
    }

    @Test
    fun remuxAndEncryptBranches() {
        val remuxOnly = process(mp4(moovFirst = false), VideoSettings(File(tmp.root, "out.mp4"), false))
        assertEquals(File(tmp.root, "out.mp4"), remuxOnly.file)
        assertStreamable(remuxOnly.file!!.readBytes())
        // The folder is emptied because mp4() creates input.mp4 again, and newFile fails if the
        // name is taken.
        tmp.root.listFiles()!!.forEach { it.delete() }

        val streamable = mp4(moovFirst = true)
        assertFalse(VideoFormatUtil.needsRemux(streamable))
        val kept = process(streamable, VideoSettings(File(tmp.root, "unused.mp4"), false))
        // An already streamable input comes back as it is and the settings path is not used.
        assertEquals(streamable, kept.file)
        assertStreamable(streamable.readBytes())
    }

    @Test
    fun remuxWithoutSettingsWritesBesideInputUnencrypted() {
        val input = mp4(moovFirst = false)
        val result = process(input, null)

        assertNull(result.error)
        assertEquals(tmp.root, result.file!!.parentFile)
        assertTrue(result.file!!.name.startsWith("screen_remuxed_"))
        assertStreamable(result.file!!.readBytes())
        assertFalse(input.exists())
    }

    @Test
    fun failureCallsOnFailureAndKeepsInput() {
        val input = mp4(moovFirst = false)
        // The output folder does not exist, so the write fails, onFailure gets the error and the
        // input is kept.
        val result = process(input, VideoSettings(File(tmp.root, "missing/out.mp4"), true))

        assertNull(result.file)
        assertTrue(result.error != null)
        assertTrue(input.exists())
    }
}
