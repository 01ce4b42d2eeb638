/*
 * Collects log text in a StringBuilder and hands it in batches to a plain appending FileWriter.
 * Each write and each writer swap runs checkFlush, which moves the buffer out once it exceeds 4096
 * chars or once more than two seconds have passed since the last move. Its flush only writes the
 * buffer into the FileWriter and does not call the FileWriter's own flush.
 */
package com.duowan.golive.common.log.impl.file.writer;

import android.util.Log;

import com.duowan.golive.common.log.impl.file.InternalLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class SectionFileWriter extends AbstractFileWriter {

    private long lastFlushTime = -1;

    private long currentTime = 0;

    private StringBuilder buffer = new StringBuilder(5120);

    public SectionFileWriter(Writer writer) {
        super(writer);
    }

    public SectionFileWriter() {
        this(null);
    }

    @Override
    public void write(String text, long time) throws IOException {
        if (text == null) {
            return;
        } else {
            buffer.append(text);
        }

        // The check runs after each append; e.g. once 4,100 chars are buffered, the size rule
        // flushes at once whatever the time.
        checkFlush();
    }

    @Override
    public void setWriter(Writer writer) {
        super.setWriter(writer);
        try {
            checkFlush();
        } catch (IOException e) {
            Log.e(SectionFileWriter.class.getSimpleName(), " error ignore: " + e.getMessage());
        }
    }

    @Override
    public Writer createWriter(final File file) throws IOException {
        return new FileWriter(file, true);
    }

    // Flushes when the buffer grows past 4096 chars or two seconds have passed.
    private void checkFlush() throws IOException {
        if (!active) {
            flush();
            return;
        }

        if (buffer.length() > 4096) {
            lastFlushTime = System.currentTimeMillis();

            flush();
        } else {
            currentTime = System.currentTimeMillis();
            if (lastFlushTime == -1) {
                lastFlushTime = currentTime;
            }
            if ((currentTime - lastFlushTime) > 2000) {
                lastFlushTime = currentTime;

                flush();
            }
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // Text still in buffer is not written here; call flush first to keep it.
            super.close();
        } catch (IOException e) {
            throw e;
        } catch (IllegalStateException e) {
            InternalLog.log("E/:", SectionFileWriter.class.getSimpleName(), e, " close error");
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            // The time of -1 is passed only because the base write ignores it. The buffer is
            // cleared only after that write succeeds, so text that failed to write is kept for the
            // next try.
            super.write(buffer.toString(), -1L);
            buffer.setLength(0);
        } catch (IOException e) {
            throw e;
        }

    }

}
