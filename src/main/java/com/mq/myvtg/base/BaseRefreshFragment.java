/*
 * Adds pull-to-refresh and shared load/error handling to BaseFragment. loadData shows the full
 * loading indicator only when no swipe refresh is running, and clears both indicators when
 * canLoadData is false. handleResponse ends both indicators. It shows the error and returns true
 * for a failed call, and returns false so the caller handles success.
 */
package com.mq.myvtg.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.mylumitel.selfcare.app.R;

public abstract class BaseRefreshFragment extends BaseFragment {
    protected SwipeRefreshLayout swipeRefresh;
    /**
     * Raised during a pull refresh; cleared on failure, or straight away when no load can start.
     */
    protected boolean refreshing = false;

    protected boolean handleResponse(boolean isSucceeded, Object response, String errorMessage) {
        hideLoading();
        stopRefreshing();
        if (!isSucceeded) {
            showError(errorMessage);
            refreshing = false;
            return true;
        }

        return false;
    }

    protected void loadData() {
        if (!isRefreshing()) {
            showLoading();
        }

        if (!canLoadData()) {
            hideLoading();
            stopRefreshing();
        }
    }

    protected boolean isRefreshing() {
        return swipeRefresh != null && swipeRefresh.isRefreshing();
    }

    protected void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setVisibility(View.VISIBLE);
        }
    }

    protected void onPullRefresh() {}

    protected void initSwipeRefresh(View view) {
        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        // Layouts without swipe_refresh_layout get no pull-to-refresh.
        if (swipeRefresh == null)
            return;

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                // When no load can start, loadData only clears the indicators, so the spinner and
                // the flag reset right away.
                if (!canLoadData()) {
                    refreshing = true;
                    loadData();
                    swipeRefresh.setRefreshing(false);
                    refreshing = false;
                } else {
                    // Raised before onPullRefresh and loadData run; the swipe is already spinning,
                    // so loadData skips the full loading indicator.
                    refreshing = true;

                    onPullRefresh();

                    loadData();
                }
            }
        });
    }
}
