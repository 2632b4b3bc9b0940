/*
 * Turns a list of service groups into one flat RecyclerView list of group headers and service
 * rows, narrowed by a search keyword. setItems stores the groups and reruns filter with the last
 * keyword. filter rebuilds two parallel lists: rows holds what each position shows, and rowLists
 * holds, at the same position, the group's shown services for a service row or null for a header.
 * Binding reads both lists by position, and a tap hands the listener that shown list and the row's
 * index within it.
 */
package com.mq.myvtg.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mq.myvtg.model.ModelServiceGroup;
import com.mq.myvtg.model.ModelServiceItem;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The recommended services, grouped: a header row per group, then its services. A tap reports the
 * services of the tapped row's group as shown and the row's place among them.
 */
public class ServiceRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the view types from getItemViewType: a row that is a ModelServiceGroup is a
     * header, and any other row is a service.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_SERVICE = 1;

    private List<ModelServiceGroup> groups = new ArrayList<>();
    /** The rows shown: a ModelServiceGroup header or a service with the shown list it belongs to. */
    private List<Object> rows = new ArrayList<>();
    /**
     * This runs parallel to rows, index for index: null at a header, and at a service the one
     * shown list shared by every row of that group.
     */
    private List<List<ModelServiceItem>> rowLists = new ArrayList<>();
    /**
     * The keyword is kept trimmed and lower-cased so that setItems can apply the last search to
     * new groups.
     */
    private String keyword = "";
    private ItemClickListener listener;

    public ServiceRecommendAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    public List<ModelServiceGroup> getItems() {
        return groups;
    }

    public void setItems(List<ModelServiceGroup> groups) {
        // A null list becomes empty, so filter's loop never meets null.
        this.groups = groups != null ? groups : new ArrayList<ModelServiceGroup>();
        filter(keyword);
    }

    /** Shows the services whose name contains keyword, in groups that keep at least one. */
    public void filter(String keyword) {
        // Both sides are lower-cased with Locale.ROOT, so a search for " Data " matches a name
        // like "Mobile DATA".
        this.keyword = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        rows.clear();
        rowLists.clear();
        for (ModelServiceGroup group : groups) {
            List<ModelServiceItem> shown = new ArrayList<>();
            if (group.services != null)
                for (ModelServiceItem item : group.services)
                    if (this.keyword.isEmpty() || String.valueOf(item.name).toLowerCase(Locale.ROOT).contains(this.keyword))
                        shown.add(item);
            // A group with no matching service gets no header either.
            if (shown.isEmpty())
                continue;
            rows.add(group);
            rowLists.add(null);
            for (ModelServiceItem item : shown) {
                rows.add(item);
                rowLists.add(shown);
            }
        }
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof ModelServiceGroup ? TYPE_GROUP : TYPE_SERVICE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_GROUP)
            return new GroupViewHolder(li.inflate(R.layout.cell_service_group, parent, false));
        return new ServiceSubscribedAdapter.ServiceViewHolder(li.inflate(R.layout.cell_service_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).nameText.setText(((ModelServiceGroup) rows.get(position)).name);
            return;
        }
        final ModelServiceItem item = (ModelServiceItem) rows.get(position);
        final List<ModelServiceItem> shown = rowLists.get(position);
        ((ServiceSubscribedAdapter.ServiceViewHolder) holder).bind(item, false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three services shown in a group, tapping the second reports that list of
                // three and index 1; indexOf gives the first equal entry.
                listener.onItemClick(shown, shown.indexOf(item));
            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(List<ModelServiceItem> items, int position);
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        GroupViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
        }
    }
}
