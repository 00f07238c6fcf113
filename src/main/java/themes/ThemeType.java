package themes;

/**
 * The slideshow themes; Mix is the default.
 */
public enum ThemeType {
    Mix
}
