// Stand-in for the PhotoMovie renderer library (not served): a movie: its photos, each shown for one slide duration.
package movie;

import photo.ImageSource;

public class MovieSource {
    private final ImageSource photoSource;
    private final int slideDuration;

    public MovieSource(ImageSource photoSource, int slideDuration) {
        this.photoSource = photoSource;
        this.slideDuration = slideDuration;
    }

    public ImageSource getPhotoSource() {
        return photoSource;
    }

    public int getSlideDuration() {
        return slideDuration;
    }

    public int getDuration() {
        return photoSource.getPhotos().size() * slideDuration;
    }
}
