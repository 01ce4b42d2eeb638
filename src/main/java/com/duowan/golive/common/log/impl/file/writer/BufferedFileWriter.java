/*
 * Writes log text through a chain of a 4096-char in-memory buffer, an OutputStreamWriter and an
 * appending FileOutputStream whose flush also syncs the file descriptor to disk. write hands text
 * to the installed writer, then flushIfDue pushes the buffer out when more than two seconds have
 * passed since the last flush or the clock has gone back. createWriter builds that chain for a
 * file, and setWriter installs a writer after closing any previous one. When the writer is
 * inactive, every write flushes at once.
 */
package com.duowan.golive.common.log.impl.file.writer;

import android.util.Log;

import com.duowan.golive.common.log.impl.file.InternalLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class BufferedFileWriter extends AbstractFileWriter {
    /**
     * Time of the last flush; -1 means there has been none yet, so the first check only records
     * the current time.
     */
    private long lastFlushTime = -1;

    private volatile boolean pendingSync = false;

    private long currentTime = 0;

    public BufferedFileWriter(Writer writer) {
        super(writer);
    }

    public BufferedFileWriter() {
        this(null);
    }

    @Override
    public void write(String text, long time) throws IOException {
        if (text == null) {
            return;
        } else {
            super.write(text, time);
        }
        flushIfDue(time);
    }

    @Override
    public void setWriter(Writer writer) {
        super.setWriter(writer);
        try {
            // The flush clock is not reset by the swap, so if more than two seconds have passed
            // since the last flush, the new writer is flushed at once.
            flushIfDue(System.currentTimeMillis());
        } catch (IOException e) {
            Log.e(BufferedFileWriter.class.getSimpleName(), " error ignore: " + e.getMessage());
        }
    }

    @Override
    public Writer createWriter(final File file) throws IOException {
        SyncFileWriter writer = new SyncFileWriter(new FileOutputStream(file, true));
        try {
            return new BufferWriter(writer, 4 * 1024, null);
        } catch (Exception e) {
            writer.close();
            throw new IOException("createWrite error");
        }
    }

    // While active, flushes at most every two seconds (or when the clock moves back).
    private void flushIfDue(long time) throws IOException {
        if (!active) {
            flush();
            if (pendingSync) {
                flushAll(true);
                pendingSync = false;
            }
            return;
        }

        currentTime = time < 0 ? System.currentTimeMillis() : time;
        if (lastFlushTime == -1) {
            lastFlushTime = currentTime;
        }
        // E.g. with the last flush at 10,000 ms, a write at 11,500 does nothing and one at 12,001
        // flushes; a time below 10,000 also flushes because the clock moved back.
        if ((currentTime - lastFlushTime) > 2000 || (currentTime - lastFlushTime) < 0) {
            lastFlushTime = currentTime;
            flush();
        }
    }

    @Override
    public void flush() throws IOException {
        super.flush();
    }

    @Override
    public void flushAll(boolean needSync) throws IOException {
        if (needSync) {
            // The sync path drains the char buffer and forces the descriptor to disk; a writer of
            // any other type is left untouched here.
            if (writer instanceof BufferWriter) {
                ((BufferWriter) writer).syncToDisk();
            }
        } else {
            flush();
        }
    }

    /**
     * Writer over a file stream whose flush also calls sync on the descriptor, forcing the written
     * bytes out to the storage device.
     */
    public class SyncFileWriter extends OutputStreamWriter {

        private FileOutputStream stream;

        public SyncFileWriter(FileOutputStream out) throws IOException {
            super(out);
            stream = out;
        }

        @Override
        public void flush() throws IOException {
            super.flush();
            if (stream != null) {
                FileDescriptor fd = stream.getFD();
                if (fd != null) {
                    fd.sync();
                }
            }
        }

        public void syncToDisk() throws IOException {
            super.flush();
            if (stream != null) {
                FileDescriptor fd = stream.getFD();
                if (fd != null) {
                    fd.sync();
                }
            }
        }

        @Override
        public void close() throws IOException {
            try {
                super.close();
            } catch (IOException e) {
                throw e;
            } catch (IllegalStateException e) {
                InternalLog.log("E/:", "MyFileWriter", e, " close error");
            }
        }
    };

    /**
     * Fixed-size char buffer in front of a SyncFileWriter; text reaches the file only when the
     * buffer fills, or on flush, syncToDisk or close.
     */
    private static class BufferWriter extends Writer {
        private SyncFileWriter out;

        private char[] buffer;

        private int bufferSize;

        private int count;

        private static int defaultBufferSize = 4 * 1024;

        BufferWriter(SyncFileWriter out, int sz, Listener listener) {
            if (sz <= 0) {
                throw new IllegalArgumentException("Buffer size <= 0");
            }
            this.out = out;
            buffer = new char[sz];
            this.bufferSize = sz;
            count = 0;
        }

        public void syncToDisk() throws IOException {
            flushBuffer();
            out.syncToDisk();
        }

        void flushBuffer() throws IOException {
            if (count != 0) {
                out.write(buffer, 0, count);
                count = 0;
            }
        }

        @Override
        public void write(int oneChar) throws IOException {
            // The buffer is flushed before storing when it is full, so a char written when count
            // equals bufferSize lands at index 0.
            if (count >= bufferSize) {
                flushBuffer();
            }
            buffer[count++] = (char) oneChar;
        }

        private int min(int value1, int value2) {
            return (value1 < value2) ? value1 : value2;
        }

        @Override
        public void write(char[] buf, int offset, int length) throws IOException {

            if (offset < 0 || offset > buf.length || length < 0 || (offset + length) > buf.length
                    || (offset + length) < 0) {
                throw new IndexOutOfBoundsException();
            } else if (length == 0) {
                return;
            }
            // Writes at least as large as the buffer skip it after the pending chars are drained,
            // which keeps the output in order.
            if (length >= bufferSize) {
                flushBuffer();
                out.write(buf, offset, length);
                return;
            }

            int index = offset;
            int charsLeft = length;

            // The first chunk only fills the free space, and later chunks take up to a whole
            // buffer. E.g. with size 4096 and count 4000, writing 200 chars copies 96 and flushes,
            // then the other 104 start a new buffer.
            int chunk = min(bufferSize - count, charsLeft);
            int total_len = index + charsLeft;
            while (index < total_len) {

                System.arraycopy(buf, index, buffer, count, chunk);
                index += chunk;
                count += chunk;

                if (count >= buffer.length) {
                    flushBuffer();
                }

                charsLeft -= chunk;

                chunk = min(bufferSize, charsLeft);
            }
        }

        @Override
        public void write(String str, int offset, int length) throws IOException {

            // Writer.write(String) reaches here with offset 0 and the full length. Unlike the
            // char-array form there is no bounds check and no bypass, so a bad range fails inside
            // getChars and a zero length skips the loop.
            int index = offset;
            int charsLeft = length;
            int total_len = index + charsLeft;
            int chunk = min(bufferSize - count, charsLeft);
            while (index < total_len) {

                str.getChars(index, index + chunk, buffer, count);
                index += chunk;
                count += chunk;

                if (count >= buffer.length) {
                    flushBuffer();
                }

                charsLeft -= chunk;
                chunk = min(bufferSize, charsLeft);
            }
        }

        @Override
        public void flush() throws IOException {
            flushBuffer();
            out.flush();
        }

        @Override
        public void close() throws IOException {
            // out is cleared in finally, so a second close does nothing, and the stream is closed
            // even if draining fails.
            if (null != out) {
                try {
                    flushBuffer();
                } finally {
                    out.close();
                    out = null;
                    buffer = null;
                }
            }
        }

        interface Listener {
        }
    }

}
