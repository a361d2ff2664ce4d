/*
 * In-memory content provider registered under the media store authority. Inserted rows are kept
 * per table (the second path segment) and get ids counting up from 41. Queries return a
 * MatrixCursor over the requested or default columns, filtered by id when one is given. Update and
 * delete change nothing.
 */
package com.velrevio.velrevio.upload;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store in a test: rows inserted under content://media/external/TABLE/media
 * (images, video, audio) are listed by table, or read by id (from the item Uri or "_id = ?").
 */
public class TestMediaStore extends ContentProvider {

    /**
     * Columns used when a query passes no projection.
     */
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN};

    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    /**
     * Pre-increment in insert makes the first id 41.
     */
    private long nextId = 40;

    public static TestMediaStore install() {
        // Each call builds and registers a new empty instance, so earlier rows are gone.
        return Robolectric.buildContentProvider(TestMediaStore.class).create(MediaStore.AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> table(Uri uri) {
        String name = uri.getPathSegments().get(1);
        if (!tables.containsKey(name)) {
            tables.put(name, new ArrayList<ContentValues>());
        }
        return tables.get(name);
    }

    private List<ContentValues> rows(Uri uri, String selection, String[] args) {
        // An item URI has a fourth segment, as in external/images/media/41, giving id "41";
        // otherwise only args[0] is used and the selection text is ignored; with neither, every
        // row matches.
        String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment()
                : selection != null && args != null ? args[0] : null;
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues row : table(uri)) {
            // _ID is stored as a long and compared as its string form.
            if (id == null || id.equals(row.getAsString(MediaStore.MediaColumns._ID))) {
                rows.add(row);
            }
        }
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the caller's values, then sets _ID, replacing any given.
        ContentValues row = new ContentValues(values);
        long id = ++nextId;
        row.put(MediaStore.MediaColumns._ID, id);
        table(uri).add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows(uri, selection, args)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Columns a row lacks come back as null.
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        List<ContentValues> rows = uri.getPathSegments().size() > 3 ? rows(uri, null, null) : new ArrayList<ContentValues>();
        // A MIME type is returned only for an item URI matching exactly one row; anything else
        // gets null.
        return rows.size() == 1 ? rows.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
