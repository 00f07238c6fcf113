/*
 * A song with an optional media-store id. hasUri records whether that id exists.
 */
package model;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/** A song by its media-store id, name, file path and duration in ms. */
public class SongItem {
    public Long id;
    /**
     * name starts out as a copy of displayName.
     */
    public String name;
    public String displayName;
    public String path;
    public long duration;
    public boolean fromMediaStore;
    /**
     * getUri unboxes id, so call it only when hasUri is true.
     */
    public boolean hasUri;

    public SongItem(Long id, String displayName, String path, long duration, boolean fromMediaStore) {
        this.id = id;
        this.name = displayName;
        this.displayName = displayName;
        this.path = path;
        this.duration = duration;
        this.fromMediaStore = fromMediaStore;
        this.hasUri = id != null;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }
}
