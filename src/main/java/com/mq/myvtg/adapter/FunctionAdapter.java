/*
 * Shows a fixed list of utility functions, one row per string id in LABELS, and reports a tap by
 * that id. Label text is looked up through the held Resources at bind time and in getItems.
 * Calling reload with a context in a new language therefore changes both the rows and any search
 * items built afterwards. Rows are made and bound by ItemViewHolder, which SearchAdapter also
 * uses, so both lists look alike and report taps the same way.
 */
package com.mq.myvtg.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The functions of the utilities tab, one row each. A tap reports the function's label string id,
 * which is also its key.
 */
public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.ItemViewHolder> {
    /**
     * The order here is the row order: position n binds LABELS[n]. The id is the value handed to
     * the listener, so each entry must stay distinct for a tap to name one function.
     */
    private static final int[] LABELS = {
            R.string.label_util_item_tracuoc, R.string.label_util_item_charge_history_card,
            R.string.label_util_item_napcuoc, R.string.label_util_item_muadata,
            R.string.label_util_item_doidata, R.string.label_util_item_chuyentien,
            R.string.label_util_item_ishare_history, R.string.label_util_item_ungtien,
            R.string.label_util_item_muaso, R.string.label_util_item_doiso,
            R.string.label_util_item_khoiphucso, R.string.label_util_item_doisim,
            R.string.label_util_item_khoagoidi, R.string.label_util_item_timcuahang};

    private OnItemClickListener listener;
    /**
     * Every label lookup goes through this field. Rows bound before a reload keep their old text
     * until notifyDataSetChanged rebinds them.
     */
    private Resources resources;

    public FunctionAdapter(Context context, OnItemClickListener listener, Resources resources) {
        this.listener = listener;
        this.resources = resources;
    }

    /** The labels are read again from the context, which may be in another language now. */
    public void reload(Context context) {
        resources = context.getResources();
        notifyDataSetChanged();
    }

    /** Every function with its label in the current language, for the search list. */
    public List<Item> getItems() {
        List<Item> items = new ArrayList<>();
        // New Item objects are built on each call, so a list taken before reload keeps the text of
        // the old language.
        for (int label : LABELS)
            items.add(new Item(label, resources.getString(label)));
        return items;
    }

    @Override
    public int getItemCount() {
        // The count never changes; only the label text does.
        return LABELS.length;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_function_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Each bind builds a fresh Item and click listener, so a recycled holder never reports the
        // id of the row it showed before.
        holder.bind(new Item(LABELS[position], resources.getString(LABELS[position])), listener);
    }

    public interface OnItemClickListener {
        void onItemClick(int label);
    }

    /** A function: its label string id and the label's text, which the search matches. */
    public static class Item {
        public final int labelRes;
        public final String label;

        public Item(int labelRes, String label) {
            this.labelRes = labelRes;
            this.label = label;
        }

        @Override
        public String toString() {
            // Anything that turns the item into a string sees the displayed label text rather than
            // the id.
            return label;
        }
    }

    /**
     * Static and package-visible so SearchAdapter can create and bind it without an instance of
     * this adapter.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        ItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
        }

        /**
         * The click listener is replaced on every bind and captures this item, so a tap reports
         * the id of the item bound last.
         */
        void bind(final Item item, final OnItemClickListener listener) {
            nameText.setText(item.label);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item.labelRes);
                }
            });
        }
    }
}
