package models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** The folders found by the selector; currentIndex is the one the grid shows. */
public class FolderRepository {
    public static List<Folder> folders = new ArrayList<>();
    public static int currentIndex = 0;

    public static void addFolder(Folder folder) {
        folders.add(folder);
    }

    public static Folder findFolder(String path) {
        for (Folder folder : folders) {
            // TextUtils.equals treats two nulls as equal. The first matching folder is returned.
            if (TextUtils.equals(folder.path, path)) {
                return folder;
            }
        }
        return null;
    }

    public static Folder getCurrentFolder() {
        // currentIndex must lie within folders. After reset with no folders added, this call
        // throws.
        return folders.get(currentIndex);
    }

    // The grid's list holds the folders' photos, so it is emptied with them.
    public static void reset() {
        folders.clear();
        currentIndex = 0;
        ImageSelection.images.clear();
    }
}
