// Stand-in for the PhotoMovie renderer library (not served): a photo read from a file path.
package photo;

import android.content.Context;

public class SimplePhotoData extends PhotoData {
    public SimplePhotoData(Context context, String path, int state) {
        super(path);
    }
}
