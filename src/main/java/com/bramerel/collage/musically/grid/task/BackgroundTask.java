package com.bramerel.collage.musically.grid.task;

/**
 * The same background-task base as b.BackgroundTask, under the name the sticker grid uses.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends com.bramerel.collage.musically.grid.b.BackgroundTask<Params, Progress, Result> {
}
