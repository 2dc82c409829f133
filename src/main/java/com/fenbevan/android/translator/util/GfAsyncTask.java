/*
 * Runs each Runnable on one shared cached pool, which reuses idle threads and makes new ones when
 * all are busy, with no limit and no order between tasks.
 */
package com.fenbevan.android.translator.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the UI thread.
 */
public class GfAsyncTask {
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GfAsyncTask");
            // Daemon threads don't keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
