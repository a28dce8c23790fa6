package com.uxcam.internals;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Reads the top-level box layout of an MP4 file. */
public final class VideoFormatUtil {

    /** One top-level box: its four-letter type, where it starts and its full size. */
    static final class Box {
        final String type;
        final long offset;
        final long size;

        Box(String type, long offset, long size) {
            this.type = type;
            this.offset = offset;
            this.size = size;
        }
    }

    private VideoFormatUtil() {
    }

    /**
     * An MP4 needs remuxing when its index (moov) comes after the media data (mdat): a player must
     * then read the whole file before it can start.
     */
    public static boolean needsRemux(File file) {
        try {
            Box moov = null;
            Box mdat = null;
            for (Box box : readTopLevelBoxes(file)) {
                if (moov == null && box.type.equals("moov")) moov = box;
                if (mdat == null && box.type.equals("mdat")) mdat = box;
            }
            return moov != null && mdat != null && moov.offset > mdat.offset;
        } catch (IOException e) {
            return false;
        }
    }

    static List<Box> readTopLevelBoxes(File file) throws IOException {
        List<Box> boxes = new ArrayList<>();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long length = in.length();
            long offset = 0;
            byte[] type = new byte[4];
            while (offset + 8 <= length) {
                in.seek(offset);
                long size = in.readInt() & 0xFFFFFFFFL;
                in.readFully(type);
                if (size == 1) size = in.readLong();
                else if (size == 0) size = length - offset;
                if (size < 8 || offset + size > length) throw new IOException("Malformed MP4 box at " + offset);
                boxes.add(new Box(new String(type, StandardCharsets.US_ASCII), offset, size));
                offset += size;
            }
        }
        return boxes;
    }
}
