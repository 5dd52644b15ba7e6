// Stand-in for the device's media store (content://media/external/images/media): lists the image
// files in the shared Pictures and DCIM directories, newest first, with the columns asked for (_id, _data,
// _display_name, date_added in seconds); a cursor hears of changes that are notified for its uri. Register it with
// Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY).
package com.bf.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaImages extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Selection, its arguments and sortOrder are ignored, unlike the Android media store: all
     * listed images come back, newest first.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = new ArrayList<File>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        files.sort(Comparator.comparingLong(File::lastModified).reversed());
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    // _ID is the row's position, not a fixed id.
                    case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                    case MediaStore.Images.Media.DATA: row[c] = f.getPath(); break;
                    case MediaStore.Images.Media.DISPLAY_NAME: row[c] = f.getName(); break;
                    case MediaStore.Images.Media.DATE_ADDED: row[c] = f.lastModified() / 1000; break;
                    default: break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                collect(f, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(f);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
