package app.ui.media;

import media.MovieFactory;

/**
 * Helper class holds icon and label object of transition.
 */
public class TransferItem {
    /**
     * Holds the icon and label shown in TransferAdapter, plus the transition type handed back on
     * selection.
     */
    public int iconRes;
    public String label;
    public MovieFactory.TransitionType target;

    public TransferItem(int iconRes, String label, MovieFactory.TransitionType target) {
        this.iconRes = iconRes;
        this.label = label;
        this.target = target;
    }
}
