/*
 * Lists money transfer history for a date range chosen in a DateRangeDialog, ten rows per page,
 * and appends further pages as the list scrolls. Choosing a range sets fromDate and toDate and
 * calls reload, which sets needsReload, resets pageNum and requests page 1. Each successful
 * response goes to showResults. That method either builds a new adapter (first page, or after a
 * reload) or swaps the trailing loading row for the new rows. A null entry in items marks the
 * loading row that the load-more listener appends. The picker opens by itself shortly after the
 * view is built, and cancelling it before any range is chosen leaves the screen.
 */
package com.mq.myvtg.fragment.changeservice;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mq.myvtg.adapter.IshareHistoryAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.dialog.DateRangeDialog;
import com.mq.myvtg.model.ModelIshareHistory;
import com.mq.myvtg.util.DateUtils;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class IshareHistoryFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private DateRangeDialog datePicker;
    private Date fromDate, toDate;
    private IshareHistoryAdapter adapter;
    private List<ModelIshareHistory> items;
    /**
     * Set by reload and cleared by the next showResults, which first throws away the old adapter
     * and rows.
     */
    private boolean needsReload;
    /**
     * Cleared in onStop so the delayed picker does not open on a stopped screen.
     */
    private boolean visible = true;
    /**
     * One-based; raised by load-more and lowered again when that page fails.
     */
    private int pageNum = 1;

    /**
     * Becomes true once a range has been chosen; it then stops the automatic picker and stops
     * cancel from leaving the screen.
     */
    private boolean dateFilteredFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the base class already holds a root view, it is returned as is and none of the
        // setup below runs again.
        if (rootView != null) {
            return rootView;
        }
        View view = inflater.inflate(R.layout.frgmt_ishare_history, container, false);
        initHeader(view);

        if (!dateFilteredFlag) {
            // open the date picker shortly after the view is created
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // visible is checked when the runnable fires, 300 ms later, not when it is
                    // posted.
                    if (visible)
                        onSearchButtonClick();
                }
            }, 300);
        }

        loadingImage = (ImageView) view.findViewById(R.id.img_loading);
        // The image's drawable must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Passes false so the list stays visible and the swipe spinner is the only loading
                // sign.
                reload(false);
            }
        });
        // Hidden until results arrive, a load fails, or the picker is cancelled.
        refreshLayout.setVisibility(View.GONE);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false lets the touch go on to other handlers after the keyboard is
                // hidden.
                return false;
            }
        });
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    private void showResults(final List<ModelIshareHistory> results, String errorMsg) {

        if (needsReload) {
            if (adapter != null) {
                adapter.setLoadMoreListener(null);
                adapter = null;
                items = null;
                recyclerView.setAdapter(null);
                pageNum = 1;
            }
            needsReload = false;
            refreshLayout.setRefreshing(false);
        }

        // True for the first page after a reload, and also before anything has loaded.
        if (adapter == null && items == null) {
            items = new ArrayList<>();
            items.addAll(results);
            adapter = new IshareHistoryAdapter(getContext(), items, recyclerView);
            adapter.setLoadMoreListener(new IshareHistoryAdapter.LoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // More is requested only while every page so far was full. With 10 rows, page
                    // 2 is requested; with 17 rows, the last page was short and nothing happens.
                    // An empty list also passes this test.
                    if (items.size() % 10 == 0) {
                        // The null row is the loading indicator; the next response or failure
                        // removes it.
                        items.add(null);
                        adapter.notifyItemInserted(items.size() - 1);
                        pageNum = pageNum + 1;
                        loadPage(pageNum);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            // Posted to the view's queue so the list edits run later on the UI thread, not inside
            // this call.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Remove loading item
                    items.remove(items.size() - 1);
                    // After removal, size is the old index of the last row: with 11 items the null
                    // sits at 10, and size becomes 10.
                    adapter.notifyItemRemoved(items.size());

                    // Load data
                    for (int i = 0; i < results.size(); i++) {
                        items.add(results.get(i));
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                    // Re-arms the adapter so a later scroll can trigger load-more again.
                    adapter.resetLoading();
                }
            });
        }
        refreshLayout.setRefreshing(false);
        refreshLayout.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);
        loadingAnimation.stop();
    }

    private void loadPage(int pageNum) {
        // Nothing is requested until a range has been chosen.
        if (fromDate == null || toDate == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageSize", 10);
        // Dates go as epoch-millisecond strings, while pageSize and pageNum go as Integers.
        params.put("startDate", fromDate.getTime() + "");
        params.put("endDate", toDate.getTime() + "");
        params.put("pageNum", pageNum);


        callApi("wsGetMoneyTransferHistory", params,
                ModelIshareHistory.class, new ApiCallback() {
                    @Override
                    public void onResponse(boolean ok, Object result) {
                        if (ok) {
                            // The result is cast unchecked to the model list for the given class.
                            showResults((List<ModelIshareHistory>) result,
                                    null);
                        } else {
                            // A failed further page drops its loading row; a pull to refresh
                            // starts paging again.
                            if (items != null && items.size() > 0 && items.get(items.size() - 1) == null) {
                                items.remove(items.size() - 1);
                                adapter.notifyItemRemoved(items.size());
                                // Uses the page that failed: a failed page 3 sets the field back
                                // to 2, so the next load-more asks for 3 again.
                                IshareHistoryFragment.this.pageNum = pageNum - 1;
                            }
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setVisibility(View.VISIBLE);
                            loadingImage.setVisibility(View.GONE);
                            loadingAnimation.stop();
                        }
                    }
                }
        );

    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected boolean showsSearchButton() {
        return true;
    }

    @Override
    protected int getButtonBackground() {
        return R.drawable.bg_btn_state_search;
    }

    @Override
    protected String getTitle() {
        // The trailing line keeps room for the date label that onSearch writes into the header.
        return getString(R.string.screen_title_ishare_history) + "\n ";
    }

    @Override
    protected void onSearchButtonClick() {
        // Built once and reused, so its listener and state last across openings.
        if (datePicker == null) {
            datePicker = new DateRangeDialog(getActivity(), true, new DateRangeDialog.OnSearchListener() {
                @Override
                public void onSearch(Date fromDate, Date toDate, String note) {
                    // Both dates are formatted as day/month/year and joined by " - ", with the
                    // note put in front when it is not null.
                    String dateLabel = DateUtils.formatDate(fromDate,
                            "dd/MM/yyyy") + " - " + DateUtils.formatDate(toDate, "dd/MM/yyyy");

                    if (note != null) {
                        dateLabel = note + " " + dateLabel;
                    }

                    String title = (getString(R.string.screen_title_ishare_history) + "\n" + dateLabel);

                    setHeaderTitle(header, title);

                    IshareHistoryFragment.this.fromDate = fromDate;
                    IshareHistoryFragment.this.toDate = toDate;
                    reload(true);
                    dateFilteredFlag = true;
                }

                @Override
                public void onCancel() {
                    // Shows the list again unless the loading image is up.
                    if (loadingImage.getVisibility() != View.VISIBLE) {
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                    if (!dateFilteredFlag) {
                        // Cancelling before any range was chosen leaves the screen, since there is
                        // nothing to show.
                        goBack();
                    }

                }
            });
        }

        datePicker.show();
    }

    public void reload(boolean showLoading) {
        // Set before the request, so the response replaces the list rather than appending to it.
        needsReload = true;
        pageNum = 1;
        if (showLoading) {
            refreshLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
        loadPage(1);
        recyclerView.requestFocus();

    }

    @Override
    public void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart; the delayed picker reads this flag.
        visible = false;
    }
}
