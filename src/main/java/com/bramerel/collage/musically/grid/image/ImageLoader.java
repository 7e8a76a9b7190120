/*
 * Resolves a picker result to a readable file path and then notifies one listener. The caller sets
 * the listener first, calls loadFromIntent, and reads imagePath inside onLoaded. onLoaded runs on
 * the same thread before loadFromIntent returns.
 */
package com.bramerel.collage.musically.grid.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image Uri into a file path in imagePath, then calls Listener.onLoaded. A file Uri
 * gives its path; a content Uri is copied into a file of the cache folder (imagePath stays null
 * when it cannot be read).
 */
public class ImageLoader {
    public String imagePath;
    Activity activity;
    Listener listener;

    public interface Listener {
        void onLoaded();
    }

    public ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadFromIntent(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        // Cleared first so a failed or empty pick never leaves the previous path behind.
        imagePath = null;
        if (uri != null) {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                imagePath = copyToCache(uri);
            } else {
                // Any other scheme, such as file, uses the Uri's path part directly.
                imagePath = uri.getPath();
            }
        }
        if (listener != null) {
            listener.onLoaded();
        }
    }

    String copyToCache(Uri uri) {
        try {
            // Each call makes a new, uniquely named file in the cache folder.
            File file = File.createTempFile("picked", ".img", activity.getCacheDir());
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop; each chunk is at
                // most 8192 bytes.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
