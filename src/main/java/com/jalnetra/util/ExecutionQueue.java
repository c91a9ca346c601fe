package com.jalnetra.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs its tasks one after another on a background thread of its own.
 */
public class ExecutionQueue {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ExecutionQueue");
            thread.setDaemon(true);
            return thread;
        }
    });

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
