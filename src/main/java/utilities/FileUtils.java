package utilities;

public class FileUtils {
    /** The last segment of a folder path: "/sdcard/DCIM/Camera" gives "Camera". */
    public static String getFolderName(String path) {
        // A path without a slash is returned whole; a trailing slash gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
