// Stand-in for the PhotoMovie renderer library (not served): builds a movie from photos (transitions are not drawn).
package media;

import movie.MovieSource;
import photo.ImageSource;

public class MovieFactory {
    public enum TransitionType {
        HORIZONTAL_TRANS, VERTICAL_TRANS, GRADIENT, SCALE_TRANS, THAW, SCALE, RIGHT_WINDOW, DIAGONAL,
        DOWN_WINDOW, CENTER_VERTICAL, CENTER_HORIZONTAL
    }

    public static MovieSource generatePhotoMovie(ImageSource source, TransitionType type, int slideDuration) {
        return new MovieSource(source, slideDuration);
    }
}
