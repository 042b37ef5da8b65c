/*
 * Tests CrashUtils as the default uncaught exception handler: on a crash it is expected to write a
 * log file, show a toast and call System.exit(1). A SecurityManager that vetoes exit keeps the
 * test JVM running and records the status. Each crash is thrown on a new thread that is joined, so
 * the handler has finished before the asserts run. The first init writes under external storage;
 * the second writes to a given directory.
 */
package com.teltetra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashUtilsTest {
    /**
     * Captured when the test object is built, before init replaces it, so restore can put the
     * earlier handler back.
     */
    private final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();

    /** Keeps this JVM alive through the crash handler's System.exit, and records the exit. */
    static final class NoExit extends SecurityManager {
        volatile Integer status;

        /**
         * Records the status, then throws, so System.exit never ends the process; the throw only
         * leaves the crashing thread.
         */
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }

        /**
         * Every other permission is allowed, so installing this manager affects nothing but exit.
         */
        public void checkPermission(Permission permission) {
        }

        public void checkPermission(Permission permission, Object context) {
        }
    }

    @After
    public void restore() {
        System.setSecurityManager(null);
        Thread.setDefaultUncaughtExceptionHandler(platformHandler);
    }

    @Test
    public void anUncaughtExceptionIsLoggedToastedAndEndsTheProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NoExit noExit = new NoExit();
        System.setSecurityManager(noExit);

        // Marks external storage as mounted, since the one-argument init is expected to write into
        // a "crash" folder there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CrashUtils.getInstance().init(app);
        crash(new IllegalStateException("outer", new IllegalArgumentException("inner cause")));
        File[] logs = new File(Environment.getExternalStorageDirectory(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertEquals(Integer.valueOf(1), noExit.status);
        assertEquals("很抱歉，程序出现异常，即将退出", ShadowToast.getTextOfLatestToast());

        File dir = Files.createTempDirectory("crash").toFile();
        // The explicit directory ends with a separator, so log names are appended straight onto
        // it.
        CrashUtils.getInstance().init(app, dir.getPath() + File.separator);
        crash(new RuntimeException("second"));
        logs = dir.listFiles();
        assertEquals(1, logs.length);
        // The file name is expected as "crash-", six date and time fields split by dashes, a
        // trailing number and ".log".
        assertTrue(logs[0].getName(), logs[0].getName().matches("crash-\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d+\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // The log must hold the app's versionName, Build fields such as MODEL and the exception
        // line of the trace.
        assertTrue(log, log.contains("versionName=1.0\n"));
        assertTrue(log, log.contains("MODEL="));
        assertTrue(log, log.contains("java.lang.RuntimeException: second"));
    }

    /**
     * The exception leaves the new thread uncaught, so the default handler runs on that thread;
     * the 10 s join keeps the test from hanging if the handler never returns.
     */
    private void crash(Throwable error) throws InterruptedException {
        Thread thread = new Thread(() -> {
            // The cast is needed because a Runnable lambda cannot throw checked exceptions; every
            // error passed here is a RuntimeException.
            throw (RuntimeException) error;
        });
        thread.start();
        thread.join(10000);
    }
}
