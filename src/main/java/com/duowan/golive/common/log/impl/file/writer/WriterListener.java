package com.duowan.golive.common.log.impl.file.writer;

/**
 * Declares no methods; implementing it requires nothing.
 */
public interface WriterListener {
}
