/*
 * Collects the settings of a SlideUp panel through chained setters that each return the builder,
 * then build() hands the whole builder to the SlideUp constructor, which reads the package-private
 * fields directly. Unset values keep their defaults: bottom gravity, hidden start state,
 * auto-slide duration 300, and logging and gestures off.
 */
package slideup;

import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of a SlideUp panel.
 */
public class SlideUpBuilder {
    final View sliderView;
    /**
     * Every withListeners call appends to this list rather than replacing it, so duplicates are
     * kept.
     */
    final List<SlideUp.Listener> listeners = new ArrayList<>();
    int startGravity = Gravity.BOTTOM;
    boolean loggingEnabled;
    boolean gesturesEnabled;
    /**
     * Filled from an int argument widened to long. Negative values are not rejected.
     */
    long autoSlideDuration = 300;
    SlideUp.State startState = SlideUp.State.HIDDEN;

    public SlideUpBuilder(View sliderView) {
        this.sliderView = sliderView;
    }

    public SlideUpBuilder withListeners(SlideUp.Listener... listeners) {
        // With no arguments the varargs array is empty and nothing is added.
        this.listeners.addAll(Arrays.asList(listeners));
        return this;
    }

    public SlideUpBuilder withStartGravity(int gravity) {
        startGravity = gravity;
        return this;
    }

    public SlideUpBuilder withLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
        return this;
    }

    public SlideUpBuilder withGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
        return this;
    }

    public SlideUpBuilder withAutoSlideDuration(int duration) {
        autoSlideDuration = duration;
        return this;
    }

    public SlideUpBuilder withStartState(SlideUp.State state) {
        startState = state;
        return this;
    }

    /**
     * Settings given after this call do not reach the returned panel unless build() is called
     * again.
     */
    public SlideUp build() {
        return new SlideUp(this);
    }
}
