/*
 * Shows one thumbnail for each filter in the list by running the same sample bitmap through that
 * filter with a single shared GPUImage. A tap on a row goes to the editing activity through its
 * static instance, which receives the row's adapter position.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import ph.talrolor.moviemaker.ImageEditingActivity;
import ph.talrolor.moviemaker.R;

/**
 * The editor's filters as thumbnails: the sample bitmap through each filter. A tap applies that
 * filter to the photo.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<GPUImageFilter> filters;
    private final Bitmap thumbnail;
    private final GPUImage gpuImage;

    public FilterAdapter(Context context, ArrayList<GPUImageFilter> filters, Bitmap thumbnail) {
        this.context = context;
        this.filters = filters;
        this.thumbnail = thumbnail;
        // A single GPUImage serves every row, so each bind must set its filter and then render
        // straight away, before the next bind changes the filter.
        gpuImage = new GPUImage(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.editor_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row's position indexes the filters list. If the list changes, notify the adapter so
        // that positions still match.
        gpuImage.setFilter(filters.get(position));
        holder.image.setImageBitmap(gpuImage.getBitmapWithFilterApplied(thumbnail));
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.filter_img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This goes through a static field, so ImageEditingActivity.instance must be
                    // set before any row can be tapped.
                    ImageEditingActivity.instance.applyFilter(getAdapterPosition());
                }
            });
        }
    }
}
