package com.mq.myvtg.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/** Calls onListEnd when a downward scroll shows the last row. Callers guard against repeats. */
public abstract class OnListEndListener extends RecyclerView.OnScrollListener {

    public abstract void onListEnd();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
            return;
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1)
            onListEnd();
    }
}
