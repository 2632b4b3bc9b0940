/*
 * Lists phone numbers found by a search, each with its price formatted by AppUtils.formatMoney. A
 * tap passes the number's model and the ServiceType fixed at construction to the listener.
 * addResults appends a page of results and clearResults empties the list. removeIsdn takes out one
 * number and notifies only that row.
 */
package com.mq.myvtg.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mq.myvtg.model.ModelFindIsdn;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.PackageService.ServiceType;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Numbers found by the search, with their price. A tap hands the number and the purchase type to
 * the listener.
 */
public class IsdnAdapter extends RecyclerView.Adapter<IsdnAdapter.IsdnViewHolder> {
    private final List<ModelFindIsdn> results = new ArrayList<>();
    private final OnIsdnClickListener listener;
    /**
     * Sent unchanged with every tap; it is the same for all rows of this adapter.
     */
    private final ServiceType type;

    public IsdnAdapter(OnIsdnClickListener listener, ServiceType type) {
        this.listener = listener;
        this.type = type;
    }

    /** A null page adds nothing; hasMore is the caller's paging state. */
    public void addResults(List<ModelFindIsdn> page, boolean hasMore) {
        if (page != null)
            results.addAll(page);
        // The whole list is refreshed even when the page is null or empty.
        notifyDataSetChanged();
    }

    public int getResultCount() {
        return results.size();
    }

    public void clearResults() {
        results.clear();
        notifyDataSetChanged();
    }

    /**
     * Only the first entry whose number equals isdn is removed. Entries with a null number are
     * skipped, and a null argument matches nothing, because String.equals(null) is false.
     * Returning right after the removal keeps i valid for notifyItemRemoved and stops the loop
     * from reading shifted indexes.
     */
    public void removeIsdn(String isdn) {
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).isdn != null && results.get(i).isdn.equals(isdn)) {
                results.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public IsdnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_isdn, parent, false);
        return new IsdnViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IsdnViewHolder holder, int position) {
        // Final so the click listener can capture this row's entry. The listener is replaced on
        // every bind, so a recycled row reports its current number.
        final ModelFindIsdn isdn = results.get(position);
        holder.isdnText.setText(isdn.isdn);
        holder.priceText.setText(AppUtils.formatMoney(holder.itemView.getContext(), isdn.price));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIsdnClick(isdn, type);
            }
        });
    }

    public interface OnIsdnClickListener {
        void onIsdnClick(ModelFindIsdn isdn, ServiceType type);
    }

    class IsdnViewHolder extends RecyclerView.ViewHolder {
        TextView isdnText;
        TextView priceText;

        public IsdnViewHolder(View itemView) {
            super(itemView);
            isdnText = (TextView) itemView.findViewById(R.id.tv_isdn);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }
}
