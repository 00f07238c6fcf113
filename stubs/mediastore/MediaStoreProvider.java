// Stand-in for the Android media store used under Robolectric: a ContentProvider for authority
// "media" backed by SQLite, one table per media kind (images, audio, video) on the volumes
// external and external_primary. openFile opens the row's _data file.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
            + " _display_name TEXT, title TEXT, date_added INTEGER, date_modified INTEGER,"
            + " datetaken INTEGER, mime_type TEXT, _size INTEGER, relative_path TEXT,"
            + " is_pending INTEGER DEFAULT 0, bucket_id INTEGER, bucket_display_name TEXT,"
            + " width INTEGER, height INTEGER, orientation INTEGER, duration INTEGER,"
            + " artist TEXT, album TEXT, album_id INTEGER";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : new String[]{"images", "audio", "video"}) {
                    db.execSQL("CREATE TABLE " + table + " (" + COLUMNS + ")");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    // content://media/<external|external_primary>/<images|audio|video>/media[/<id>]
    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        if ((s.size() != 3 && s.size() != 4) || !"media".equals(s.get(2))
                || !("external".equals(s.get(0)) || "external_primary".equals(s.get(0)))) {
            return null;
        }
        String kind = s.get(1);
        return "images".equals(kind) || "audio".equals(kind) || "video".equals(kind) ? kind : null;
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() == 3) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() == 3) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = uri.getLastPathSegment();
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    private static String checkedTable(Uri uri) {
        String table = table(uri);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        return helper.getReadableDatabase().query(table, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = checkedTable(uri);
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey("date_added")) {
            row.put("date_added", now);
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", now);
        }
        if (!row.containsKey("_display_name") && row.getAsString("_data") != null) {
            row.put("_display_name", new File(row.getAsString("_data")).getName());
        }
        long id = helper.getWritableDatabase().insert(table, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(checkedTable(uri), values, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    /**
     * Only the matching rows are removed and the files named in their _data column stay on disk,
     * whereas a delete through the platform media store also removes the item's file.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(checkedTable(uri), where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    /**
     * This stub always returns null, whereas the platform media provider answers a single-item URI
     * with that item's MIME type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String table = table(uri);
        if (table == null || uri.getPathSegments().size() != 4) {
            throw new FileNotFoundException("No file for " + uri);
        }
        String id = uri.getLastPathSegment();
        SQLiteDatabase db = helper.getWritableDatabase();
        String path = null;
        String name = null;
        Cursor c = db.query(table, new String[]{"_data", "_display_name"}, "_id=?", new String[]{id}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException("No row for " + uri);
            }
            path = c.getString(0);
            name = c.getString(1);
        } finally {
            c.close();
        }
        if (path == null) {
            File dir = new File(getContext().getFilesDir(), "media/" + table);
            dir.mkdirs();
            File file = new File(dir, id + "_" + (name == null ? table : name));
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
            path = file.getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put("_data", path);
            db.update(table, values, "_id=?", new String[]{id});
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }
}
