/*
 * Supplies ViewPager pages, one per MediaItem, each a full-screen image loaded asynchronously
 * behind a placeholder. instantiateItem inflates a page, starts its load and adds the page to the
 * container, and destroyItem removes it again. isViewFromObject matches pages by identity, so the
 * key object is the page view itself.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramerel.collage.musically.grid.b.BitmapLoadTask;
import com.bramerel.collage.musically.grid.collage.ScreenUtils;

import frames.wildfile.photo.stickers.R;

import java.util.ArrayList;

/**
 * PagerAdapter for the fullscreen viewer. It uses an async task to set the image on an imageview.
 */
public class FullscreenPagerAdapter extends PagerAdapter {
    private ArrayList<MediaItem> items;
    private final Context context;
    private Bitmap placeholder;
    private int thumbnailSize;

    public FullscreenPagerAdapter(Context context, ArrayList<MediaItem> items) {
        this.context = context;
        this.items = items;
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        // Same decode size as the grid thumbnails, computed once from the screen.
        thumbnailSize = ScreenUtils.computeSize(context, 1, 1500f);
    }

    private void loadImage(long imageId, ImageView imageView, MediaItem item) {
        // Follows the same pattern as the grid thumbnails, but with the flag set to true. The page
        // position is passed as the image id.
        if (BitmapLoadTask.cancelPreviousLoad(imageId, imageView)) {
            BitmapLoadTask loadBitmapTask = new BitmapLoadTask(
                    context, imageView, item, true, thumbnailSize);
            final Resources res = context.getResources();
            final BitmapLoadTask.TaskDrawable asyncDrawable =
                    new BitmapLoadTask.TaskDrawable(res, placeholder, loadBitmapTask);
            imageView.setImageDrawable(asyncDrawable);
            loadBitmapTask.execute(new Long[]{imageId});
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View fullLayout = inflater.inflate(R.layout.layout_fullscreen, container, false);
        // A position outside the list still returns an inflated view, but no load starts and the
        // view is not added to the container.
        if (position < items.size()) {
            ImageView imageView = fullLayout.findViewById(R.id.imv_fullscreen_content);
            loadImage(position, imageView, items.get(position));
            container.addView(fullLayout);
        }
        return fullLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This cast requires the root of layout_fullscreen to be a RelativeLayout.
        RelativeLayout fullscreenLayout = (RelativeLayout) object;
        container.removeView(fullscreenLayout);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (RelativeLayout) object;
    }
}
