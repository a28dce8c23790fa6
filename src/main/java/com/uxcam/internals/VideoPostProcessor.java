/*
 * Post-processes a recorded video on a single background thread. If the format needs it, the file
 * is first remuxed into the settings' output file, or into a new screen file beside the input. It
 * may then be encrypted into video.zip, after which the pre-remux original is deleted and the
 * callback receives the final file. Success and failure are both reported through event or error
 * logging, and any exception also reaches onFailure.
 */
package com.uxcam.internals;

import com.uxcam.screenaction.utils.FilePath;
import com.uxcam.screenaction.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public final class VideoPostProcessor {

    /**
     * With a single thread, queued videos are processed one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final void processVideoAsync(File inputFile, VideoSettings settings, VideoProcessingCallback callback) {
        executor.submit(() -> processVideo(inputFile, settings, callback));
    }

    /**
     * Remux if needed → (optional encrypt) → cleanup.
     */
    public final void processVideo(File inputFile, VideoSettings settings, VideoProcessingCallback callback) {
        File original = null;
        try {
            File workingFile = inputFile;

            boolean remuxStep =
                    inputFile != null && VideoFormatUtil.needsRemux(inputFile);

            if (remuxStep) {
                File dst;
                if (settings != null) {
                    dst = settings.outputFile;
                } else {
                    File parent = inputFile.getParentFile();
                    // With no settings and no parent directory, dst is null and is passed to
                    // Remuxer as such.
                    dst = parent != null ? new File(parent, FilePath.getScreenFileName(true)) : null;
                }

                File remuxed = Remuxer.remux(inputFile, dst);
                // A missing output becomes an exception, so the catch reports it and calls
                // onFailure instead of onSuccess.
                if (remuxed == null || !remuxed.exists()) {
                    throw new IOException("Remux failed");
                }
                // The input is marked for deletion only after a successful remux; if the remux
                // fails, it stays on disk.
                original = inputFile;
                workingFile = remuxed;
            }

            File finalFile = workingFile;
            // When settings are null or encryption is off, finalFile remains the remuxed file or
            // the input file.
            boolean encryptStep = settings != null && settings.encrypt && finalFile.exists();
            if (encryptStep) {
                finalFile = encryptVideo(workingFile);
            }

            if (original != null && original.exists()) {
                original.delete();
            }

            // onSuccess runs inside the try, so an exception thrown by the callback is caught
            // below and leads to onFailure as well.
            if (callback != null) callback.onSuccess(finalFile);

            HashMap<String, String> properties = new HashMap<>();
            String event = "[ Video Post-Processing Complete ]";
            properties.put("site_of_error", "VideoPostProcessor::process()");
            properties.put("encrypted", String.valueOf(settings != null && settings.encrypt));
            properties.put("final_file_size", String.valueOf(finalFile.length()));

            EventLogger.logEvent(event, properties);
        } catch (Exception e) {
            ErrorReport log = new ErrorReport().withSite("VideoPostProcessor::process()");
            log.addDetail("reason", e.getMessage());
            log.send(2);

            if (callback != null) {
                callback.onFailure(e);
            }

        }
    }

    public static File encryptVideo(File videoFile) throws IOException, JSONException {
        VideoEncryptor encryptor = new VideoEncryptor(videoFile);
        encryptor.encrypt();

        // Both the source video and the encryptor's temporary directory are deleted once encrypt
        // returns.
        Util.deleteRecursive(videoFile); // original
        Util.deleteRecursive(encryptor.tempDirectory);

        HashMap<String, String> properties = new HashMap<>();
        String event = "[ Video Encryption Complete ]";
        properties.put("site_of_error", "VideoPostProcessor::processEncryption()");

        EventLogger.logEvent(event, properties);

        // Returns a File for video.zip in the source's folder without checking that it exists.
        return new File(videoFile.getParentFile(), "video.zip");
    }
}
