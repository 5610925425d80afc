package us.syvitro.tasks;

import android.os.AsyncTask;

/**
 * Runs work off the main thread.
 */
public final class AsyncRunner {

    private AsyncRunner() {
    }

    public static void execute(Runnable task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }
}
