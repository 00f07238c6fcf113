// Stand-in for the PhotoMovie renderer library (not served): holds the movie, filter and view of a renderer.
package com.hw.photomovie.render;

import android.view.View;

import filter.BaseFilter;
import movie.MovieSource;

public class GLSurfaceMovieRenderer {
    private final View view;
    private MovieSource photoMovie;
    private BaseFilter movieFilter;

    protected GLSurfaceMovieRenderer(View view) {
        this.view = view;
    }

    public GLSurfaceMovieRenderer(GLSurfaceMovieRenderer other) {
        view = other.view;
        movieFilter = other.movieFilter;
    }

    public View getView() {
        return view;
    }

    public void setPhotoMovie(MovieSource photoMovie) {
        this.photoMovie = photoMovie;
    }

    public MovieSource getPhotoMovie() {
        return photoMovie;
    }

    public void setMovieFilter(BaseFilter movieFilter) {
        this.movieFilter = movieFilter;
    }
}
