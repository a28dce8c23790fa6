/*
 * Encrypts one video and packs it. encrypt makes the temp folder and draws a random 16-byte IV and
 * a new 256-bit AES key. It streams the video through a CBC cipher into video.enc. It then writes
 * metadata.json with the file name, algorithm, and Base64 key and IV, and zips both into video.zip
 * in the video's folder.
 */
package com.uxcam.internals;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts a video with a fresh AES key and packs the encrypted video and its key metadata into
 * video.zip beside the video. The parts are written to tempDirectory first.
 */
public final class VideoEncryptor {

    static final String ENCRYPTED_NAME = "video.enc";
    static final String METADATA_NAME = "metadata.json";

    private final File videoFile;
    public final File tempDirectory;

    public VideoEncryptor(File videoFile) {
        this.videoFile = videoFile;
        this.tempDirectory = new File(videoFile.getParentFile(), "encrypt_tmp");
    }

    public void encrypt() throws IOException, JSONException {
        // An existing folder is reused; a failed mkdirs stops before any file is written.
        if (!tempDirectory.isDirectory() && !tempDirectory.mkdirs()) {
            throw new IOException("Cannot create " + tempDirectory);
        }
        File encrypted = new File(tempDirectory, ENCRYPTED_NAME);
        File metadata = new File(tempDirectory, METADATA_NAME);
        // The IV is 16 bytes, AES's block size, as CBC requires, and a fresh one is drawn on every
        // call.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        SecretKey key;
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            key = generator.generateKey();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            try (InputStream in = new FileInputStream(videoFile);
                 OutputStream out = new CipherOutputStream(new FileOutputStream(encrypted), cipher)) {
                copy(in, out);
            }
        } catch (GeneralSecurityException e) {
            // Missing algorithms or rejected keys surface as IOException, so callers handle only
            // that and JSONException.
            throw new IOException("Video encryption failed", e);
        }
        // NO_WRAP keeps the Base64 key and IV free of line breaks inside the JSON strings.
        JSONObject meta = new JSONObject()
                .put("file", videoFile.getName())
                .put("algorithm", "AES/CBC/PKCS5Padding")
                .put("key", Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP))
                .put("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
        try (OutputStream out = new FileOutputStream(metadata)) {
            out.write(meta.toString().getBytes("UTF-8"));
        }
        // Entries use bare file names, so video.enc and metadata.json sit at the archive root in
        // that order.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(videoFile.getParentFile(), "video.zip")))) {
            for (File part : new File[]{encrypted, metadata}) {
                zip.putNextEntry(new ZipEntry(part.getName()));
                try (InputStream in = new FileInputStream(part)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies 8 KiB at a time until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }
}
