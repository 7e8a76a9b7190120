/*
 * Bridges the editor and the sticker gallery. It finds or adds the gallery fragment by tag,
 * becomes its selection listener, and turns each picked StickerItem into a StickerView on the
 * sticker container. The gallery is hidden rather than removed, so it can be shown again with its
 * state. restoreStickers or showStickerFragment must run before callbacks arrive, since both set
 * the activity and container the callbacks use.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.canvas.DecorateView;

import frames.wildfile.photo.stickers.R;

/**
 * Opens the sticker gallery over the editor and puts the picked stickers on the sticker container.
 */
public class StickerController implements StickerGalleryFragment.SelectionListener {

    static final String FRAGMENT_TAG = "sticker_gallery_fragment";

    StickerGalleryFragment galleryFragment;
    FragmentActivity activity;
    FrameLayout container;

    /**
     * Adds the gallery into containerId, or shows it again, counting the stickers already on the
     * container toward its limit.
     */
    public void showStickerFragment(FragmentActivity activity, FrameLayout container, int containerId) {
        this.activity = activity;
        this.container = container;
        // Looking up by tag reuses a gallery that survived recreation instead of adding a second
        // one.
        galleryFragment = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (galleryFragment == null) {
            galleryFragment = new StickerGalleryFragment();
            galleryFragment.setSelectionListener(this);
            galleryFragment.setPreselectedCount(countStickers());
            activity.getSupportFragmentManager().beginTransaction().add(containerId, galleryFragment, FRAGMENT_TAG).commit();
        } else {
            // The listener is set again because a reused fragment may still point at an earlier
            // controller.
            galleryFragment.setSelectionListener(this);
            galleryFragment.setPreselectedCount(countStickers());
            activity.getSupportFragmentManager().beginTransaction().show(galleryFragment).commit();
        }
    }

    int countStickers() {
        int count = 0;
        // Only StickerView children count; other views in the container are ignored.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof StickerView) {
                count++;
            }
        }
        return count;
    }

    /**
     * One StickerView per item, a third of the container wide and centred on the photo area; then
     * the gallery hides.
     */
    @Override
    public void onSelectionChanged(StickerItem[] items) {
        PointF center = DecorateView.getCenter(container);
        // Before layout the width is 0, so twice the centre x is used instead.
        float width = container.getWidth() > 0 ? container.getWidth() : center.x * 2;
        for (StickerItem item : items) {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), item.resId);
            // A resource that fails to decode is skipped.
            if (bitmap != null) {
                // The start position puts the bitmap's middle on the centre: a 600 pixel wide
                // bitmap starts 300 pixels left of it.
                StickerData data = new StickerData(center.x - bitmap.getWidth() / 2f,
                        center.y - bitmap.getHeight() / 2f);
                // A container 900 wide and a bitmap 600 wide give 900 / 3 / 600 = 0.5; scaling
                // about the centre keeps the sticker centred.
                float scale = width / 3 / bitmap.getWidth();
                data.getCanvasMatrix().setScale(scale, scale, center.x, center.y);
                container.addView(new StickerView(activity, bitmap, data));
            }
        }
        activity.getSupportFragmentManager().beginTransaction().hide(galleryFragment).commit();
    }

    /**
     * The gallery has dropped its picks: its badges and header show that.
     */
    @Override
    public void onSelectionCleared() {
        galleryFragment.gridAdapter.notifyDataSetChanged();
        galleryFragment.gridView.invalidateViews();
        // The header joins preselectedCount with the string resource formatted with limit.
        galleryFragment.header.setText(galleryFragment.preselectedCount + String.format(
                galleryFragment.getString(R.string.sticker_items_selected), galleryFragment.limit));
    }

    /**
     * Hides a showing gallery; false when none shows.
     */
    public boolean onBackPressed() {
        // isVisible is false once the gallery is hidden, so a second back press passes through.
        if (galleryFragment != null && galleryFragment.isVisible()) {
            activity.getSupportFragmentManager().beginTransaction().hide(galleryFragment).commit();
            return true;
        }
        return false;
    }

    /**
     * Rebinds a gallery the fragment manager still holds after recreation.
     */
    public void restoreStickers(FragmentActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        galleryFragment = (StickerGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // Nothing is added here; without a saved gallery, the next showStickerFragment creates
        // one.
        if (galleryFragment != null) {
            galleryFragment.setSelectionListener(this);
        }
    }
}
