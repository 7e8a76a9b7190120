package com.bramerel.collage.musically.grid.b;

import android.os.AsyncTask;

/**
 * Base of the app's background loads; the work is handed on to AsyncTask.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
