// Stand-in for the PhotoMovie renderer library (not served): renderer drawing into a GLTextureView.
package com.hw.photomovie.render;

public class GLTextureMovieRender extends GLSurfaceMovieRenderer {
    public GLTextureMovieRender(GLTextureView view) {
        super(view);
    }
}
