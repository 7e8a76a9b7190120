// Stands in for the device's media store (authority "media"), which Robolectric lacks; a test
// registers it. Its image table is synced from the image files under external storage at each
// query; a delete removes the rows and, as the device does, their files.
package android.provider.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every call ignores the uri, so image and bucket uris alike reach the one in-memory table, unlike
 * the device's media store, which answers by uri.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, orientation INTEGER DEFAULT 0, _data TEXT UNIQUE,"
                + " date_modified INTEGER)");
        return true;
    }

    /** Drops the rows whose file is gone, then adds or refreshes a row per image file. */
    private void sync() {
        List<String> gone = new ArrayList<>();
        Cursor cursor = db.query("images", new String[]{"_data"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            if (!new File(cursor.getString(0)).isFile()) {
                gone.add(cursor.getString(0));
            }
        }
        cursor.close();
        for (String path : gone) {
            db.delete("images", "_data=?", new String[]{path});
        }
        scan(Environment.getExternalStorageDirectory());
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            if (options.outMimeType != null && options.outMimeType.startsWith("image/")) {
                ContentValues values = new ContentValues();
                values.put("bucket_id", dir.getPath().toLowerCase().hashCode());
                values.put("bucket_display_name", dir.getName());
                values.put("_data", file.getPath());
                values.put("date_modified", file.lastModified() / 1000);
                if (db.update("images", values, "_data=?", new String[]{file.getPath()}) == 0) {
                    db.insert("images", null, values);
                }
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        sync();
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        sync();
        Cursor cursor = db.query("images", new String[]{"_data"}, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            new File(cursor.getString(0)).delete();
        }
        cursor.close();
        return db.delete("images", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and gives null, where the device's media store adds the row and returns
        // its uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes no row and always gives 0, unlike the device's media store.
        return 0;
    }
}
