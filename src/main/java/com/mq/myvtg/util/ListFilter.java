/*
 * Android's Filter runs performFiltering on a worker thread and publishResults on the UI thread.
 * The caller first wires the full list, the list the adapter shows and the adapter; filter(query)
 * then builds the matches in a new list and publishResults copies them into the shown list.
 */
package com.mq.myvtg.util;

import android.support.v7.widget.RecyclerView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters the source list into the result list in place, matching the query case-insensitively
 * anywhere in each item's toString. The source list is never changed; an empty query gives all.
 */
public class ListFilter<T> extends Filter {
    private List<T> sourceList;
    private List<T> resultList;
    private RecyclerView.Adapter<?> adapter;

    public void setSourceList(List<T> sourceList) {
        this.sourceList = sourceList;
    }

    public void setResultList(List<T> resultList) {
        this.resultList = resultList;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Trimmed and lowercased in Locale.ROOT, so "  Ann " matches "ANNA"; a null query gives
        // every item.
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
        List<T> found = new ArrayList<>();
        if (sourceList != null) {
            for (T item : sourceList) {
                // String.valueOf turns a null item into the text "null" instead of throwing.
                if (query.isEmpty() || String.valueOf(item).toLowerCase(Locale.ROOT).contains(query))
                    found.add(item);
            }
        }
        FilterResults results = new FilterResults();
        results.values = found;
        results.count = found.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Without a result list the matches are dropped.
        if (resultList == null)
            return;
        // Replaced in place, so anything holding this list object sees the matches.
        resultList.clear();
        resultList.addAll((List<T>) results.values);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
