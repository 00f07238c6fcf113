package themes;

import ph.talrolor.moviemaker.R;

/** The slide transition themes; the image creator makes each theme's frames. */
public enum ThemeType {
    Mix;

    /**
     * Every theme returns the same thumbnail.
     */
    public int getThumbnail() {
        return R.drawable.default_image;
    }
}
