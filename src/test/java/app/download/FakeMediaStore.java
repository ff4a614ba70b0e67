package app.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A stand-in for MediaStore's provider, which Robolectric lacks, at authority "media": one table of the
 * items of every collection (images, video, downloads), each item's bytes in a file of the cache folder.
 * An update (e.g. IS_PENDING=0) records the file's size and time, as MediaStore's scan does.
 */
public class FakeMediaStore extends ContentProvider {
    private static FakeMediaStore current;
    private SQLiteDatabase db;
    private File dir;

    /** A new, empty store for this test; the last test's is closed. */
    public static void install() {
        if (current != null) current.db.close();
        current = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** The names of a collection's items, pending or not, in the order they were added. */
    public static List<String> names(Context context, Uri collection) {
        List<String> names = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(collection,
            new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, "_id")) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, collection TEXT, _display_name TEXT,"
            + " mime_type TEXT, relative_path TEXT, is_pending INTEGER, _size INTEGER, date_modified INTEGER)");
        dir = new File(getContext().getCacheDir(), "media");
        return dir.mkdirs() || dir.isDirectory();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("collection", uri.getPathSegments().get(1));
        return ContentUris.withAppendedId(uri, db.insert("files", null, row));
    }

    /** A collection's items (content://media/external/images/media) or one item (…/media/7). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> values = new ArrayList<>(List.of(uri.getPathSegments().get(1)));
        String where = "collection = ?";
        if (uri.getLastPathSegment().matches("\\d+")) {
            where += " AND _id = ?";
            values.add(uri.getLastPathSegment());
        }
        if (selection != null) {
            where += " AND (" + selection + ")";
            values.addAll(Arrays.asList(args));
        }
        return db.query("files", projection, where, values.toArray(new String[0]), null, null, sort);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = new ContentValues();
        row.put("_size", file(uri).length());
        row.put("date_modified", file(uri).lastModified() / 1000);
        row.putAll(values);
        return db.update("files", row, "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        file(uri).delete();
        return db.delete("files", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private File file(Uri uri) {
        return new File(dir, uri.getLastPathSegment());
    }
}
