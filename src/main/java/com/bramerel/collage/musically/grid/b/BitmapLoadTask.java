/*
 * Loads a media item's bitmap in doInBackground and shows it in an ImageView only if that view
 * still belongs to this task. A TaskDrawable placed on the view links the view to its task.
 * cancelPreviousLoad reads that link to decide whether a new load is needed. onPostExecute
 * compares the view's current task with itself before setting the image. The view and the task are
 * held through weak references, so neither keeps the other alive.
 */
package com.bramerel.collage.musically.grid.b;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramerel.collage.musically.grid.gallery.MediaItem;

import frames.wildfile.photo.stickers.R;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends BackgroundTask<Long, Void, android.graphics.Bitmap> {
  private MediaItem source;
  private boolean useSize;
  private int size;
  /**
   * Stays zero until doInBackground stores the first parameter; cancelPreviousLoad treats zero as
   * unknown, so a task that has not started yet is always cancelled.
   */
  private long taskId = 0;
  private Context context;

  private final WeakReference<ImageView> imageViewRef;

  public BitmapLoadTask(Context context, ImageView imageView, MediaItem mediaItem, boolean specifySize, int imageSize) {
    //Use a weak reference to allow the image view to be garbage collected
    imageViewRef = new WeakReference<ImageView>(imageView);
    this.source = mediaItem;
    this.useSize = specifySize;
    this.context = context;
    this.size = imageSize;
  }

  /**
   * Drawable set on the ImageView that lets getLoadTask find the task from the view; the task is
   * held weakly, so once it is collected the view reports no task.
   */
  public static class TaskDrawable extends BitmapDrawable {
    private final WeakReference<BitmapLoadTask> taskRef;

    public TaskDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
      super(res, bitmap);
      taskRef = new WeakReference<>(task);
    }

    public BitmapLoadTask getTask() {
      return taskRef.get();
    }
  }

  /**
   * Returns null when the view is null, when its drawable is not a TaskDrawable, or when the task
   * behind it has already been collected.
   */
  private static BitmapLoadTask getLoadTask(ImageView imageView) {
    if (imageView != null) {
      Drawable drawable = imageView.getDrawable();
      if (drawable instanceof TaskDrawable) {
        TaskDrawable imgDrawable = (TaskDrawable) drawable;
        return imgDrawable.getTask();
      }
    }
    return null;
  }

  /**
   * Returns true when the caller should start a new load. Example: the view's task has taskId 42
   * and id is 42, so it returns false and keeps that load running; with id 7 the old task is
   * cancelled and true is returned; with no task on the view the result is true.
   */
  public static boolean cancelPreviousLoad(long id, ImageView imageView) {
    BitmapLoadTask loadTask = getLoadTask(imageView);
    boolean cancel = true;
    if (loadTask != null) {
      if (loadTask.taskId != 0 && loadTask.taskId == id) {
        cancel = false;
      } else {
        loadTask.cancel(true);
      }
    }
    return cancel;
  }

  @Override
  protected Bitmap doInBackground(Long... params) {
    // The id is recorded only here, so cancelPreviousLoad can match it only after the background
    // work has begun.
    this.taskId = params[0];
    Bitmap result = null;
    // Any exception, and OutOfMemoryError, leaves result null, and onPostExecute then shows the
    // load-failure toast.
    try {
      // The sized load is used only when a size was requested and the item has a source; otherwise
      // the full bitmap is fetched.
      if (useSize && source.getSource() != null) {
        result = source.getBitmap(size);
      } else {
        result = source.getBitmap();
      }
    } catch (OutOfMemoryError ignored) {
    } catch (Exception ex) {
    }
    return result;
  }
  @Override
  protected void onPostExecute(Bitmap result) {

    //If the result bitmap is null, display toast.
    if(result == null) {
      // This check runs before the cancellation check, so a cancelled task whose load also
      // returned null still shows the toast.
      Toast.makeText(context, context.getString(R.string.exception_load_bitmap), Toast.LENGTH_SHORT).show();
    }

    //If the task has been canceled, don't bother loading the result
    if(isCancelled()) {
      result = null;
    }

    // The image is set only if the view still exists and its drawable still names this task; if a
    // newer load has replaced the drawable, this result is dropped.
    if (imageViewRef != null && result != null && !result.isRecycled()) {
      final ImageView imageView = imageViewRef.get();
      final BitmapLoadTask loadTask = BitmapLoadTask.getLoadTask(imageView);
      if (this == loadTask && imageView != null) {
        imageView.setImageBitmap(result);
      }
    }
  }

}
