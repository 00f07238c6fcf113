/*
 * Queries the media store for videos whose relative path or file path contains a folder named
 * after the app, newest first. Their display names go into a plain list. Tapping a name opens
 * VideoPreviewActivity with that video's content URI as a string in the "videopath" extra.
 */
package ph.talrolor.moviemaker;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * My Creations: the videos this app exported into its folder of the media store, newest first.
 */
public class MyVideoListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_list);
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Uri> uris = new ArrayList<>();
        Uri videos = MediaStore.Video.Media.getContentUri("external");
        // The % wildcards match the app name anywhere after a slash, in either column.
        String folder = "%/" + getString(R.string.app_name) + "%";
        Cursor cursor = getContentResolver().query(videos, new String[]{"_id", "_display_name"},
                "relative_path LIKE ? OR _data LIKE ?", new String[]{folder, folder}, "date_added DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // uris and names are filled in the same order, so a list position indexes both.
                uris.add(ContentUris.withAppendedId(videos, cursor.getLong(0)));
                names.add(cursor.getString(1));
            }
            cursor.close();
        }
        ListView list = findViewById(R.id.videoList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, VideoPreviewActivity.class).putExtra("videopath", uris.get(position).toString())));
    }
}
