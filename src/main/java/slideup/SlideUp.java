/*
 * Shows and hides a view by animating its translationY between 0 and its full height past the
 * start edge, tracking the state as SHOWED or HIDDEN. The state changes as soon as a slide starts.
 * The view turns VISIBLE before a show and GONE only after a hide animation ends. Listeners hear
 * each visibility change, and a percent on each animation frame and drag step. With gestures
 * enabled, a drag listener moves the view with the finger and, on release, either hides it or
 * slides it back.
 */
package slideup;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * A panel that slides in from its start edge (bottom or top) and out again; with gestures on, a
 * drag away from that edge by a third of its height hides it.
 */
public class SlideUp {
    public enum State { HIDDEN, SHOWED }

    public interface Listener {
        interface Slide extends Listener {
            void onSlide(float percent);
        }

        interface Visibility extends Listener {
            void onVisibilityChanged(int visibility);
        }
    }

    private final View view;
    private final List<Listener> listeners;
    /**
     * Gravity.TOP slides the panel up and out; any other value is treated as a bottom panel, which
     * slides down.
     */
    private final int startGravity;
    private final boolean loggingEnabled;
    private final long autoSlideDuration;
    private State state;

    /**
     * Only code in this package, such as the builder, can construct it. The listeners list is the
     * builder's own list, shared rather than copied.
     */
    SlideUp(SlideUpBuilder builder) {
        view = builder.sliderView;
        listeners = builder.listeners;
        startGravity = builder.startGravity;
        loggingEnabled = builder.loggingEnabled;
        autoSlideDuration = builder.autoSlideDuration;
        state = builder.startState;
        // The start state is applied without animation and without calling any listener.
        view.setVisibility(state == State.SHOWED ? View.VISIBLE : View.GONE);
        if (builder.gesturesEnabled) {
            // Replaces any touch listener already on the view, so touches on the panel itself
            // drive the drag.
            view.setOnTouchListener(new DragListener());
        }
    }

    public boolean isVisible() {
        return state == State.SHOWED;
    }

    public void show() {
        slideTo(State.SHOWED);
    }

    public void hide() {
        slideTo(State.HIDDEN);
    }

    private void slideTo(final State target) {
        // The state is set before the animation, so isVisible reports the target during the slide
        // and the end action checks the latest target.
        state = target;
        if (loggingEnabled) {
            Log.d("SlideUp", "slide to " + target);
        }
        if (target == State.SHOWED) {
            view.setVisibility(View.VISIBLE);
            notifyVisibility(View.VISIBLE);
        }
        // Cancelling stops a slide in progress, so the new one starts from the current
        // translation.
        view.animate().cancel();
        view.animate().translationY(target == State.SHOWED ? 0 : hiddenOffset()).setDuration(autoSlideDuration)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        notifySlide();
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (state == State.HIDDEN && view.getVisibility() != View.GONE) {
                            view.setVisibility(View.GONE);
                            notifyVisibility(View.GONE);
                        }
                    }
                }).start();
    }

    private float hiddenOffset() {
        return startGravity == Gravity.TOP ? -view.getHeight() : view.getHeight();
    }

    private void notifySlide() {
        // The percent hidden: a 400-px bottom panel at translationY 100 reports 25, and a view of
        // height 0 reports 0.
        float percent = view.getHeight() == 0 ? 0 : 100f * Math.abs(view.getTranslationY()) / view.getHeight();
        for (Listener listener : listeners) {
            if (listener instanceof Listener.Slide) {
                ((Listener.Slide) listener).onSlide(percent);
            }
        }
    }

    private void notifyVisibility(int visibility) {
        for (Listener listener : listeners) {
            if (listener instanceof Listener.Visibility) {
                ((Listener.Visibility) listener).onVisibilityChanged(visibility);
            }
        }
    }

    private class DragListener implements View.OnTouchListener {
        private float startY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Distance moved away from the start edge (down for a bottom panel).
            float offset = Math.max(0, (event.getRawY() - startY) * (startGravity == Gravity.TOP ? -1 : 1));
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The sign turns the offset back into a translation: down for a bottom panel,
                    // up for a top one.
                    view.setTranslationY(startGravity == Gravity.TOP ? -offset : offset);
                    notifySlide();
                    return true;
                case MotionEvent.ACTION_UP:
                    // For example, a 300-px panel dragged 120 px hides (120 > 100), while a panel
                    // dragged 80 px slides back to shown.
                    if (offset > view.getHeight() / 3f) {
                        hide();
                    } else {
                        show();
                    }
                    return true;
            }
            // Other actions, including ACTION_CANCEL, are not consumed.
            return false;
        }
    }
}
