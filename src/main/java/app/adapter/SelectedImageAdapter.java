/*
 * Each bind reads the row's SlideEntry from AdUtils.selectedImages, loads its image through Glide
 * and attaches handlers for edit, delete, tap and long press. Edit stores the row's position in
 * AdUtils.editImageIndex and opens the editor on ArrangeImageScreen.instance. updateEditedImage
 * later writes the result back at that same index. A long press starts a drag through the
 * OnStartDragListener, and the drag helper then calls moveItem, and removeItem for a removal.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;

import java.io.File;
import java.util.Collections;

import helper.ItemTouchAdapter;
import helper.ItemTouchViewHolder;
import helper.OnStartDragListener;
import model.SlideEntry;

import ph.talrolor.moviemaker.ArrangeImageScreen;
import ph.talrolor.moviemaker.R;
import ph.talrolor.moviemaker.utils.AdUtils;

/**
 * Shows the shared AdUtils.selectedImages list as reorderable rows. Drag reordering swaps
 * AdUtils.slideEntries in step, so both lists must stay the same length and order.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedImageHolder> implements ItemTouchAdapter {
    /**
     * Used for Glide loads and toasts.
     */
    private Context context;
    private final OnStartDragListener listener;

    public SelectedImageAdapter(Context context,OnStartDragListener listener) {
        this.context=context;
        this.listener=listener;
    }

    @Override
    public void onBindViewHolder(final SelectedImageHolder holder, int i) {
        final SlideEntry selectedItem = AdUtils.selectedImages.get(i);
        // The label is the zero-based bound position, so the first row shows "0".
        holder.numberText.setText(i + "");
        // The cache signature includes the file's last-modified time, so rewriting a file at the
        // same path changes the key and Glide reloads it instead of reusing the cached bitmap. A
        // missing file gives 0.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .signature(new MediaStoreSignature("", new File(selectedItem.path).lastModified(), 0))
                .placeholder(R.drawable.default_image)
                .error(R.drawable.error);

        Glide.with(context)
                .load(selectedItem.path)
                .apply(options)
                .into(holder.thumbnail);

        holder.editButton.setTag(holder);
        // Listeners are replaced on each bind and read getAdapterPosition when clicked, so they
        // act on the row's current position.
        holder.editButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
               int position = holder.getAdapterPosition();
               AdUtils.editImageIndex = position;
               ArrangeImageScreen.instance.openImageEditor();
            }
        });


        holder.deleteButton.setTag(holder);
        holder.deleteButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // Both lists lose the same index so they stay aligned. The adapter is notified
                // only after the data has changed.
                AdUtils.selectedImages.remove(position);
                AdUtils.slideEntries.remove(position);
                Log.d("selected image Size", "" + AdUtils.selectedImages.size());
                notifyItemRemoved(position);
                // Once the last image is deleted, the screen shows its add-photo panel.
                if (AdUtils.selectedImages.size() <= 0) {
                    ArrangeImageScreen.instance.showAddPhotoPanel();
                }
            }
        });

        holder.thumbnail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A short tap only hints that reordering needs a long press.
                Toast.makeText(context, "Long press to change position",Toast.LENGTH_SHORT).show();
            }
        });
        holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onStartDrag(holder);
                // Returning false leaves the long click unconsumed after the drag has been
                // requested.
                return false;
            }
        });

    }

    @Override
    public SelectedImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_custom_image1, parent, false);
        return new SelectedImageHolder(view);
    }

    @Override
    public void removeItem(int position) {
        // Same paired removal as the delete button, but without the empty-list check that shows
        // the add-photo panel.
        AdUtils.selectedImages.remove(position);
        AdUtils.slideEntries.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        // The item moves by repeated adjacent swaps. Moving from 1 to 4 swaps (1,2), (2,3), (3,4),
        // so it ends at 4 and rows 2 to 4 shift up one. One notifyItemMoved describes the same
        // result. Both lists are swapped in step.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(AdUtils.selectedImages, i, i + 1);
                Collections.swap(AdUtils.slideEntries, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(AdUtils.selectedImages, i, i - 1);
                Collections.swap(AdUtils.slideEntries, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // Always reports the move as accepted.
        return true;

    }
    public void updateEditedImage(SlideEntry editedImage) {
        // Only selectedImages is replaced, and slideEntries keeps its entry at that index. The
        // index is the one stored by the last edit click.
        AdUtils.selectedImages.set(AdUtils.editImageIndex, editedImage);
        notifyItemChanged(AdUtils.editImageIndex);
    }

    @Override
    public int getItemCount(){
        return AdUtils.selectedImages.size();
    }


    /**
     * Holds the row views and changes the row's background as it is picked up and released during
     * a drag.
     */
    public static class SelectedImageHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        public ImageView thumbnail;
        TextView numberText;
        ImageView editButton;
        ImageView deleteButton;
        public FrameLayout managerLayout;
        public FrameLayout containerLayout;
        public FrameLayout viewLayout;
        CardView cardView;
        RelativeLayout dragHandle;

        public SelectedImageHolder(final View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.flGridRowCell);
            dragHandle = (RelativeLayout) itemView.findViewById(R.id.drag);
            // The drag handle, manager and container layouts are forced visible whatever the
            // layout's default is.
            dragHandle.setVisibility(View.VISIBLE);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            numberText = (TextView) itemView.findViewById(R.id.number);
            deleteButton = (ImageView) itemView.findViewById(R.id.imgedelete);
            editButton = (ImageView) itemView.findViewById(R.id.imgedit);
            managerLayout = (FrameLayout) itemView.findViewById(R.id.fl_tmanager);
            managerLayout.setVisibility(View.VISIBLE);
            containerLayout = (FrameLayout)itemView.findViewById(R.id.flcontainer);
            containerLayout.setVisibility(View.VISIBLE);
            viewLayout = (FrameLayout)itemView.findViewById(R.id.fl_view);
        }




        /**
         * Clears the row background to transparent when the row is selected.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * Sets a light gray background when the row is cleared.
         */
        @Override
        public void onItemCleared() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

    }
}
