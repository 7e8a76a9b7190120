/*
 * Shows the collages saved under the app's directory as a two-column grid, and lets the user open
 * one fullscreen, share it or remove it. Each onResume queries the media store again and groups
 * the rows by bucket into ImageFolder objects. It then rebuilds the CollectionAdapter over the
 * first folder's items and restores the previous scroll state. Item taps come back through
 * ItemActionHandler. Back presses, from the header button or the activity, go to handleBackPress,
 * which closes an open fullscreen viewer or else notifies the OnBackListener. onCreateView must
 * run before onResume, since onResume uses the layout manager and recycler view it creates.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.bramerel.collage.musically.grid.b.AdsUtils;
import com.bramerel.collage.musically.grid.collage.CollageNavigator;

import frames.wildfile.photo.stickers.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays the collage images in a grid.
 */
public class CollectionFragment extends Fragment {
    private static final String TAG = CollectionFragment.class.getSimpleName();
    /**
     * One shared instance; it acts only when the clicked view is the header back button.
     */
    View.OnClickListener backClickListener = new BackClickListener();
    View backButton;
    private AlertDialog dialog;
    Activity activity;
    CollectionAdapter adapter;
    private AdView adView;
    OnBackListener listener;
    List<ImageFolder> folders;
    /**
     * Layout manager state saved in onResume before the data is reloaded, and read back by
     * RestoreScrollTask.
     */
    Parcelable layoutState;
    /**
     * Built once in onCreateView with the message and the cancel button. Each delete request sets
     * a new positive button on it before the dialog is created.
     */
    private AlertDialog.Builder dialogBuilder;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;

    // Removes the file's entry from the media store
    private void deleteFromMediaStore(final ContentResolver resolver, final File file) {
        String canonicalPath;
        try {
            // If getCanonicalPath throws, the absolute path is used instead. The retry below then
            // does nothing, because both paths are equal.
            canonicalPath = file.getCanonicalPath();
        } catch (final IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // Zero deleted rows means no DATA value matched the canonical path. A second delete with
        // the absolute path is made only when that path is a different string, so an entry stored
        // under either form is removed.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    private void setupAdapter() {
        // After loadFolders, the list ends with an aggregate entry. Index 0 is therefore the
        // bucket of the most recently modified image when rows exist, or the empty aggregate when
        // none do.
        if (folders.size() <= 0) {
            adapter = new CollectionAdapter(getActivity(), new ArrayList<MediaItem>());
        } else {
            adapter = new CollectionAdapter(getActivity(), folders.get(0).items);
        }
        adapter.setListener(new ItemActionHandler());
        recyclerView.setAdapter(adapter);
    }

    // Load all folders in the device
    private boolean loadFolders() {
        folders = new ArrayList<>();
        List bucketList = new ArrayList();
        ContentResolver cr = activity.getContentResolver();
        String[] FIELD = new String[]{
                /*0*/MediaStore.Images.Media._ID,
                /*1*/MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                /*2*/MediaStore.Images.Media.BUCKET_ID,
                /*3*/MediaStore.Images.Media._ID,
                /*4*/MediaStore.Images.Media.ORIENTATION,
                /*5*/MediaStore.Images.Media.DATA
        };
        // Only images whose DATA path contains the app's directory string are selected, newest
        // first by DATE_MODIFIED.
        String selectionMode = MediaStore.Images.Media.DATA + " like ? ";
        String DIRECTORY = "%" + getString(R.string.directory) + "%";
        String[] selectionArgs = new String[]{DIRECTORY};
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FIELD, selectionMode, selectionArgs, sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            int bucketDisplayNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int mediaItemIdColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            do {
                ImageFolder imageFolder = new ImageFolder();
                imageFolder.bucketId = cursor.getInt(bucketIdColumn);
                // bucketList and folders gain one entry each for every new bucket, so the index
                // found in bucketList is that folder's index. Example: rows in buckets A, B, A
                // make folders [A, B], and the third row is appended to A at index 0.
                if (bucketList.contains(imageFolder.bucketId)) {
                    imageFolder = folders.get(bucketList.indexOf(imageFolder.bucketId));
                    imageFolder.mediaIds.add(cursor.getLong(mediaItemIdColumn));
                    imageFolder.orientations.add(cursor.getInt(orientationColumn));
                    imageFolder.paths.add(cursor.getString(pathColumn));
                } else {
                    String bucket = cursor.getString(bucketDisplayNameColumn);
                    bucketList.add(imageFolder.bucketId);
                    imageFolder.name = bucket;
                    // Given the newest-first order, the first row seen for a bucket is its newest
                    // image, and it becomes the cover.
                    imageFolder.coverId = cursor.getLong(mediaItemIdColumn);
                    imageFolder.mediaIds.add(imageFolder.coverId);
                    folders.add(imageFolder);
                    imageFolder.orientations.add(cursor.getInt(orientationColumn));
                    imageFolder.paths.add(cursor.getString(pathColumn));
                }
            } while (cursor.moveToNext());
            List<MediaItem> allFolderItems = new ArrayList<>();
            for (int i = 0; i < folders.size(); i++) {
                // Each summary item uses the bucket's name, image count, cover id and the
                // orientation of its first row.
                allFolderItems.add(new MediaItem(activity, folders.get(i).name, folders.get(i).mediaIds.size(),
                        true, folders.get(i).coverId, folders.get(i).orientations.get(0)));
            }
            // An extra folder is appended whose items hold one summary MediaItem per bucket. The
            // loop below stops before it, so only the real buckets get their image lists from
            // getFolderItems.
            folders.add(new ImageFolder());
            folders.get(folders.size() - 1).items = allFolderItems;
            for (int i = 0; i < folders.size() - 1; i++) {
                folders.get(i).items = getFolderItems(i);
            }
        } else {
            List<MediaItem> allFolderItems = new ArrayList<>();
            for (int i = 0; i < folders.size(); i++) {
                allFolderItems.add(new MediaItem(activity, folders.get(i).name, folders.get(i).mediaIds.size(), true, folders.get(i).coverId, folders.get(i).orientations.get(0)));
            }
            folders.add(new ImageFolder());
            folders.get(folders.size() - 1).items = allFolderItems;
            for (int i = 0; i < folders.size() - 1; i++) {
                folders.get(i).items = getFolderItems(i);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Returns true in every case, and onResume ignores the value.
        return true;
    }

    // Open full screen image.
    private void openFullscreen(int position) {
        // Uses the same folders.get(0).items list that setupAdapter gives the grid, so the tapped
        // grid position indexes the same item in the pager.
        CollageNavigator.showFullscreen(getActivity(), R.id.fml_collection_fullscreen, (ArrayList<MediaItem>) folders.get(0).items, position);
    }

    // Convert dp to pixels, rounded
    private int dpToPx(int dp) {
        // Example: 10 dp at a display density of 2.0 gives 20 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    // Get all images in a folder
    private List<MediaItem> getFolderItems(int folderPosition) {
        List<MediaItem> items = new ArrayList<>();
        ImageFolder folder = folders.get(folderPosition);
        List<Long> folderMediaIDs = folder.mediaIds;
        List<Integer> folderOrientations = folder.orientations;
        List<String> folderPath = folder.paths;
        // The three lists are parallel, with one entry per cursor row of the bucket, so index i
        // describes a single image.
        for (int i = 0; i < folderMediaIDs.size(); i++) {
            items.add(new MediaItem(activity, "", 0, false, folderMediaIDs.get(i), folderOrientations.get(i), folderPath.get(i)));
        }
        return items;
    }

    // User press down phone back button
    boolean handleBackPress() {
        // Always returns true, so the back press counts as handled whether it closed the
        // fullscreen viewer or went to the listener.
        FullscreenFragment fullscreenFragment = CollageNavigator.findFullscreenFragment(getActivity());
        if (fullscreenFragment != null && fullscreenFragment.isVisible()) {
            fullscreenFragment.close();
            return true;
        } else {
            if (listener != null) {
                listener.onBack();
            }
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_collection, container, false);
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.collage_lib_delete_message);
        dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        backButton = v.findViewById(R.id.gallery_header_back_button);
        backButton.setOnClickListener(backClickListener);
        recyclerView = v.findViewById(R.id.rcv_collection);
        // Two columns; the spacing decoration below is given the same span count.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // Spacing between the grid items
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        // Banner ad
        adView = v.findViewById(R.id.adv_collection_fragment);
        // The banner is hidden when AdsUtils reports the ad-free state; otherwise a single ad
        // request is loaded.
        if (AdsUtils.isAdFree(getActivity())) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adReq = new AdRequest.Builder().build();
            adView.loadAd(adReq);
        }
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // At this point getActivity() returns the activity being attached. loadFolders uses it for
        // the content resolver and for building MediaItems.
        this.activity = getActivity();
    }

    public void setListener(OnBackListener listener) {
        this.listener = listener;
    }

    public boolean onBackPressed() {
        return handleBackPress();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    // Reload collage images on resume
    @Override
    public void onResume() {
        super.onResume();
        int pos = layoutManager.findFirstVisibleItemPosition();
        if (layoutManager != null) {
            try {
                // The scroll state is captured before loadFolders and setupAdapter replace the
                // adapter. Any exception thrown while saving is ignored, and the earlier saved
                // state is kept.
                layoutState = layoutManager.onSaveInstanceState();
            } catch (final Exception e) {
            }
        }
        loadFolders();
        setupAdapter();
        // The restore is posted only when the first visible item was past position 0. Posting
        // makes it run on a later pass of the main thread, after setupAdapter has attached the new
        // adapter.
        if (folders != null && pos > 0) {
            if (recyclerView != null) {
                recyclerView.post(new RestoreScrollTask());
            }
        }
        adapter.notifyDataSetChanged();
    }

    // User press down back button
    public interface OnBackListener {
        void onBack();
    }

    // Header back button
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.gallery_header_back_button) {
                handleBackPress();
            }
        }
    }

    class RestoreScrollTask implements Runnable {
        @Override
        public void run() {
            if (null != layoutState) {
                layoutManager.onRestoreInstanceState(layoutState);
            }
        }
    }

    // Sharing, deleting and viewing a collage
    class ItemActionHandler implements CollectionAdapter.OnItemActionListener {
        @Override
        public void onItemClick(View view, int position) {
            openFullscreen(position);
        }

        @Override
        public void onItemDelete(View view, final int position, final String path) {
            // Each delete request replaces the builder's positive button, so the dialog created
            // below acts on this position and path.
            dialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    File file = new File(path);
                    // Only when the file still exists are its media-store entry and its grid row
                    // removed. The grid is then redrawn in full.
                    if (file.exists()) {
                        deleteFromMediaStore(getActivity().getContentResolver(), file);
                        adapter.removeItem(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            dialog = dialogBuilder.create();
            dialog.show();
        }

        @Override
        public void onItemShare(View view, int position, String path) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The image is shared as a JPEG file URI, and nothing is started when the path is
                // null. Any exception while building or starting the intent shows a toast instead.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("image/jpeg");
                if (path != null) {
                    final Uri uri = Uri.fromFile(new File(path));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(shareIntent);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }
        }
    }
}
