/*
 * Queries the device's external image store, newest first by date taken, and groups the rows into
 * a static list of albums keyed by bucket id, with an extra album of every image put at index 0.
 * The list is shared static state: loadAlbums fills it only while it is null or empty, getAlbums
 * and findAlbum run that load before reading it, and clearAlbums sets it back to null so the next
 * call queries again. Each row becomes one Media that is added both to the all-images album and to
 * its bucket's album.
 */
package com.velrevio.imagepicker.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velrevio.imagepicker.PickerLauncher;
import com.velrevio.imagepicker.StringIds;
import com.velrevio.imagepicker.models.Album;
import com.velrevio.imagepicker.models.Media;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaAlbums {

    /**
     * Cache shared by every caller; null before the first load and after clearAlbums.
     */
    private static List<Album> albums;

    private static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    private static final String[] projection =
            {
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATA
            };

    public static void loadAlbums(Activity activity) {

        // An empty list counts as not loaded, so a store with no images is queried again on each
        // call. A null activity skips loading and leaves the cache as it was.
        if(activity != null && (albums == null || albums.size() <= 0)) {

            albums = new ArrayList<Album>();
            List<Integer> albumIds = new ArrayList<Integer>();

            ContentResolver contentResolver = activity.getContentResolver();

            // No selection, so every external image row comes back; sorting by DATE_TAKEN
            // descending makes the first row seen for each bucket its newest image.
            Cursor cursor =  contentResolver.query(
                    imagesUri,
                    projection,
                    null, //Selection
                    null, //Selection args
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

            // If the query gives no cursor, albums stays the empty list made above.
            if(cursor != null) {

                try {
                    Album allImagesAlbum = null;
                    int indexId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                    int indexBucket = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                    int indexData = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    int indexMediaId = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);

                    while (cursor.moveToNext()) {

                        String data = cursor.getString(indexData);
                        // A new Album is built for every row but kept only when its bucket id is
                        // seen for the first time, so a bucket's cover is its newest image.
                        Album album = new Album(cursor.getInt(indexId), cursor.getString(indexBucket), data);
                        // Built from the first row only, so the all-images album's cover is the
                        // newest image overall; its name is PickerLauncher.tag when set, otherwise
                        // the string resource.
                        if(allImagesAlbum == null) {
                            String chooserHeader = PickerLauncher.tag != null ? PickerLauncher.tag : activity.getString(StringIds.picker_all_images_album_name);
                            allImagesAlbum = new Album(-13, chooserHeader, data);
                        }

                        Media media = new Media(cursor.getInt(indexMediaId), data);

                        allImagesAlbum.addMedia(media);
                        // albumIds mirrors the ids already in albums, so a new bucket is found
                        // with one contains check and a known bucket by a linear scan. Example:
                        // rows in buckets 5, 7, 5 give albums for 5 and 7, with bucket 5 holding
                        // two media.
                        if(!albumIds.contains(album.getId())) {
                            album.addMedia(media);
                            albums.add(album);
                            albumIds.add(album.getId());

                        } else {

                            for (int i = 0; i < albums.size(); i++) {
                                if(albums.get(i).getId() == album.getId()) {
                                    albums.get(i).addMedia(media);
                                    break;
                                }
                            }
                        }
                    }

                    // Inserted after the loop, so it comes first; when no row was read it stays
                    // null and albums stays empty.
                    if(allImagesAlbum != null)
                        albums.add(0, allImagesAlbum);

                } finally {

                    // Closed in finally so an exception while reading rows still releases the
                    // cursor; the exception still reaches the caller.
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns the cached list itself, which is null if the activity is null and nothing was loaded
     * before.
     */
    public static List<Album> getAlbums(Activity activity) {

        loadAlbums(activity);

        return albums;
    }

    /**
     * Returns the first album whose id matches, or null when none does or nothing is loaded.
     */
    public static Album findAlbum(Activity activity, int albumId) {

        loadAlbums(activity);

        if(albums != null){
            Iterator<Album> iterator = albums.iterator();
            while(iterator.hasNext()){
                Album album = iterator.next();

                if(album.getId() == albumId){
                    return album;
                }
            }
        }

        return null;

    }


    /**
     * Dropping the cache makes the next getAlbums or findAlbum query the store again.
     */
    public static void clearAlbums() {
        albums = null;
    }

}
