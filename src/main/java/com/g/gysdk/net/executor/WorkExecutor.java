/*
 * Shares one single-thread executor across the process, so every task passed to execute runs one
 * at a time, in submission order, on the same background thread.
 */
package com.g.gysdk.net.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkExecutor {
    private static final WorkExecutor instance = new WorkExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static WorkExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
