/*
 * The row pairs are built once in the constructor and not changed after. Each bind sets the icon
 * and label from resource ids. A tap sends the icon id to the ItemClickListener. With callEnabled
 * false there are four rows; otherwise five, with the call row first.
 */
package com.mq.myvtg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The support channels, one row each. A row is keyed by its icon, and a tap reports that icon's
 * drawable id. The call row is left out when the device cannot dial.
 */
public class CustomerCareAdapter extends RecyclerView.Adapter<CustomerCareAdapter.ItemViewHolder> {
    /** Pairs of {icon, label}. */
    private final List<int[]> items = new ArrayList<>();
    /**
     * Made once from the constructor's context and reused for every row.
     */
    private final LayoutInflater inflater;
    private final ItemClickListener listener;

    public CustomerCareAdapter(Context context, ItemClickListener listener, boolean callEnabled) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        if (callEnabled)
            items.add(new int[]{R.drawable.more_ic_state_customer_service, R.string.cell_cskh_item_call});
        items.add(new int[]{R.drawable.cskh_ic_state_faq, R.string.cell_cskh_item_faq});
        items.add(new int[]{R.drawable.cskh_ic_state_email, R.string.label_cskh_email_us});
        items.add(new int[]{R.drawable.cskh_ic_state_giaidap, R.string.cell_cskh_item_fanpage});
        items.add(new int[]{R.drawable.cskh_ic_state_chat, R.string.cell_cskh_item_chat});
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.cell_cskh_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Final so the click listener keeps this row's pair. Each bind replaces the listener, so
        // recycled rows report their current item.
        final int[] item = items.get(position);
        holder.iconView.setImageResource(item[0]);
        // The int is taken as a string resource id.
        holder.nameText.setText(item[1]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon id, not the position, is reported, because positions shift when the
                // call row is absent. FAQ sits at position 1 with it and 0 without.
                listener.onItemClick(item[0]);
            }
        });
    }

    public interface ItemClickListener {
        /**
         * resourceId is the row's icon drawable id.
         */
        void onItemClick(int resourceId);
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
