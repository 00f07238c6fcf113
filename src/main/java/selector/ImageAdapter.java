/*
 * Binds a grid of photos, loaded with Glide and centre-cropped, and shows a mask on each photo
 * whose path is in ImageSelection.paths. A tap toggles the photo in two parallel lists,
 * ImageSelection.paths and AdUtils.selectedImages, which are kept at matching indices so that
 * removal at one index drops both entries. The tap then redraws that cell and notifies the
 * listener.
 */
package selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import model.SlideEntry;
import models.Image;
import models.ImageSelection;
import ph.talrolor.moviemaker.R;
import ph.talrolor.moviemaker.utils.AdUtils;

/** The selector's grid; a tap picks or drops a photo, up to SelectorConfig.maxImageNumber. */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<Image> images;
    private final ImageSelectionListener listener;

    public ImageAdapter(Context context, ArrayList<Image> images, ImageSelectionListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.selector_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Image image = images.get(position);
        Glide.with(context).load(image.path).centerCrop().into(holder.photo);
        // Selection is looked up by path, so the same path shown in two folders shares one
        // selected state.
        holder.mask.setVisibility(ImageSelection.paths.contains(image.path) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time, since the position given at
                // bind time can be stale after items move.
                toggle(holder.getAdapterPosition());
            }
        });
    }

    private void toggle(int position) {
        Image image = images.get(position);
        // The index found in paths is also used on selectedImages, which relies on both lists
        // always being added to and removed from together.
        int index = ImageSelection.paths.indexOf(image.path);
        if (index >= 0) {
            ImageSelection.paths.remove(index);
            AdUtils.selectedImages.remove(index);
        } else if (ImageSelection.paths.size() >= SelectorConfig.maxImageNumber) {
            ImageSelection.maxReached = true;
        } else {
            ImageSelection.paths.add(image.path);
            AdUtils.selectedImages.add(new SlideEntry(image.id, image.path));
        }
        notifyItemChanged(position);
        listener.onImageSelectionChanged(image);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        View mask;

        ViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.selector_image);
            mask = itemView.findViewById(R.id.selector_mask);
        }
    }
}
