/*
 * Backs an auto-complete field with a filter that keeps each item whose lowercased toString
 * contains the lowercased typed text anywhere, so "ex l" matches "Globex Ltd". The full item list
 * is held apart from the adapter's own list. Each filter run scans that full list, and
 * publishResults swaps the adapter's contents for the kept items.
 */
package com.briterex;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * ArrayAdapter whose filter keeps the items that contain the typed text anywhere, spaces
 * included, ignoring case (the default filter only matches word starts).
 */
public class FilterWithSpaceAdapter<T> extends ArrayAdapter<T> {
    private final List<T> items;

    public FilterWithSpaceAdapter(Context context, int resource, T[] items) {
        super(context, resource, new ArrayList<T>(Arrays.asList(items)));
        // This list is separate from the ArrayList copy given to super, which clear and addAll
        // rewrite, so every filter run starts from all the items.
        this.items = Arrays.asList(items);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> kept = new ArrayList<>();
                // A null constraint becomes the empty string, which every item contains, so
                // clearing the text brings back the full list.
                String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                for (T item : items) {
                    if (item.toString().toLowerCase(Locale.ROOT).contains(typed)) {
                        kept.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With auto-notify off, clear and addAll do not each fire a change; the single
                // notifyDataSetChanged call below reports both.
                setNotifyOnChange(false);
                clear();
                addAll((List<T>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
