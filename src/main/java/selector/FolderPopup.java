/*
 * A full-width popup that lists the folders in FolderRepository.folders, each shown as its name
 * and image count. setActivity must run before the popup is shown: it supplies the context used to
 * inflate the rows, builds the list and wires taps. A tap sets FolderRepository.currentIndex and
 * hands the current folder to the activity, which must implement FolderSelectionListener. The
 * adapter reads the shared list on every call, so a refresh on show picks up changes.
 */
package selector;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import models.Folder;
import models.FolderRepository;
import ph.talrolor.moviemaker.R;

/** Lists the selector's folders with their photo counts; a tap makes one current. */
public class FolderPopup extends PopupWindow {
    /**
     * Rows are inflated with this activity, so it must be set before the list draws.
     */
    private Activity activity;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return FolderRepository.folders.size();
        }

        @Override
        public Object getItem(int position) {
            return FolderRepository.folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            Folder folder = FolderRepository.folders.get(position);
            ((TextView) convertView).setText(folder.name + " (" + folder.images.size() + ")");
            return convertView;
        }
    };

    public FolderPopup() {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key events and Back dismisses it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setActivity(final Activity activity) {
        this.activity = activity;
        ListView list = (ListView) LayoutInflater.from(activity).inflate(R.layout.selector_folder_popup, null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the callback so that getCurrentFolder returns the
                // tapped folder. The popup itself stays open unless the activity dismisses it.
                FolderRepository.currentIndex = position;
                ((FolderSelectionListener) activity).onFolderSelected(FolderRepository.getCurrentFolder());
            }
        });
        setContentView(list);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The folders may have grown since the list was last shown.
        adapter.notifyDataSetChanged();
        super.showAtLocation(parent, gravity, x, y);
    }
}
