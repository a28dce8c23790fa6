/*
 * Moves an MP4's moov box in front of its first mdat box. remux reads the top-level layout through
 * VideoFormatUtil and loads moov into memory. It adds moov's size to every chunk offset in its
 * stco and co64 tables. It then writes the boxes before the first mdat, the patched moov, and the
 * rest except the old moov. The offsets grow by exactly moov's size because that is how far the
 * media data moves.
 */
package com.uxcam.internals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Rewrites an MP4 with its index (moov) ahead of the media data, shifting the chunk offsets. */
public final class Remuxer {

    private Remuxer() {
    }

    /** Returns dst once written, or null when there is no destination or no index to move. */
    public static File remux(File src, File dst) throws IOException {
        if (dst == null) return null;
        List<VideoFormatUtil.Box> boxes = VideoFormatUtil.readTopLevelBoxes(src);
        VideoFormatUtil.Box moov = null;
        int firstMdat = -1;
        for (int i = 0; i < boxes.size(); i++) {
            VideoFormatUtil.Box box = boxes.get(i);
            if (moov == null && box.type.equals("moov")) moov = box;
            if (firstMdat < 0 && box.type.equals("mdat")) firstMdat = i;
        }
        // Without both boxes nothing is written and null is returned; a moov larger than
        // Integer.MAX_VALUE bytes cannot fit in one ByteBuffer.
        if (moov == null || firstMdat < 0 || moov.size > Integer.MAX_VALUE) return null;

        try (RandomAccessFile in = new RandomAccessFile(src, "r");
             FileChannel out = new FileOutputStream(dst).getChannel()) {
            ByteBuffer index = ByteBuffer.allocate((int) moov.size);
            // The whole box, header included, is read into the buffer, so buffer positions count
            // from the box start.
            in.getChannel().read(index, moov.offset);
            // Everything from the first mdat on moves back by the size of the index.
            shiftChunkOffsets(index, 0, index.capacity(), moov.size);
            for (int i = 0; i < firstMdat; i++) copy(in, out, boxes.get(i));
            index.rewind();
            out.write(index);
            for (int i = firstMdat; i < boxes.size(); i++) {
                if (boxes.get(i) != moov) copy(in, out, boxes.get(i));
            }
        }
        return dst;
    }

    private static void copy(RandomAccessFile in, FileChannel out, VideoFormatUtil.Box box) throws IOException {
        long done = 0;
        while (done < box.size) {
            // transferTo may move fewer bytes than asked, so copying resumes from the running
            // total until the box's full size is written.
            done += in.getChannel().transferTo(box.offset + done, box.size - done, out);
        }
    }

    /** Walks the boxes in [start, end) and adds delta to every stco/co64 entry below them. */
    private static void shiftChunkOffsets(ByteBuffer buf, int start, int end, long delta) throws IOException {
        int pos = start;
        // A header holds a 32-bit unsigned size and a four-letter type. Size 1 means a 64-bit size
        // follows and the header is 16 bytes. Size 0 means the box runs to the end.
        while (pos + 8 <= end) {
            long size = buf.getInt(pos) & 0xFFFFFFFFL;
            String type = new String(new byte[]{buf.get(pos + 4), buf.get(pos + 5), buf.get(pos + 6), buf.get(pos + 7)},
                    StandardCharsets.US_ASCII);
            int header = 8;
            if (size == 1) {
                size = buf.getLong(pos + 8);
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || pos + size > end) throw new IOException("Malformed box " + type);
            int boxEnd = (int) (pos + size);
            switch (type) {
                // Only these containers are descended into, on the path from moov to the sample
                // tables; other boxes are skipped whole.
                case "moov": case "trak": case "mdia": case "minf": case "stbl":
                    shiftChunkOffsets(buf, pos + header, boxEnd, delta);
                    break;
                case "stco": case "co64": {
                    boolean wide = type.equals("co64");
                    // After the header come 4 bytes of version and flags, then the entry count, so
                    // entries start 8 bytes further on; e.g. delta 1000 turns an stco entry of 48
                    // into 1048.
                    int count = buf.getInt(pos + header + 4);
                    int entry = pos + header + 8;
                    for (int i = 0; i < count; i++, entry += wide ? 8 : 4) {
                        if (wide) {
                            buf.putLong(entry, buf.getLong(entry) + delta);
                        } else {
                            long shifted = (buf.getInt(entry) & 0xFFFFFFFFL) + delta;
                            // A 32-bit table cannot hold an offset past 4 GiB, so the remux stops
                            // with an exception rather than truncate.
                            if (shifted > 0xFFFFFFFFL) throw new IOException("Chunk offset overflows stco");
                            buf.putInt(entry, (int) shifted);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            pos = boxEnd;
        }
    }
}
