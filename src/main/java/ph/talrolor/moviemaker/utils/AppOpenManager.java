package ph.talrolor.moviemaker.utils;

import android.app.Application;

/**
 * App-open ads for the application; the ad SDK here delivers none, so nothing is shown.
 */
public class AppOpenManager {
    /**
     * An Application reference lives as long as the process, so holding it keeps no screen alive.
     */
    private final Application application;

    public AppOpenManager(Application application) {
        this.application = application;
    }
}
