/*
 * Lists font asset paths, with each row's label drawn in its own font. A tap passes the row's
 * adapter position to the editing activity's static instance.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ph.talrolor.moviemaker.ImageEditingActivity;
import ph.talrolor.moviemaker.R;

/**
 * The fonts of assets/font_family, each shown in itself. A tap sets it on the sticker text.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<String> fontPaths;

    public FontAdapter(Context context, ArrayList<String> fontPaths) {
        this.context = context;
        this.fontPaths = fontPaths;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.editor_font_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A new Typeface is built from the asset on every bind. Each entry must be a path relative
        // to the assets root, for example under font_family.
        holder.label.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths.get(position)));
    }

    @Override
    public int getItemCount() {
        return fontPaths.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_font);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This reaches the activity through its static field, so
                    // ImageEditingActivity.instance must be set before any tap.
                    ImageEditingActivity.instance.changeFont(getAdapterPosition());
                }
            });
        }
    }
}
