/*
 * Plays the video named by the "videopath" extra, which must hold a URI string as sent by
 * MyVideoListActivity, starting as soon as the screen is created.
 */
package ph.talrolor.moviemaker;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video whose content URI is in the "videopath" extra.
 */
public class VideoPreviewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        VideoView videoView = findViewById(R.id.videoView);
        // The extra must be present, because the string is parsed straight into the URI.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videopath")));
        videoView.start();
    }
}
