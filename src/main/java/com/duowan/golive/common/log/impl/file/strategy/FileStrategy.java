/*
 * Contract for choosing log files: configure sets the directory, name and tag, getFile returns the
 * current file, and getFreshFile returns a newly resolved one.
 */
package com.duowan.golive.common.log.impl.file.strategy;

import java.io.File;

public interface FileStrategy {
public File getFreshFile();


public File getFile();


void configure(final String logDir, final String logName,final String tag);
}
