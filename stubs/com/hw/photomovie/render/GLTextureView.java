// Stand-in for the PhotoMovie renderer library (not served): the movie view (a plain view, nothing is rendered).
package com.hw.photomovie.render;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GLTextureView extends FrameLayout {
    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
