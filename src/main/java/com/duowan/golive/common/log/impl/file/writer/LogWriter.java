package com.duowan.golive.common.log.impl.file.writer;

public interface LogWriter {

    /**
     * Takes one chunk of already formatted log text.
     */
    void write(final String text);
}
