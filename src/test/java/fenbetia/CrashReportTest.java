/*
 * First checks that app start installed a CustomFenbeTiaHandler as the default uncaught-exception
 * handler. Then it points SERVER_PATH_DEFAULT at the recorder path of the server started for the
 * test, and lets a thread with a new handler die from an exception. Finally it reads the single
 * report file found under crash-reports in the data folder.
 */
package fenbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.ixlano.dataspace.AppSession;

/** The crash report of a debuggable build: an uncaught exception reaches the recorder the setting names. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * SERVER_PATH_DEFAULT is static and the test overwrites it. Its old value is kept here and
     * restored after the test, so later tests see it unchanged.
     */
    private final String recorder = CustomFenbeTiaHandler.SERVER_PATH_DEFAULT;

    @After
    public void stopServer() {
        CustomFenbeTiaHandler.SERVER_PATH_DEFAULT = recorder;
        AppSession.stopServer();
    }

    @Test
    public void uncaughtExceptionArrivesAtTheRecorder() throws Exception {
        // the app's start installs the handler in a debuggable build
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomFenbeTiaHandler);

        // built as SspApp builds it, with the setting pointing at the recorder in stubs/
        String url = AppSession.startServer(data.getRoot());
        // The recorder path replaces the /mobile part of the URL that startServer returned.
        CustomFenbeTiaHandler.SERVER_PATH_DEFAULT = url.replace("/mobile", "/LogRecorder/submiterror.php");
        CustomFenbeTiaHandler handler = new CustomFenbeTiaHandler(null, CustomFenbeTiaHandler.SERVER_PATH_DEFAULT, "2");
        // The report must carry the version read here as appver 2.1.
        handler.setAppVersion(RuntimeEnvironment.getApplication());
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("list adapter lost");
        });
        crashing.setUncaughtExceptionHandler(handler);
        crashing.start();
        // Java runs an uncaught-exception handler on the dying thread before it terminates, so the
        // handler has finished once join returns.
        crashing.join();

        File[] reports = new File(data.getRoot(), "crash-reports").listFiles();
        // Exactly one file, so the report must have arrived exactly once.
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("appid: 2"));
        assertTrue(report.contains("appver: 2.1"));
        assertTrue(report.contains("java.lang.IllegalStateException: list adapter lost"));
    }
}
