/*
 * The adapter only reads the list it is given; the caller adds records or a null loading entry and
 * then calls notifyItemAdded or refreshAll. The constructor hooks an OnListEndListener to the
 * RecyclerView. Reaching the end calls the LoadMoreListener if one is set by then. A null entry
 * gets view type 0 and the animated loading row; a record gets type 1.
 */
package com.mq.myvtg.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.listener.OnListEndListener;
import com.mq.myvtg.model.ModelRefillHistory;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DateUtils;
import com.mylumitel.selfcare.app.R;

import java.util.List;

/**
 * Top-up rows of the caller's list; a null entry shows as the loading row. Scrolling to the end
 * asks the listener for more, and the caller decides whether another page exists.
 */
public class ChargeHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final List<ModelRefillHistory> histories;
    private LoadMoreListener loadMoreListener;

    public ChargeHistoryAdapter(Activity activity, List<ModelRefillHistory> histories, RecyclerView rv) {
        this.activity = activity;
        this.histories = histories;
        // Each new adapter adds another scroll listener to rv. Building two adapters for one
        // RecyclerView makes both react to the list end.
        rv.addOnScrollListener(new OnListEndListener() {
            @Override
            public void onListEnd() {
                // A list end reached before setLoadMoreListener is called is dropped.
                if (loadMoreListener != null)
                    loadMoreListener.onLoadMore();
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * position is where the caller has already put the new entry in histories.
     */
    public void notifyItemAdded(int position) {
        notifyItemInserted(position);
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for the loading entry, 1 for a record.
        return histories.get(position) != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = li.inflate(R.layout.cell_loadmore_bottom, parent, false);
            ((AnimationDrawable) ((ImageView) view.findViewById(R.id.icon_loading)).getDrawable()).start();
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new HistoryViewHolder(li.inflate(R.layout.cell_charge_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (!(holder instanceof HistoryViewHolder))
            return;
        ModelRefillHistory history = histories.get(position);
        HistoryViewHolder row = (HistoryViewHolder) holder;
        row.amountText.setText(AppUtils.formatMoney(activity, history.amount));
        // The date pattern comes from a string resource, so it follows the app's language
        // resources.
        row.timeText.setText(DateUtils.formatDate(history.time, activity.getString(R.string.date_format_tracuoc_01_cell)));
        row.serialText.setText(history.serial);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView amountText;
        TextView timeText;
        TextView serialText;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            amountText = (TextView) itemView.findViewById(R.id.tv_amount);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            serialText = (TextView) itemView.findViewById(R.id.tv_serial);
        }
    }
}
