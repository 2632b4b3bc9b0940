/*
 * Reuses StoreMapAdapter but replaces its map cell with a text header row and lists searchResults
 * below the header. The constructor passes no touch callback, and it passes a StoreMapListener
 * whose only non-empty method forwards store clicks to the StoreClickListener. setSearchStores
 * fills both stores and searchResults with the same items. getFilter builds one ListFilter that
 * reads from stores, writes into searchResults and refreshes this adapter. Each getItemCount call
 * reports the result count, without the header, to the CountListener.
 */
package com.mq.myvtg.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.model.ModelStore;
import com.mq.myvtg.util.ListFilter;
import com.mq.myvtg.util.PackageService.AreaType;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

public class NearestStoreAdapter extends StoreMapAdapter implements Filterable {

    private static final String TAG2 = "j";

    private CountListener countListener;
    private ListFilter<ModelStore> filter;

    public NearestStoreAdapter(BaseFragment fragment, final StoreClickListener listener, CountListener countListener) {
        super(fragment, null, new StoreMapAdapter.StoreMapListener() {
            @Override
            public void onMyLocationClick() {
            }

            @Override
            public void onLocationChanged(double latitude, double longitude) {
            }

            @Override
            public void onProvinceClick(AreaType type) {
            }

            @Override
            public void onStoreClick(ModelStore store) {
                listener.onStoreSelected(store);
            }
        });
        this.countListener = countListener;
    }

    @Override
    public int getItemCount() {
        if (countListener != null) {
            // RecyclerView calls getItemCount often, so the listener can get the same count many
            // times. Example: with 3 results the listener gets 3 and the method returns 4.
            countListener.onCountChanged(searchResults == null ? 0 : searchResults.size());
        }
        // A null searchResults gives 0 rows, so not even the header is shown.
        return searchResults != null ? searchResults.size() + 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder createMapViewHolder(LayoutInflater li, ViewGroup parent) {
        View view = li.inflate(R.layout.cell_simple_list_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has nothing to bind. Store rows read searchResults at position - 1, so row 1
        // shows the first result.
        if (holder instanceof StoreViewHolder) {
            ((StoreViewHolder) holder).bind(searchResults.get(position - 1));
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
            TextView text = (TextView) view.findViewById(R.id.text);
            text.setText(R.string.label_nearest_store);
        }
    }

    /**
     * Both lists are emptied and refilled in place instead of replaced, so a filter built earlier
     * by getFilter still points at these same list objects.
     */
    public void setSearchStores(List<ModelStore> stores) {
        if (this.stores == null) {
            this.stores = new ArrayList<>();
        }
        this.stores.clear();

        if (searchResults == null) {
            searchResults = new ArrayList<>();
        }
        searchResults.clear();

        if (stores != null && stores.size() > 0) {
            this.stores.addAll(stores);
            searchResults.addAll(stores);
        }
        notifyDataSetChanged();
    }

    @Override
    public void clearStores() {
        if (stores != null) {
            stores.clear();
        }
        if (searchResults != null) {
            searchResults.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // The filter is built once and keeps the list objects that exist at that moment.
        if (filter == null) {
            filter = new ListFilter<>();
            filter.setResultList(searchResults);
            filter.setSourceList(stores);
            filter.setAdapter(this);
        }
        return filter;
    }

    public interface CountListener {
        void onCountChanged(int count);
    }

    public interface StoreClickListener {
        void onStoreSelected(ModelStore store);
    }
}
