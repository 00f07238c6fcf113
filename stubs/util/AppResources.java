// Stand-in for the PhotoMovie renderer library (not served): holds the app's Resources.
package util;

import android.content.res.Resources;

public class AppResources {
    private static final AppResources INSTANCE = new AppResources();
    private Resources resources;

    public static AppResources getInstance() {
        return INSTANCE;
    }

    public void init(Resources resources) {
        this.resources = resources;
    }
}
