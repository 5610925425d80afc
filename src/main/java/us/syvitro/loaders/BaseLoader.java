package us.syvitro.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/** Base of the app's loaders: each load runs afresh when the loader starts. */
public abstract class BaseLoader<T> extends AsyncTaskLoader<T> {

    protected BaseLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
