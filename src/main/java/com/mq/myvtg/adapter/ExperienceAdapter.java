package com.mq.myvtg.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.model.ModelExperience3G4G;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.ListFilter;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3G/4G experience links. allItems is the filter's source and items the displayed copy; both
 * lists are changed in place so the filter keeps seeing them. A tap opens the row's link, but only
 * while the screen has the adapter registered.
 */
public class ExperienceAdapter extends RecyclerView.Adapter<ExperienceAdapter.ItemViewHolder> implements Filterable {
    private final List<ModelExperience3G4G.Item> allItems = new ArrayList<>();
    private final List<ModelExperience3G4G.Item> items = new ArrayList<>();
    private ListFilter<ModelExperience3G4G.Item> filter;
    private boolean registered;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_experience_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final ModelExperience3G4G.Item item = items.get(position);
        holder.nameText.setText(item.name);
        AppUtils.loadImage(holder.itemView.getContext(), holder.iconView, item.iconUrl, R.drawable.ic_default);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (registered && item.url != null)
                    DeviceUtils.openUrl(view.getContext(), item.url);
            }
        });
    }

    /** Shows the links of data in place of the current ones; null data is ignored. */
    public void setData(ModelExperience3G4G data) {
        if (data == null || data.items == null)
            return;
        allItems.clear();
        allItems.addAll(data.items);
        items.clear();
        items.addAll(allItems);
        notifyDataSetChanged();
    }

    public List<ModelExperience3G4G.Item> getData() {
        return items;
    }

    public void clearData() {
        allItems.clear();
        items.clear();
        notifyDataSetChanged();
    }

    /** Starts a search for query: an empty one shows every link at once. Filter with getFilter. */
    public ExperienceAdapter search(String query) {
        if (query == null || query.isEmpty()) {
            items.clear();
            items.addAll(allItems);
            notifyDataSetChanged();
        }
        return this;
    }

    public void register() {
        registered = true;
    }

    public void unregister() {
        registered = false;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ListFilter<>();
            filter.setResultList(items);
            filter.setSourceList(allItems);
            filter.setAdapter(this);
        }
        return filter;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
        }
    }
}
