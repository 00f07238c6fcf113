package selector;

/** Limits of the image selector, set from its intent. */
public class SelectorConfig {
    /**
     * Stays 80 unless the intent sets it; ImageAdapter refuses picks beyond it.
     */
    public static int maxImageNumber = 80;
    public static int minImageSize = 0;
}
