/*
 * Launch screen with two entry points. The frame button starts a system picker for any image type,
 * and its result goes through an ImageLoader. The loader's callback starts the frame editor with
 * the resulting file path and a size limit. The collection button adds a CollectionFragment over
 * this screen. The collectionFragment field doubles as the open flag that routes the back key to
 * that fragment until its onBack listener removes it.
 */
package com.bramerel.collage.musically.grid.frame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bramerel.collage.musically.grid.collage.ScreenUtils;
import com.bramerel.collage.musically.grid.gallery.CollectionFragment;
import com.bramerel.collage.musically.grid.image.ImageLoader;

import frames.wildfile.photo.stickers.R;

/**
 * The launcher: the frame button picks a photo and opens it in the frame editor; the other button
 * shows the saved collages over this screen.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Request code matched in onActivityResult to tell the picker's result apart from any other.
     */
    static final int PICK_IMAGE_REQUEST = 101;
    static final String COLLECTION_TAG = "collection_fragment";

    /**
     * Kept in a field so the onLoaded callback can read the path the loader filled in.
     */
    ImageLoader imageLoader;
    CollectionFragment collectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FrameHelper.findFrameButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            }
        });

        findViewById(R.id.main_collection_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCollection();
            }
        });
    }

    void showCollection() {
        collectionFragment = new CollectionFragment();
        collectionFragment.setListener(new CollectionFragment.OnBackListener() {
            @Override
            public void onBack() {
                // Removing the fragment and nulling the field here is what lets onBackPressed fall
                // back to closing the activity.
                getSupportFragmentManager().beginTransaction().remove(collectionFragment).commit();
                collectionFragment = null;
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.main_collection_container, collectionFragment, COLLECTION_TAG).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns another result code and opens nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            imageLoader = new ImageLoader(this);
            imageLoader.setListener(new ImageLoader.Listener() {
                @Override
                public void onLoaded() {
                    Intent intent = new Intent(MainActivity.this, FrameHelper.frameActivityClass());
                    // imagePath is null when the picked image could not be turned into a file.
                    intent.putExtra("selectedImagePath", imageLoader.imagePath);
                    intent.putExtra("MAX_SIZE", ScreenUtils.getMaxSize(MainActivity.this, 1, 600.0f));
                    startActivity(intent);
                }
            });
            // Runs synchronously: onLoaded fires before this call returns.
            imageLoader.loadFromIntent(data);
        }
    }

    @Override
    public void onBackPressed() {
        if (collectionFragment != null) {
            collectionFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
