/*
 * Tests LogFacade's file logging with a Recorder registered as EventReporter's callback, which
 * collects error codes, pack paths and rotated file paths. Each test first inits BasicConfig and
 * LogManager with "main", and clears the callback afterwards. The tests cover a line reaching the
 * current file and a report packing it, calls dropped before init or below the level, the two
 * writers appending, rotation past the size limit, and an error code when the log directory is
 * empty.
 */
package com.duowan.golive.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.log.impl.file.writer.BufferedFileWriter;
import com.duowan.golive.common.log.impl.file.writer.SectionFileWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logs to files, rotation, flush, paths and packing for feedback. */
@RunWith(RobolectricTestRunner.class)
public class LogFacadeTest {
    private final Recorder recorder = new Recorder();

    /**
     * onErrorMessage is synchronized and the rotation test reads packs inside
     * synchronized(recorder), so a pack delivered from another thread is seen.
     */
    static class Recorder implements LogErrorCallback {
        final List<Integer> codes = new ArrayList<>();
        final List<String> packs = new ArrayList<>();
        final List<String> written = new ArrayList<>();

        @Override public void onErrorCode(int errorCode) { codes.add(errorCode); }
        @Override public synchronized void onErrorMessage(String path) { packs.add(path); }
        @Override public void onLogWritten(String path) { written.add(path); }
    }

    @Before
    public void start() {
        BasicConfig.getInstance().init(RuntimeEnvironment.getApplication());
        LogManager.getInstance().initialize("main");
        EventReporter.getInstance().setCallback(recorder);
    }

    @After
    public void stop() {
        EventReporter.getInstance().setCallback(null);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void lineLandsInLogFileAndFeedbackGetsItPacked() throws Exception {
        LogFacade.info("Feedback", "submitted %s", "form-1");
        // One report is expected to hand the callback exactly one pack path.
        EventReporter.getInstance().report(1700000000L, 3, 0L);

        String logFile = LogFacade.getLogPaths().currentFile;
        // The current log file sits directly in the cache directory that BasicConfig was given.
        assertEquals(BasicConfig.getInstance().getCacheDir().getPath(), new File(logFile).getParent());
        assertTrue(read(logFile).contains(" I Feedback: submitted form-1\n"));
        assertEquals(1, recorder.packs.size());
        String entries = "";
        // Reads every entry of the pack and joins their text, so the line is found whichever entry
        // holds it.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(recorder.packs.get(0)))) {
            while (zip.getNextEntry() != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                zip.transferTo(out);
                entries += out.toString("UTF-8");
            }
        }
        assertTrue(entries.contains("submitted form-1"));
    }

    @Test
    public void callsBeforeInitAndBelowTheLevelAreDropped() throws Exception {
        // Clearing the private static logger by reflection puts LogFacade back into its state
        // before init without starting a new process.
        Field logger = LogFacade.class.getDeclaredField("logger");
        logger.setAccessible(true);
        logger.set(null, null);
        // Logged while logger is null; it must be dropped, not held back until init.
        LogFacade.info("Early", "before init");
        LogManager.getInstance().initialize("main");
        LogFacade.verbose("Late", "below the release level");
        LogFacade.info("Late", "after init");
        // Forces buffered lines to disk before the file is read.
        LogFacade.flush();

        String text = read(LogFacade.getLogPaths().currentFile);
        assertTrue(text.contains("after init"));
        assertFalse(text.contains("before init"));
        assertFalse(text.contains("below the release level"));
    }

    @Test
    public void writersAppendToTheFileAndSyncWhatTheyHold() throws Exception {
        File file = new File(LogFacade.getLogDir(), "writers.txt");
        Files.write(file.toPath(), "old\n".getBytes(StandardCharsets.UTF_8));
        // The file already holds "old\n"; the expected text shows that both writers append to it
        // instead of truncating it.
        SectionFileWriter section = new SectionFileWriter();
        section.setWriter(section.createWriter(file));
        section.write("section\n", -1L);
        section.flush();
        section.close();
        BufferedFileWriter buffered = new BufferedFileWriter();
        buffered.setWriter(buffered.createWriter(file));
        buffered.write("buffered\n", System.currentTimeMillis());
        buffered.flushAll(true);
        // The buffered line must be on disk after flushAll(true), with nothing left held in
        // memory.
        assertEquals("old\nsection\nbuffered\n", read(file.getPath()));
    }

    @Test
    public void passingTheSizeLimitMovesToANewFileAndPacksTheOldOne() throws Exception {
        String first = LogFacade.getLogPaths().currentFile;
        // Lines of 14 KiB (14,336 chars); about 293 of them pass 4 MiB (4,194,304 bytes). The loop
        // stops at a rotation or at 4,200,000 bytes, just over that limit.
        char[] chunk = new char[14 * 1024];
        Arrays.fill(chunk, 'x');
        String big = new String(chunk);
        // The minute the big lines started in: epoch milliseconds divided by 60,000, with integer
        // division.
        long opened = System.currentTimeMillis() / 60_000;
        while (first.equals(LogFacade.getLogPaths().currentFile) && new File(first).length() < 4_200_000) {
            LogFacade.info("Big", big);
        }
        // Files are named by the minute: the next file comes once a new minute has begun.
        if (System.currentTimeMillis() / 60_000 == opened) {
            // Sleeps to 100 ms past the next minute boundary; for example, at 45,000 ms into a
            // minute it sleeps 15,100 ms.
            Thread.sleep(60_000 - System.currentTimeMillis() % 60_000 + 100);
        }
        // Up to 1000 small lines give the logger writes on which to see the size and switch files.
        for (int i = 0; i < 1000 && first.equals(LogFacade.getLogPaths().currentFile); i++) {
            LogFacade.info("Small", "tick");
        }

        String second = LogFacade.getLogPaths().currentFile;
        assertNotEquals(first, second);
        assertTrue(new File(first).length() >= 4 * 1024 * 1024);
        // onLogWritten must report the rotated file exactly once and nothing else.
        assertEquals(Arrays.asList(first), recorder.written);
        // The old file is packed for the sinks; the registered callback gets no pack it did not ask for.
        File pack = new File(first.substring(0, first.length() - 4) + ".zip");
        for (int i = 0; i < 100 && !pack.isFile(); i++) {
            Thread.sleep(100);
        }
        // A further pause before opening, so the pack is complete when it is read.
        Thread.sleep(300);
        try (ZipFile zip = new ZipFile(pack)) {
            assertTrue(zip.size() > 0);
        }
        synchronized (recorder) {
            assertTrue(recorder.packs.isEmpty());
        }
    }

    @Test
    public void reportsAnErrorCodeWhenThereIsNothingToPack() throws Exception {
        File dir = new File(LogFacade.getLogDir());
        // Removes every file and then the directory, so nothing is left to pack.
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
        EventReporter.getInstance().report(1700000000L, 3, 0L);

        // Exactly one error code, -8, and no pack path; the report must also leave the directory
        // uncreated.
        assertEquals(Arrays.asList(-8), recorder.codes);
        assertTrue(recorder.packs.isEmpty());
        assertFalse(dir.exists());
    }
}
