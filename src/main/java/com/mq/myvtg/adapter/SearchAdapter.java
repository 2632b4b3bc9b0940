/*
 * Keeps a searchable copy of function items and shows the ones in items. It uses FunctionAdapter's
 * row layout and holder, so a tap reports the label id exactly as the functions list does. The
 * ListFilter is wired to allItems, items and this adapter in the constructor. setItems refills
 * both lists in place, so the same filter keeps working after new items are set.
 */
package com.mq.myvtg.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.mq.myvtg.util.ListFilter;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/** The utilities' functions whose label matches the search text; rows as in FunctionAdapter. */
public class SearchAdapter extends RecyclerView.Adapter<FunctionAdapter.ItemViewHolder> implements Filterable {
    private List<FunctionAdapter.Item> allItems = new ArrayList<>();
    private List<FunctionAdapter.Item> items = new ArrayList<>();
    /**
     * Created at construction, so getFilter never returns null.
     */
    private ListFilter<FunctionAdapter.Item> filter = new ListFilter<>();
    private FunctionAdapter.OnItemClickListener listener;

    public SearchAdapter(FunctionAdapter.OnItemClickListener listener) {
        this.listener = listener;
        filter.setSourceList(allItems);
        filter.setResultList(items);
        filter.setAdapter(this);
    }

    /** The items to search in; all are shown until a filter runs. */
    public void setItems(List<FunctionAdapter.Item> list) {
        // The lists are cleared and refilled rather than replaced, because the filter holds these
        // exact objects. A null list makes addAll throw.
        allItems.clear();
        allItems.addAll(list);
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FunctionAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FunctionAdapter.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_function_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FunctionAdapter.ItemViewHolder holder, int position) {
        // items holds the current match list, so positions refer to matches only.
        holder.bind(items.get(position), listener);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
