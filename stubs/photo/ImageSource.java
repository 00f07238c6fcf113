// Stand-in for the PhotoMovie renderer library (not served): the photos of a movie, in order.
package photo;

import java.util.List;

public class ImageSource {
    private final List<PhotoData> photos;

    public ImageSource(List<PhotoData> photos) {
        this.photos = photos;
    }

    public List<PhotoData> getPhotos() {
        return photos;
    }
}
