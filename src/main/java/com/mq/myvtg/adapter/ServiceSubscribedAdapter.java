/*
 * Shows a flat list of services that a ListFilter narrows for the search bar. allItems keeps every
 * service and items holds what is shown. The constructor gives both list objects and the adapter
 * to the ListFilter as its source and result lists, so setItems refills them in place rather than
 * replacing them. Binding reads items by position and lets the listener adjust each row view. A
 * tap reports the service with its index in allItems, not its filtered position.
 */
package com.mq.myvtg.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.fragment.ServicesFragment;
import com.mq.myvtg.model.ModelServiceItem;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.ListFilter;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A flat list of services, filtered by name. A tap reports the service and its place in the whole
 * list; on the subscribed tab each row is marked as subscribed.
 */
public class ServiceSubscribedAdapter extends RecyclerView.Adapter<ServiceSubscribedAdapter.ServiceViewHolder> implements Filterable {
    private List<ModelServiceItem> allItems = new ArrayList<>();
    private List<ModelServiceItem> items = new ArrayList<>();
    private ListFilter<ModelServiceItem> filter = new ListFilter<>();
    private ItemActionListener listener;
    private ServicesFragment.ServiceTab tab;

    public ServiceSubscribedAdapter(ItemActionListener listener, ServicesFragment.ServiceTab tab) {
        this.listener = listener;
        this.tab = tab;
        filter.setSourceList(allItems);
        filter.setResultList(items);
        filter.setAdapter(this);
    }

    /** Every service, filtered or not. */
    public List<ModelServiceItem> getItems() {
        // This returns the live list, not a copy, so a caller's changes alter what the filter
        // searches.
        return allItems;
    }

    /** A copy of every service, for a screen that pages through them. */
    public List<ModelServiceItem> getAllItems() {
        return new ArrayList<>(allItems);
    }

    public void setItems(List<ModelServiceItem> list) {
        // Both lists restart as the full list, which drops any earlier filter result; a null list
        // leaves both empty.
        allItems.clear();
        items.clear();
        if (list != null) {
            allItems.addAll(list);
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_service_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        final ModelServiceItem item = items.get(position);
        // The subscribed mark shows only on the Subscribed tab; ServiceRecommendAdapter binds this
        // same holder with the mark off.
        holder.bind(item, tab == ServicesFragment.ServiceTab.Subscribed);
        // The position here is the filtered one, unlike the one onItemClick gets.
        listener.onItemView(holder.itemView, item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a filter leaves B and C out of A, B, C, tapping C (shown at 1) reports 2;
                // indexOf gives the first equal entry.
                listener.onItemClick(item, allItems.indexOf(item));
            }
        });
    }

    public interface ItemActionListener {
        void onItemView(View view, ModelServiceItem item, int position);

        void onItemClick(ModelServiceItem item, int position);
    }

    /** A service row: icon, name, short description and the subscribed mark. */
    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        TextView nameText;
        TextView descText;
        TextView stateText;

        /**
         * The child views are looked up once per inflated row, and bind only changes their
         * content.
         */
        ServiceViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.img_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            descText = (TextView) itemView.findViewById(R.id.txt_desc);
            stateText = (TextView) itemView.findViewById(R.id.txt_state);
        }

        void bind(ModelServiceItem item, boolean subscribed) {
            nameText.setText(item.name);
            descText.setText(item.shortDes);
            stateText.setVisibility(subscribed ? View.VISIBLE : View.GONE);
            AppUtils.loadImage(itemView.getContext(), iconImage, item.iconUrl, R.drawable.ic_default);
        }
    }
}
