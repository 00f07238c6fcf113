/*
 * Robolectric tests of the image arranging screen, which keeps two parallel static lists,
 * AdUtils.selectedImages and AdUtils.slideEntries, and must keep them in step. Before each test
 * both lists are reset to three entries. The tests drag, delete and edit rows and show the add
 * panel when none remain. They also check the one-time hint and the next and back navigation.
 */
package ph.talrolor.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import model.SlideEntry;
import ph.talrolor.moviemaker.utils.AdUtils;
import quanomex.ImagesSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class ArrangeImageScreenTest {
    /**
     * Selected images told apart by id; the paths point nowhere on disk.
     */
    private final SlideEntry a = new SlideEntry(1, "/none/a.jpg"), b = new SlideEntry(2, "/none/b.jpg"),
            c = new SlideEntry(3, "/none/c.jpg");
    /**
     * Slide entries all share id 0 and differ only by path.
     */
    private final SlideEntry sa = new SlideEntry(0, "/none/s0.jpg"), sb = new SlideEntry(0, "/none/s1.jpg"),
            sc = new SlideEntry(0, "/none/s2.jpg");

    @Before
    public void setUp() {
        // Both lists are static and survive between tests, so they are rebuilt here.
        AdUtils.selectedImages.clear();
        AdUtils.selectedImages.addAll(Arrays.asList(a, b, c));
        AdUtils.slideEntries.clear();
        AdUtils.slideEntries.addAll(Arrays.asList(sa, sb, sc));
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 20 ms, until the adapter is set.
     * A final idle lets pending layout work run.
     */
    private ArrangeImageScreen launch() throws InterruptedException {
        ArrangeImageScreen activity = Robolectric.setupActivity(ArrangeImageScreen.class);
        for (int i = 0; i < 100 && activity.adapter == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View row(ArrangeImageScreen activity, int position, int id) {
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Down time and event time are both now, with no meta state.
     */
    private void touch(RecyclerView rv, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void longPressAndDragMovesRowInBothLists() throws Exception {
        ArrangeImageScreen activity = launch();
        RecyclerView rv = activity.recyclerView;
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        View third = rv.findViewHolderForAdapterPosition(2).itemView;
        // Center of the first row, where the drag begins.
        float y = first.getTop() + first.getHeight() / 2f;
        float x = first.getLeft() + first.getWidth() / 2f;
        touch(rv, MotionEvent.ACTION_DOWN, x, y);
        // The long press on the thumbnail, after the down event, is what starts the drag.
        row(activity, 0, R.id.thumbnail).performLongClick();
        // The offset is horizontal, so the rows lie side by side. The target is the distance from
        // the first row's right edge to the third row's right edge, plus 5 px past it.
        float to = x + third.getRight() - first.getRight() + 5;
        touch(rv, MotionEvent.ACTION_MOVE, to, y);
        touch(rv, MotionEvent.ACTION_MOVE, to, y);
        touch(rv, MotionEvent.ACTION_UP, to, y);
        shadowOf(Looper.getMainLooper()).idle();

        // Row a ends last in both lists, and slide entry sa moved with it.
        assertEquals(Arrays.asList(b, c, a), AdUtils.selectedImages);
        assertEquals(Arrays.asList(sb, sc, sa), AdUtils.slideEntries);
    }

    @Test
    public void deleteRemovesTheRow() throws Exception {
        ArrangeImageScreen activity = launch();
        // Deletes row 1, which holds b and sb.
        row(activity, 1, R.id.imgedelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(a, c), AdUtils.selectedImages);
        assertEquals(Arrays.asList(sa, sc), AdUtils.slideEntries);
        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
        // The add panel stays hidden while rows remain.
        assertEquals(View.GONE, activity.addPhotoLayout.getVisibility());
    }

    @Test
    public void deletingTheLastShowsTheAddPanelWhichOpensThePicker() throws Exception {
        // Leaves only a in selectedImages, while slideEntries still has three entries.
        AdUtils.selectedImages.subList(1, 3).clear();
        ArrangeImageScreen activity = launch();
        row(activity, 0, R.id.imgedelete).performClick();

        // With the last row deleted, the list is hidden and the add panel shown in its place.
        assertEquals(View.VISIBLE, activity.addPhotoLayout.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());
        activity.nextButton.performClick();
        // Next starts nothing while there are no images.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.addPhotoLayout.performClick();
        assertEquals(ImagesSelectorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editResultRefreshesThatRow() throws Exception {
        ArrangeImageScreen activity = launch();
        // A one-element array so the anonymous observer can write the changed position.
        final int[] changed = {-1};
        activity.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed[0] = positionStart;
            }
        });
        row(activity, 1, R.id.imgedit).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditingActivity.class.getName(), editor.getComponent().getClassName());
        // The edit button records the tapped position in AdUtils.editImageIndex.
        assertEquals(1, AdUtils.editImageIndex);

        AdUtils.editedImage = new SlideEntry(0, "/none/edited.jpg");
        // The editor passes its result through the static AdUtils.editedImage. A RESULT_OK reply
        // puts it at editImageIndex and reports a change at that position.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null);
        assertSame(AdUtils.editedImage, AdUtils.selectedImages.get(1));
        assertEquals(1, changed[0]);
    }

    @Test
    public void hintShowsOnFirstVisitUntilOk() throws Exception {
        ArrangeImageScreen activity = launch();
        View panel = activity.findViewById(R.id.panel_import);
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.ivBtnOk).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // A second launch has no hint panel at all, so the OK choice outlives the first activity.
        assertNull(launch().findViewById(R.id.panel_import));
    }

    @Test
    public void nextStartsTheMovieMakerAndBackGoesHome() throws Exception {
        ArrangeImageScreen activity = launch();
        activity.nextButton.performClick();
        assertEquals(PhotoMovieMakerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Next both starts the movie maker and finishes this screen.
        assertTrue(activity.isFinishing());

        ArrangeImageScreen other = launch();
        other.backButton.performClick();
        assertEquals(HomeScreen.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        // Back leads to HomeScreen and also finishes this screen.
        assertTrue(other.isFinishing());
    }
}
