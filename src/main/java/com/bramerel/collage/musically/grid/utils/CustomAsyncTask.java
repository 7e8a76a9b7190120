package com.bramerel.collage.musically.grid.utils;

/**
 * The same background-task base as b.BackgroundTask, under the name the editor uses.
 */
public abstract class CustomAsyncTask<Params, Progress, Result> extends com.bramerel.collage.musically.grid.b.BackgroundTask<Params, Progress, Result> {
}
