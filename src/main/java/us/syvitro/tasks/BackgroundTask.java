package us.syvitro.tasks;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * An AsyncTask whose work takes no arguments and returns one result.
 */
public abstract class BackgroundTask extends AsyncTask<Void, Void, Object> {

    public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    protected abstract Object doInBackground();

    @Override
    protected final Object doInBackground(Void... params) {
        return doInBackground();
    }
}
