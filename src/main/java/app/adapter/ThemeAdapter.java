/*
 * Shows every ThemeType as a thumbnail and highlights the one equal to the application's current
 * theme. Picking a different theme clears the old theme's folder on a background thread and
 * empties the app's selected images. It then stores the new theme on ExApplication and starts
 * ImageCreatorService with it. Finally it redraws the previous and new rows and calls
 * SlideMakerActivity.instance.onThemeChanged. Picking the current theme does nothing.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;

import ph.talrolor.moviemaker.ExApplication;
import ph.talrolor.moviemaker.R;
import ph.talrolor.moviemaker.Service.ImageCreatorService;
import ph.talrolor.moviemaker.SlideMakerActivity;
import ph.talrolor.moviemaker.customview.SquareFrameLayout;
import ph.talrolor.moviemaker.utils.AdUtils;
import ph.talrolor.moviemaker.utils.AppStorage;

import themes.ThemeType;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Context context;
    /**
     * Shared application object holding the current theme and the selected images.
     */
    private ExApplication app = ExApplication.getInstance();
    private ArrayList<ThemeType> themes;

    public ThemeAdapter(Context context) {
        this.context = context;
        // A mutable copy of the enum values, in their declared order, so positions match enum
        // order.
        themes = new ArrayList<>(Arrays.asList(ThemeType.values()));
    }

    private void clearFolderInBackground(final String themeName) {
        // The folder is cleared on a new thread so the click returns without waiting. The thread
        // is not joined.
        new Thread() {
            public void run() {
                AppStorage.clearFolder(themeName);
            }
        }.start();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.thumb_custom_row, parent, false);
        ThemeHolder viewHolder = new ThemeHolder(view);
        viewHolder.frameLayout = (SquareFrameLayout) view.findViewById(R.id.flGridRowCell);
        viewHolder.thumbnail = (ImageView) view.findViewById(R.id.mcThummb);
        viewHolder.frameLayout.setOnClickListener(this);
        return viewHolder;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.flGridRowCell) {
            ThemeHolder holder = (ThemeHolder) v.getTag();
            int pos = holder.getAdapterPosition();
            Log.d("Theme", "" + themes.get(pos));
            Log.d("Selected Theme", "" + app.theme);
            // The comparison is by identity on enum constants, so re-tapping the current theme
            // skips all the work below.
            if (themes.get(pos) != app.theme) {
                // The old theme's name is read here, before app.theme is replaced a few lines
                // below.
                clearFolderInBackground(app.theme.toString());
                app.selectedImages.clear();
                Log.d("current Theme", "" + app.getCurrentTheme());
                app.theme = themes.get(pos);
                app.setTheme(app.theme.toString());
                Intent intent = new Intent(app, ImageCreatorService.class);
                // The extra carries the theme name reported after setTheme has stored the new one.
                intent.putExtra("selected_theme", app.getCurrentTheme());
                app.startService(intent);
                // The previous index is redrawn before it is overwritten, then the new one. Bind
                // colours rows by app.theme, which has already changed here.
                notifyItemChanged(AdUtils.selectedThemeIndex);
                AdUtils.selectedThemeIndex = pos;
                notifyItemChanged(AdUtils.selectedThemeIndex);
                SlideMakerActivity.instance.onThemeChanged();
            }
        }
    }

    public int getItemCount() {
        return this.themes.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeType theme = this.themes.get(position);
        Glide.with(this.context).load(theme.getThumbnail()).into(((ThemeHolder) holder).thumbnail);
        // The current theme gets a green background and every other row gray. The tag set
        // afterwards lets onClick find this holder.
        if (this.themes.get(position) == this.app.theme) {
            ((ThemeHolder) holder).frameLayout.setBackgroundColor(Color.parseColor("#159453"));
        } else {
            ((ThemeHolder) holder).frameLayout.setBackgroundColor(Color.parseColor("#6b6363"));
        }
        ((ThemeHolder) holder).frameLayout.setTag(holder);
    }

    public static class ThemeHolder extends RecyclerView.ViewHolder {
        SquareFrameLayout frameLayout;
        ImageView thumbnail;

        public ThemeHolder(View itemView) {
            super(itemView);
        }
    }
}
