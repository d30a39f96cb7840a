/*
 * Reads a gzip-compressed tar stream block by block: readHeader pulls each 512-byte header,
 * entryName, entrySize and field decode it, and the entry's data is then copied out, handed on, or
 * skipped with skipFully together with the padding that rounds it to a whole block. extract writes
 * regular files and directories under a target directory and refuses any path that resolves
 * outside it; findEntry stops at the first regular file whose full name matches. Neither method
 * closes the caller's stream.
 */
package cn.brivovia.game9.lib.archive;

import cn.brivovia.game9.lib.io.LimitedInputStream;
import cn.brivovia.game9.lib.io.StreamCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

/**
 * 读取 tar.gz：全部解压到目录，或把指定条目的内容交给回调。只处理普通文件和目录条目。
 */
public class TarGzUtil {

    /**
     * Size of a tar header and of a data block; every entry's data is padded to a multiple of it.
     */
    private static final int BLOCK = 512;

    /** Unpacks every file and directory entry of the tar.gz stream under dir. */
    public static void extract(InputStream in, File dir) throws IOException {
        InputStream tar = new GZIPInputStream(in);
        // The trailing separator makes the prefix test exact: with root /data/app/, a sibling path
        // /data/app2/x does not match.
        String root = dir.getCanonicalPath() + File.separator;
        byte[] header = new byte[BLOCK];
        byte[] buffer = new byte[8192];
        while (readHeader(tar, header)) {
            String name = entryName(header);
            long size = entrySize(header);
            // Byte 156 is the typeflag: '5' is a directory, '0' or NUL a regular file; any other
            // type only has its data skipped.
            char type = (char) header[156];
            File target = new File(dir, name);
            // Canonical paths resolve .. and links, so a name such as ../x that leaves dir aborts
            // the whole extraction with an IOException.
            if (!(target.getCanonicalPath() + File.separator).startsWith(root)) {
                throw new IOException("Entry outside target dir: " + name);
            }
            if (type == '5') {
                target.mkdirs();
            } else if (type == '0' || type == 0) {
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    long left = size;
                    while (left > 0) {
                        // Reads no more than is left of the entry so the next header is not
                        // consumed; a 10000-byte entry is read as 8192 then 1808 bytes.
                        int n = tar.read(buffer, 0, (int) Math.min(buffer.length, left));
                        if (n < 0) {
                            throw new IOException("Truncated tar entry: " + name);
                        }
                        out.write(buffer, 0, n);
                        left -= n;
                    }
                } finally {
                    out.close();
                }
                // Only the padding is left after the copied data; skipping it leaves the stream at
                // the next header.
                skipFully(tar, padding(size));
                continue;
            }
            // Directories and other types still skip their declared data and padding, keeping the
            // stream on a block boundary.
            skipFully(tar, size + padding(size));
        }
    }

    /**
     * Finds the first file entry with the given name and hands its content to the callback
     * (onOpen, onStream, onComplete). Returns false when there is no such entry.
     */
    public static boolean findEntry(InputStream in, String entryName, StreamCallback callback) throws IOException {
        InputStream tar = new GZIPInputStream(in);
        byte[] header = new byte[BLOCK];
        while (readHeader(tar, header)) {
            String name = entryName(header);
            long size = entrySize(header);
            char type = (char) header[156];
            if ((type == '0' || type == 0) && entryName.equals(name)) {
                // The callback gets onOpen, then a LimitedInputStream capped at size bytes of the
                // tar stream, then onComplete, all before this method returns.
                callback.onOpen(name, 1, true);
                callback.onStream(new LimitedInputStream(tar, (int) size), (int) size);
                callback.onComplete();
                return true;
            }
            skipFully(tar, size + padding(size));
        }
        return false;
    }

    /** Reads the next header; false at the end of the archive (a zero block or end of stream). */
    private static boolean readHeader(InputStream in, byte[] header) throws IOException {
        // read may return fewer bytes than asked, so this loops until the block is full; a stream
        // ending mid-block counts as the end of the archive.
        int off = 0;
        while (off < BLOCK) {
            int n = in.read(header, off, BLOCK - off);
            if (n < 0) {
                return false;
            }
            off += n;
        }
        // A zero first byte means an empty name, which marks the all-zero end-of-archive block.
        return header[0] != 0;
    }

    /** The entry path, with the ustar prefix when there is one. */
    private static String entryName(byte[] header) {
        String name = field(header, 0, 100);
        // In ustar headers bytes 257 to 262 hold the magic and bytes 345 to 499 a prefix joined to
        // the name with a slash, allowing paths longer than 100 bytes.
        if ("ustar".equals(field(header, 257, 6).trim())) {
            String prefix = field(header, 345, 155);
            if (prefix.length() > 0) {
                name = prefix + "/" + name;
            }
        }
        return name;
    }

    private static long entrySize(byte[] header) {
        // The size is octal ASCII padded with NULs or spaces; a blank field counts as 0, and
        // 00000001750 gives 1000.
        String octal = field(header, 124, 12).trim();
        return octal.length() == 0 ? 0L : Long.parseLong(octal, 8);
    }

    private static String field(byte[] header, int offset, int length) {
        int end = offset;
        // A field ends at its first NUL or at its fixed length, whichever comes first.
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        try {
            return new String(header, offset, end - offset, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long padding(long size) {
        // Bytes needed to reach the next block boundary: a size of 1000 gives 24, a size of 1024
        // gives 0.
        return (BLOCK - size % BLOCK) % BLOCK;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        byte[] buffer = new byte[BLOCK];
        // Consumes exactly count bytes by reading them; a stream that ends first throws.
        while (count > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
            if (n < 0) {
                throw new IOException("Truncated tar stream");
            }
            count -= n;
        }
    }
}
