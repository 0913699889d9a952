/*
 * Keeps a fixed copy of all items for matching, while the list ArrayAdapter shows is rebuilt on
 * each publish. performFiltering runs on a worker thread and reads only allItems; publishResults
 * runs on the UI thread and swaps in the matches.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ArrayAdapter whose filter keeps an item when the typed text, ignoring case, starts the item
 * or starts any word after a space in it.
 */
public class FilterWithSpaceAdapter<T> extends ArrayAdapter<T> {

    List<T> allItems;
    Filter filter;

    public FilterWithSpaceAdapter(Context context, int resource, T[] objects) {
        // A growable copy, because publishResults clears and refills the adapter's list.
        super(context, resource, new ArrayList<T>(Arrays.asList(objects)));
        // A separate copy: the superclass list is emptied on each publish, so matching against it
        // would lose items filtered out earlier.
        allItems = new ArrayList<T>(Arrays.asList(objects));
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> matches = new ArrayList<T>();
                    // A null constraint becomes "", which every item starts with, so all items
                    // come back.
                    String typed = constraint == null ? "" : constraint.toString().toLowerCase();
                    for (T item : allItems) {
                        String value = item.toString().toLowerCase();
                        // For typed "pe", "Penal Code" matches by its start and "Indian Penal
                        // Code" through " pe"; "Appeal" does not, since its "pe" follows no space.
                        if (value.startsWith(typed) || value.contains(" " + typed)) {
                            matches.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    clear();
                    addAll((List<T>) results.values);
                }
            };
        }
        return filter;
    }
}
