package model;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/** A photo by its media-store id and file path. */
public class SlideEntry {
    public long id;
    public String path;

    public SlideEntry(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public Uri getUri() {
        // The URI is built from the id alone; path plays no part.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }
}
