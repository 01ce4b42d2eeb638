/*
 * Base writer that passes text, flush and close on to one replaceable java.io.Writer. Each of
 * these operations retries once after an IOException and lets a second failure propagate, and a
 * null writer makes them do nothing. setWriter closes the old writer before installing a new one.
 * Subclasses supply createWriter and may override flushAll, which does nothing here.
 */
package com.duowan.golive.common.log.impl.file.writer;

import com.duowan.golive.common.log.impl.file.InternalLog;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public abstract class AbstractFileWriter {

    protected Writer writer;

    /**
     * Subclasses read this flag to choose between flushing on a schedule and flushing on every
     * write.
     */
    protected volatile boolean active = true;

    public AbstractFileWriter(final Writer writer) {
        this.writer = writer;
    }

    public AbstractFileWriter() {
        this(null);
    }

    public void write(final String text, long time) throws IOException {
        if (text == null || writer == null) {
            return;
        }
        try {
            writer.write(text);
        } catch (IOException e) {
            writer.write(text);
        }
    }

    public void flush() throws IOException {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                writer.flush();
            }
        }
    }

    public void close() throws IOException {
        if (writer != null) {
            try {
                writer.flush();
                writer.close();
            } catch (IOException e) {
                writer.close();
            }
        }
    }

    public void setWriter(Writer writer) {
        // A null argument is ignored, so the current writer stays installed.
        if (writer != null) {
            if (this.writer != null) {
                try {
                    close();
                } catch (IOException e) {
                    InternalLog.log("E/:", AbstractFileWriter.class.getSimpleName(), e, " close error");
                }
            }
            this.writer = writer;
        }
    }

    public void flushAll(boolean needSync) throws IOException {

    }

    public abstract Writer createWriter(final File file) throws IOException;

}
