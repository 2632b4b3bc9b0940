/*
 * Shows the player's prize history from wsGetAllGift in a paged RecyclerView. fetchPage requests
 * page pageNumber of 12 items and appends the results. Reaching the list end asks for the next
 * page, and pull-to-refresh starts again from page 1 through reload. firstLoad and hasMore, both
 * updated by each response, decide whether list-end requests are sent.
 */
package com.mq.myvtg.fragment.lucky;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mq.myvtg.adapter.lucky.HistoryAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.listener.OnListEndListener;
import com.mq.myvtg.model.lucky.ModelLuckyHistory;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;
import java.util.List;

public class LuckyHistoryFragment extends BaseFragment {
    private HistoryAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Blocks list-end paging until the first response of a load has arrived.
     */
    boolean firstLoad = true;
    /**
     * Stays true while the last page came back full, meaning another page may exist.
     */
    boolean hasMore = true;
    int pageNumber = 1;
    final int pageSize = 12;

    /**
     * Restarts paging from page 1 with an empty adapter; the response clears the swipe indicator.
     */
    private void reload() {
        firstLoad = true;
        pageNumber = 1;
        hasMore = true;
        if (adapter != null) adapter.clear();
        fetchPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the existing view is reused, no request is made and hasMore is cleared, so list-end
        // scrolling loads nothing until a refresh.
        if (rootView != null) {
            hasMore = false;
            return rootView;
        }
        rootView = inflater.inflate(R.layout.frgmt_lucky_history, container, false);
        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ((TextView) rootView.findViewById(R.id.tv_header_name)).setText(session.subMainInfo.name);
        ((TextView) rootView.findViewById(R.id.tv_header_phone_number)).setText(session.getPhoneNumber());

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new HistoryAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new OnListEndListener() {
            @Override
            public void onListEnd() {
                // For example, after page 1 returned 12 items, reaching the end sends page 2; a
                // shorter page clears hasMore and paging stops.
                if (firstLoad) return;
                if (!hasMore) return;
                pageNumber += 1;
                fetchPage();
            }
        });
        hasMore = true;
        fetchPage();
        return rootView;
    }

    protected void fetchPage() {
        HashMap<String, Object> request = new HashMap<>();
        request.put("language", session.language.toUpperCase());
        request.put("gameCode", "LUCKYGAME_2018");
        request.put("pageSize", String.valueOf(pageSize));
        request.put("pageNumber", String.valueOf(pageNumber));
        // The load-more footer is shown only while more pages are expected, and the response hides
        // it in every case.
        if (hasMore) adapter.showLoadMore();

        callApi("wsGetAllGift", request, ModelLuckyHistory.class,
                new ApiCallback() {
                    @Override
                    public void onResponse(boolean success, Object result) {
                        adapter.hideLoadMore();
                        swipeRefresh.setRefreshing(false);
                        firstLoad = false;
                        if (success) {
                            List<ModelLuckyHistory> historyList = (List<ModelLuckyHistory>) result;
                            // A full page of pageSize items keeps paging on and 0 to 11 items stop
                            // it; a failed request changes neither the flag nor the list, and
                            // pageNumber stays advanced.
                            if (historyList.size() == pageSize) hasMore = true;
                            else hasMore = false;
                            adapter.addItems(historyList);
                        }
                    }
                });
    }
}
