package data;

import android.content.Context;

/**
 * Holds the application context for the app's data.
 */
public class DataManager {
    private static Context appContext;

    public static void init(Context context) {
        // The application context is kept instead of the one passed in, so an activity passed here
        // is not held beyond its own lifetime.
        appContext = context.getApplicationContext();
    }
}
