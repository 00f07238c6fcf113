// Stand-in for the PhotoMovie renderer library (not served): one photo of a movie.
package photo;

public class PhotoData {
    private final String path;

    protected PhotoData(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
