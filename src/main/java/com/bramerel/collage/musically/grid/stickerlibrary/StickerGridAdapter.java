/*
 * Grid adapter that shows one sticker group at a time, with a badge on each cell whose item has a
 * selectedCount above 0. Images are decoded through BitmapLoadTask. While a task runs, the cell
 * holds an AsyncDrawable that wraps a placeholder bitmap and a weak link to the task, so a
 * recycled cell can find its in-flight load and either cancel it or keep it. A finished task sets
 * its bitmap only if the cell still points to that task.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.task.BackgroundTask;

import frames.wildfile.photo.stickers.R;

import java.lang.ref.WeakReference;

public class StickerGridAdapter extends BaseAdapter {

    StickerItem[] items;
    Context context;
    LayoutInflater inflater;
    GridView gridView;
    /**
     * A single holder field that each getView call overwrites.
     */
    GridViewHolder holder;
    /**
     * Placeholder shown while a cell's image is decoding.
     */
    Bitmap emptyBitmap;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    
    public StickerGridAdapter(Context ctxt, StickerItem[] items, GridView gridView) {
        inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        this.emptyBitmap = BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.empty_photo);
        this.context = ctxt;
        // Decodes at half width and height, a quarter of the pixels; for example, a 200x200
        // resource becomes 100x100.
        decodeOptions.inSampleSize = 2;
        this.items = items;
    }
    
    // Cancels a running load for another key; returns false if the same key is already loading.
    public static boolean shouldLoadImage(long targetIds, ImageView imageView) {
        boolean doTask = true;
        BitmapLoadTask task = getLoadingTask(imageView);
        if (task != null) {
            // loadedKey stays 0 until the task's background step starts, so a task that has not
            // started yet is always cancelled and replaced.
            long loadedIds = task.loadedKey;
            if (loadedIds == 0 || loadedIds != targetIds) {
                task.cancel(true);
            }
            else {
                doTask = false;
            }
        }
        return doTask;
    }
    
    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep a finished task alive.
         */
        private final WeakReference<BitmapLoadTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<BitmapLoadTask>(task);
        }

        public BitmapLoadTask getTask() {
            return taskRef.get();
        }
    }
    
    private static BitmapLoadTask getLoadingTask(ImageView imageView) {
        BitmapLoadTask task = null;
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable ad = (AsyncDrawable) drawable;
                task = ad.getTask();
            }
        }
        return task;
    }
    
    public StickerItem getSticker(int position) {
        return items[position];
    }
    
    /**
     * ids is the grid position passed from getView. Position 0 equals the unset key, so an
     * existing load for cell 0 is cancelled and restarted.
     */
    public void loadImage(long ids, ImageView imageView, int resId) {
        if (shouldLoadImage(ids, imageView)) {
            BitmapLoadTask bTask = new BitmapLoadTask(imageView, context.getResources(), resId);
            Drawable dawable = new AsyncDrawable(context.getResources(), 
                    emptyBitmap, bTask);
            imageView.setImageDrawable(dawable);
            // The key passed here becomes loadedKey inside doInBackground.
            bTask.execute(ids);
        }
    }
    
    class BitmapLoadTask extends BackgroundTask<Long, Void, Bitmap> {
        private int resId;
        private final WeakReference<ImageView> imageRef;
        private long loadedKey = 0;
        public BitmapLoadTask(ImageView imageView, Resources res, Integer resId) {
            imageRef = new WeakReference<ImageView>(imageView);
            this.resId = resId;
            this.resources = res;
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            loadedKey = params[0];
            Bitmap bitmap = BitmapFactory.decodeResource(
                    this.resources, resId, decodeOptions);
            return bitmap;
        }

        private Resources resources;

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task discards its bitmap.
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageRef != null && bitmap != null) {
                ImageView imageView = imageRef.get();
                BitmapLoadTask bitmapLoadTask = getLoadingTask(imageView);
                // Only the task still attached to the cell may set its image, so a recycled cell
                // that has moved on to another position keeps that position's result.
                if (this == bitmapLoadTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
    
    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return getSticker(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, matching the key used for image loads.
        return position;
    }
    
    /**
     * Callers must call notifyDataSetChanged afterwards for the grid to redraw.
     */
    public void setItems(StickerItem[] items) {
        this.items = items;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout's root parameters are not applied.
            convertView = inflater.inflate(R.layout.item_sticker_grid, null);
            holder = new GridViewHolder();
            holder.image = convertView.findViewById(R.id.imageView);
            holder.selectedBadge = convertView.findViewById(R.id.image_view_item_selected);
            convertView.setTag(holder);
        }
        else {
            holder = (GridViewHolder) convertView.getTag();
        }
        // Only items not marked loaded start a decode. Nothing here sets loaded, so each bind
        // requests one, and shouldLoadImage skips it when the same key is already loading.
        if (!items[position].loaded) {
            loadImage(position, holder.image, items[position].resId);
        }
        // The badge is set from selectedCount on every bind, because a recycled cell may still
        // carry another item's badge.
        if (items[position].selectedCount > 0) {
            if (holder.selectedBadge.getVisibility() == View.INVISIBLE) {
                holder.selectedBadge.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (holder.selectedBadge.getVisibility() == View.VISIBLE) {
                holder.selectedBadge.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
    
    static class GridViewHolder {
        ImageView image;
        ImageView selectedBadge;
    }

}
