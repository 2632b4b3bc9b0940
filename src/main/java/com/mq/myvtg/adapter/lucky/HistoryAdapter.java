/*
 * Lists lucky-draw history entries, each with its gift name and time, and can add one loading row
 * after them. Pages accumulate through addItems until clear, while showLoadMore and hideLoadMore
 * toggle the extra row; each change redraws the whole list. getItemCount and getItemViewType both
 * treat any position past the entries as the loading row, so it always sits last.
 */
package com.mq.myvtg.adapter.lucky;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mq.myvtg.model.lucky.ModelLuckyHistory;
import com.mq.myvtg.util.DateUtils;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts won, newest first as the gateway sends them, with a loading row at the end while the
 * next page is on its way.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 0;

    private final Context context;
    private final List<ModelLuckyHistory> items = new ArrayList<>();
    /**
     * This is true while the loading row is counted at the end of the list.
     */
    private boolean loadingMore;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<ModelLuckyHistory> list) {
        if (list != null)
            items.addAll(list);
        // A null page still redraws, so a caller can pass one straight through.
        notifyDataSetChanged();
    }

    public void showLoadMore() {
        loadingMore = true;
        notifyDataSetChanged();
    }

    public void hideLoadMore() {
        loadingMore = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 20 entries and loading on, the count is 21 and position 20 is the loading row.
        return items.size() + (loadingMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(context);
        if (viewType == VIEW_TYPE_LOADING)
            return new RecyclerView.ViewHolder(li.inflate(R.layout.cell_loadmore_bottom, parent, false)) {
            };
        return new GiftViewHolder(li.inflate(R.layout.cell_lucky_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (!(holder instanceof GiftViewHolder))
            return;
        ModelLuckyHistory gift = items.get(position);
        ((GiftViewHolder) holder).nameText.setText(gift.giftName);
        ((GiftViewHolder) holder).timeText.setText(DateUtils.formatDate(gift.time, "dd/MM/yyyy HH:mm"));
    }

    class GiftViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView timeText;

        GiftViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_gift_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
