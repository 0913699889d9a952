/*
 * Renders each annotation as a row with its citation, its body text and edit and delete chips, and
 * passes row events back to the activity through CustomItemClickListener. The adapter keeps the
 * list it is given rather than a copy, so removeItem shrinks the caller's list before
 * deleteAnnotation runs, and any change the caller makes to that list shows up here.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.design.chip.Chip;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationsAdapter extends RecyclerView.Adapter<AnnotationsAdapter.MyViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    CustomItemClickListener itemClickListener;

    Context context;
    private int total;
    private Hits hitTotal;
    private List<Annotation> annotations;
    private RecyclerView mRecyclerView;
    private Map<String, String> courtmap = new HashMap<String, String>();

    /**
     * Stores the given list itself; the adapter's item count and rows follow its contents.
     */
    public AnnotationsAdapter(Context context, List<Annotation> annotationList, CustomItemClickListener itemClickListener) {
        this.context = context;
        annotations = annotationList;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both branches inflate item_annotation_listt, so the two view types look the same and
        // differ only in which recycled holders RecyclerView reuses for them.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annotation_listt, parent, false);
            return new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annotation_listt, parent, false);
            return new MyViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final Annotation annotation = annotations.get(position);
        // Citation and body are trimmed for display, so both must be non-null.
        holder.citationTitle.setText(annotation.getCitation().trim());
        holder.annotedText.setText(annotation.getBody().trim());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time, not at bind time, so a row that
                // shifted after a removal reports its current index.
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return annotations.size();
    }


    /**
     * A null entry counts as the loading type; every other entry is a normal item.
     */
    @Override
    public int getItemViewType(int position) {
        return annotations.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Removes the entry from the shared list and reports the removed row. The range-changed call
     * rebinds the rows from that position on so their text matches the shifted indices: removing
     * position 1 of 3 leaves 2 rows and rebinds from index 1.
     */
    public void removeItem(int position) {
        Log.e("Avery", "Remove item called in Bookmark Adapter");
        annotations.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, annotations.size());
    }


    /**
     * Styles both chips white with a 1-pixel primary-colored outline and sets their click
     * listeners once per holder, so rebinding the holder to another row keeps them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView citationTitle, annotedText;
        Chip deleteChip, editChip;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            citationTitle = (TextView) itemView.findViewById(R.id.citationTitleTextAnnotation);
            annotedText = (TextView) itemView.findViewById(R.id.annotedTextAnnotation);
            deleteChip = (Chip) itemView.findViewById(R.id.delete);
            editChip = (Chip) itemView.findViewById(R.id.edit);

            deleteChip.setChipBackgroundColor(ColorStateList.valueOf(itemView.getResources().getColor(R.color.white)));
            deleteChip.setChipStrokeColor(ColorStateList.valueOf(itemView.getResources().getColor(R.color.primary)));
            deleteChip.setChipStrokeWidth(1.0f);
            deleteChip.setPadding(0, 2, 0, 0);

            editChip.setChipBackgroundColor(ColorStateList.valueOf(itemView.getResources().getColor(R.color.white)));
            editChip.setChipStrokeColor(ColorStateList.valueOf(itemView.getResources().getColor(R.color.primary)));
            editChip.setChipStrokeWidth(1.0f);
            editChip.setPadding(0, 2, 0, 0);

            editChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the holder's current position, read at click time, to the activity,
                    // which opens that annotation for editing.
                    itemClickListener.editAnnotations(getAdapterPosition());
                }
            });

            deleteChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is removed before the activity is told about it, so deleteAnnotation
                    // sees the list without this item and sends that list to the server. The
                    // position is read first, as it is -1 once the row is removed.
                    int position = getAdapterPosition();
                    removeItem(position);
                    itemClickListener.deleteAnnotation(position);
                }
            });
        }


    }


}
