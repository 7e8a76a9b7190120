/*
 * Checks MainActivity's two entry points: the frame button's photo pick, which leads into
 * FrameActivity, and the collection screen with its back handling. pickAndAnswer answers the
 * pending picker request with a given Uri, asserts each step, and returns the editor intent that
 * follows.
 */
package com.bramerel.collage.musically.grid.frame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bramerel.collage.musically.grid.framelibrary.FrameActivity;
import com.bramerel.collage.musically.grid.framelibrary.Photos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import frames.wildfile.photo.stickers.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent pickAndAnswer(MainActivity activity, Uri uri) {
        FrameHelper.findFrameButton(activity).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The picker request must still be pending here; peek reads it without taking it, and
        // receiveResult then answers that same request.
        Intent picker = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
        // Any positive MAX_SIZE passes; its exact value is not checked.
        assertTrue(next.getIntExtra("MAX_SIZE", 0) > 0);
        return next;
    }

    @Test
    public void frameButtonPicksPhotoAndOpensEditor() throws Exception {
        File photo = Photos.jpeg("pick.jpg", 800, 600, Photos.RED, Photos.GREEN);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = pickAndAnswer(activity, Uri.fromFile(photo));
        File path = new File(next.getStringExtra("selectedImagePath"));
        // A file Uri is used in place: the editor gets the same path, not a copy.
        assertEquals(photo.getAbsolutePath(), path.getAbsolutePath());
        assertTrue(path.canRead());

        // a content Uri is copied into a readable cache file
        Uri content = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver serves the photo's bytes for this Uri, so an identical file shows
        // that the copy lost nothing.
        shadowOf(activity.getContentResolver()).registerInputStream(content, new FileInputStream(photo));
        String copy = pickAndAnswer(activity, content).getStringExtra("selectedImagePath");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(copy).toPath()));
    }

    @Test
    public void collectionButtonShowsSavedCollagesAndBackClosesThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_collection_button).performClick();
        // Idling lets the fragment transaction run before visibility and the single container
        // child are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.collectionFragment.isVisible());
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.main_collection_container)).getChildCount());

        activity.onBackPressed();
        // One back removes the collection fragment, clears the field and empties the container;
        // only the second back finishes the activity.
        assertNull(activity.collectionFragment);
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.main_collection_container)).getChildCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
