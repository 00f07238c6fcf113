package models;

import java.util.ArrayList;

/** The photos the grid shows and the paths picked from them. */
public class ImageSelection {
    public static ArrayList<Image> images = new ArrayList<>();
    public static ArrayList<String> paths = new ArrayList<>();
    public static boolean maxReached;

    public static void addImage(Image image) {
        images.add(image);
    }

    /**
     * Clears only the picked paths; the grid's images stay.
     */
    public static void clearPaths() {
        paths.clear();
    }
}
