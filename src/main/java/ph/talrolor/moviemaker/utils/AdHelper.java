package ph.talrolor.moviemaker.utils;

/**
 * The application's ad helper; ExApplication hands it out through getAdHelper().
 */
public class AdHelper {
}
