package com.ixvodex.media.setting.model;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one worker thread that runs the entities' Room reads and writes, in order. Room refuses
 * queries on the main thread, where most callers are.
 */
final class Db {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Runs the task on the worker and waits for its result. */
    static <T> T call(Callable<T> task) {
        try {
            return worker.submit(task).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /** Queues the task on the worker without waiting. */
    static void run(Runnable task) {
        worker.execute(task);
    }
}
