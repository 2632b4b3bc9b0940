/*
 * Shows transfer history rows in a RecyclerView and shows a loading row for each null entry in the
 * list. It also asks a listener for more data when scrolling nears the end of the list. The
 * constructor attaches a scroll listener only when the given RecyclerView uses a
 * LinearLayoutManager. Once that listener fires onLoadMore it sets loadingMore, and it stays
 * silent until resetLoading clears the flag. Non-null entries are bound with sender, receiver,
 * formatted amount and formatted time.
 */
package com.mq.myvtg.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mq.myvtg.model.ModelIshareHistory;
import com.mq.myvtg.ui.TVRobotoLight;
import com.mq.myvtg.ui.TVRobotoMedium;
import com.mq.myvtg.ui.TVRobotoRegular;
import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

import java.util.List;

public class IshareHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final int viewTypeItem = 1;
    final int viewTypeLoading = 0;
    Context context;
    List<ModelIshareHistory> histories;

    public IshareHistoryAdapter(Context context, List<ModelIshareHistory> histories, RecyclerView rv) {
        this.context = context;
        this.histories = histories;

        // With no RecyclerView, or with another kind of layout manager, the fields are still set
        // but no scroll listener is added, so onLoadMore never fires.
        if (rv == null || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both values are read fresh on every scroll event, so rows added between scrolls
                // are counted.
                itemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                if (!loadingMore) {
                    // Loads more when itemCount is at most lastVisible + loadMoreThreshold.
                    // Example: values of 10 and 8 with a threshold of 2 give 10 <= 10.
                    if (itemCount <= lastVisible + loadMoreThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, so one trigger
                        // without a listener also blocks later triggers until resetLoading.
                        loadingMore = true;
                    }
                }
            }
        });
    }

    private HistoryViewHolder createHistoryViewHolder(LayoutInflater li, ViewGroup parent) {
        View v = li.inflate(R.layout.cell_ishare_history_item, parent, false);
        return new HistoryViewHolder(v);
    }

    /**
     * These fields are shared with the scroll listener. loadingMore is the only gate against
     * repeated load requests.
     */
    int lastVisible;
    int loadMoreThreshold = 2;
    int itemCount;
    boolean loadingMore;

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in histories yields the loading row, and any other entry yields a history
        // row.
        return histories.get(position) != null ? viewTypeItem : viewTypeLoading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        if (viewType == viewTypeItem) {
            vh = createHistoryViewHolder(li, parent);
        } else {
            vh = createLoadingViewHolder(li, parent);
        }
        return vh;
    }

    public LoadingViewHolder createLoadingViewHolder(LayoutInflater li, ViewGroup parent) {
        View view = li.inflate(R.layout.cell_loadmore_bottom, parent, false);
        return new LoadingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind, so only history rows are filled. The position is
        // stored as the row's tag.
        if (holder instanceof HistoryViewHolder) {
            holder.itemView.setTag(position);
            ModelIshareHistory history = histories.get(position);
            HistoryViewHolder ishareHolder = (HistoryViewHolder) holder;
            ishareHolder.senderText.setText(history.fromIsdn);
            ishareHolder.receiverText.setText(history.toMsisdn);
            ishareHolder.amountText.setText(AppUtils.formatMoney(context, history.transferMoney));
            // The date pattern comes from a string resource, so it can differ per locale.
            String datePattern = context.getString(R.string.date_format_tracuoc_01_cell);
            String time = com.mq.myvtg.util.DateUtils.formatDate(history.transfer_time, datePattern);
            ishareHolder.timeText.setText(time);
        }
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TVRobotoMedium senderText;
        TVRobotoMedium receiverText;
        TVRobotoLight amountText;
        TVRobotoRegular timeText;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            senderText = (TVRobotoMedium) itemView.findViewById(R.id.tv_sender);
            receiverText = (TVRobotoMedium) itemView.findViewById(R.id.tv_receiver);
            amountText = (TVRobotoLight) itemView.findViewById(R.id.tv_amt);
            timeText = (TVRobotoRegular) itemView.findViewById(R.id.tv_time);
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
            // The animation starts when the holder is created, not when it is bound. This cast
            // needs the icon_loading drawable to be an AnimationDrawable.
            ImageView loadingImage = (ImageView) itemView.findViewById(R.id.icon_loading);
            ((AnimationDrawable) loadingImage.getDrawable()).start();
        }
    }

    LoadMoreListener loadMoreListener;

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Must be called once a load-more request finishes; until then, no further onLoadMore calls
     * happen.
     */
    public void resetLoading() {
        loadingMore = false;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
