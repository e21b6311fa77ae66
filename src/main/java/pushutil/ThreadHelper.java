/*
 * Tasks share one daemon thread named push-worker and run in submission order; the daemon flag
 * keeps that thread from holding the JVM open.
 */
package pushutil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs push work off the main thread, one task after another.
 */
public class ThreadHelper {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "push-worker");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadHelper() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
