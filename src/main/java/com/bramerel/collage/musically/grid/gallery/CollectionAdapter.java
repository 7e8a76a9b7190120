/*
 * Shows saved collage images as a grid of thumbnails, each with share and delete buttons, and
 * forwards taps to an OnItemActionListener. Binding starts an asynchronous BitmapLoadTask for each
 * thumbnail, which is shown behind a placeholder drawable until the bitmap arrives. The
 * constructor keeps a reference to the caller's list, so removeItem changes that list too. After
 * removing an item, the caller must notify the adapter itself.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.b.BitmapLoadTask;
import com.bramerel.collage.musically.grid.collage.ScreenUtils;

import frames.wildfile.photo.stickers.R;

import java.util.List;

/**
 * Displays the collage images in a grid
 */
public class CollectionAdapter extends RecyclerView.Adapter {
    private List<MediaItem> items;
    private OnItemActionListener listener;
    private Context context;
    private int thumbnailSize;
    /**
     * Decoded once in the constructor and shared by every thumbnail's placeholder drawable.
     */
    private final Bitmap placeholder;

    public CollectionAdapter(Context context, List<MediaItem> items) {
        this.items = items;
        this.context = context;
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        // Target decode size for the thumbnails, computed once from the screen by ScreenUtils.
        thumbnailSize = ScreenUtils.computeSize(context, 1, 1500f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }

    public void loadThumbnail(long imageId, ImageView imageView, MediaItem item) {
        // A new task starts only when cancelPreviousLoad returns true; otherwise the view is left
        // as it is. The TaskDrawable wraps the placeholder together with the task and is set on
        // the view before execute, so the placeholder shows while the load runs.
        if (BitmapLoadTask.cancelPreviousLoad(imageId, imageView)) {
            // The false flag here differs from the fullscreen pager, which passes true to the same
            // task.
            BitmapLoadTask task = new BitmapLoadTask(context, imageView, item, false, thumbnailSize);
            final Resources res = context.getResources();
            final BitmapLoadTask.TaskDrawable asyncDrawable =
                    new BitmapLoadTask.TaskDrawable(res, placeholder, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(new Long[]{imageId});
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CollectionViewHolder) holder, position);
    }

    public void bindViewHolder(CollectionViewHolder holder, int position) {
        // The adapter position is passed as the image id, so the id that cancelPreviousLoad
        // receives is the row index, not a media id.
        loadThumbnail(position, holder.thumbnail, items.get(position));
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public CollectionViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);
        return new CollectionViewHolder(view);
    }

    public void removeItem(int position) {
        // Only the list changes, and no notify is sent here.
        items.remove(position);
    }

    public interface OnItemActionListener {
        void onItemClick(View view, int position);

        void onItemDelete(View view, int position, String path);

        void onItemShare(View view, int position, String path);
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageButton shareButton;
        ImageButton deleteButton;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            // Click on collage thumbnail
            thumbnail = itemView.findViewById(R.id.item_collection_thumbnail);
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            // Button share collage
            shareButton = itemView.findViewById(R.id.imb_collection_share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // getAdapterPosition can return -1, or point past a list that has shrunk
                        // after a removal. The index is therefore checked before the item's path
                        // is read.
                        if (position >= 0 && position < items.size()) {
                            MediaItem item = items.get(position);
                            listener.onItemShare(v, getAdapterPosition(), item.getPath());
                        }
                    }
                }
            });
            // Button delete collage
            deleteButton = itemView.findViewById(R.id.imb_collection_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position >= 0 && position < items.size()) {
                            MediaItem item = items.get(position);
                            listener.onItemDelete(v, getAdapterPosition(), item.getPath());
                        }
                    }
                }
            });
        }
    }
}
