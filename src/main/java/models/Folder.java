package models;

import java.util.ArrayList;
import java.util.Collection;

/** A folder of photos; path "" is the folder of all photos. */
public class Folder {
    public String name;
    public String path;
    public long coverImageId;
    /**
     * Images are kept in the order addImage was called, and duplicates are not filtered out.
     */
    public Collection<Image> images = new ArrayList<>();

    public Folder(String name, String path, long coverImageId) {
        this.name = name;
        this.path = path;
        this.coverImageId = coverImageId;
    }

    public void addImage(Image image) {
        images.add(image);
    }
}
