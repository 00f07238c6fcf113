/*
 * Holds one audio track's MediaStore id, album id, display text, duration and location, plus flags
 * used by the picker.
 */
package app.ui.media;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

public class Song
{
  public long id;
  public long albumId;
  public String title;
  public String artist;
  public Long duration;
  public String path;
  public boolean selected;
  /**
   * When true and the API level is above 28, SongClickListener parses path as a URI instead of
   * using it as a file path.
   */
  public boolean scoped;

  public boolean playable;

  public Song(long id, long albumId, String title, String artist, String path, long duration, boolean selected, boolean playable, boolean scoped)
  {
    this.id = id;
    this.albumId = albumId;
    this.title = title;
    this.artist = artist;
    this.path = path;
    this.duration = duration;
    this.selected = selected;
    this.playable  = playable;
    this.scoped = scoped;
  }

  public Uri getContentUri()
  {
    return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
  }
}
