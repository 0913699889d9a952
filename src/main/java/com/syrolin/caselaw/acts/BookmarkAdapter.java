/*
 * Shows a user's bookmarked citations as RecyclerView rows and lets each row be opened or deleted.
 * The adapter keeps the very list object passed to its constructor, so removing a row also changes
 * the caller's list, which the caller then sends onward. Row taps and delete taps both reach the
 * CustomItemClickListener with the row's adapter position. A deleted row is removed here before
 * the listener hears of it.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.MyViewHolder> {
    /**
     * View types: a non-null citation counts as an item and a null entry as loading, though
     * onCreateViewHolder gives both the same row layout and holder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    CustomItemClickListener itemClickListener;
    private Map<String, String> courtmap = new HashMap<>();
    Context context;
    private RecyclerView mRecyclerView;
    private int total;
    private Hits hitTotal;
    /**
     * The caller's list itself, not a copy, so each removal here is seen by the caller and each
     * change by the caller is seen here.
     */
    private List<String> bookmarks;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView citationTextView;
        ImageView deleteImageView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            citationTextView = itemView.findViewById(R.id.citation);
            deleteImageView = itemView.findViewById(R.id.delete);
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is removed from the list before the listener runs, so the listener
                    // sees the list without that citation. The position is read first, as it is
                    // -1 once the row is removed.
                    int position = getAdapterPosition();
                    removeItem(position);
                    itemClickListener.deleteBookmarkClick(position);
                }
            });
        }
    }

    public BookmarkAdapter(Context pContext, List<String> bookmarkList, CustomItemClickListener listener){
        context =pContext;
        bookmarks = bookmarkList;
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    @Override
    public int getItemViewType(int position) {
        return bookmarks.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        String citation = bookmarks.get(position);
        // Only the shown text is trimmed; the citation kept in the list stays as stored.
        holder.citationTextView.setText(citation.trim());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time rather than captured at bind time, so it stays
                // correct after earlier rows have been removed.
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder myViewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark_list, parent, false);
            myViewHolder = new MyViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookmark_list, parent, false);
            myViewHolder = new MyViewHolder(view);
        }
        return myViewHolder;
    }


    /**
     * Removes the row at position from the shared list and animates it out. position must be a
     * current adapter position: -1, or a value past the end, makes List.remove throw.
     */
    public void removeItem(int position) {
        Log.e("Nehank", "Remove item called in Bookmark Adapter");
        bookmarks.remove(position);
        notifyItemRemoved(position);
        // Rows from position onward are rebound so they show their new places. With 5 rows and row
        // 1 removed, notice is given from 1 with a count of 4, the size after removal.
        notifyItemRangeChanged(position,bookmarks.size());
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
