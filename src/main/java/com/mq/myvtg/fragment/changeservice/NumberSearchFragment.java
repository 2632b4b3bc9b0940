/*
 * Searches numbers for sale by price range and number pattern, loading pages of 10 from
 * wsFindIsdnToBuy into IsdnAdapter and fetching the next page when scrolling nears the list end.
 * The click listener, the scroll listener and loadIsdnList share the flags canSearch, clearing,
 * skipNextLoad and loadingMore, which let only one request run at a time. After 200 px of downward
 * scrolling, the full search form animates away and a one-line summary bar takes its place;
 * tapping the bar or pressing back brings the form back. Tapping a number opens a purchase screen
 * chosen by type, and a purchase-success event removes that number from the list.
 */
package com.mq.myvtg.fragment.changeservice;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.myvtg.adapter.IsdnAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.model.ModelFindIsdn;
import com.mq.myvtg.model.ModelServiceInfo;
import com.mq.myvtg.ui.MoneyEditText;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.PackageService;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;
import java.util.List;

public class NumberSearchFragment extends BaseFragment {
    private TextView searchInputView;
    private TextView searchResultView;
    private View searchForm;
    private View searchInputContainer;
    private MoneyEditText minPriceInput;
    private MoneyEditText maxPriceInput;
    private EditText phoneInput;
    private Button searchButton;
    private Button clearButton;
    /**
     * The criteria are copied from the inputs only on a search tap, so later pages keep using them
     * even after the inputs are edited.
     */
    private long minPrice = 0;
    private long maxPrice = 0;
    private String isdnPattern = "";
    private IsdnAdapter isdnAdapter;
    private PackageService.ServiceType type = PackageService.ServiceType.MuaSo;
    private ModelServiceInfo serviceInfo;
    /**
     * Blocks overlapping search and clear taps and page loads until a request finishes or a load
     * returns early.
     */
    private boolean canSearch = true;
    /**
     * Set by a clear tap and consumed by the next loadIsdnList call, which then sends nothing.
     */
    private boolean clearing = false;
    /**
     * Set by a search tap so that the scroll listener ignores the first list-end check after it
     * and clears the flag.
     */
    private boolean skipNextLoad = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboard();
            switch (view.getId()) {
                case R.id.btn_search_num: {
                    if (!canSearch) {
                        return;
                    }
                    canSearch = false;
                    minPrice = AppUtils.parseMoney(minPriceInput.getText().toString());
                    maxPrice = AppUtils.parseMoney(maxPriceInput.getText().toString());
                    isdnPattern = phoneInput.getText().toString();
                    // Resetting before loading restarts the search at page 1 with an empty
                    // adapter. loadingMore false keeps the loading indicator up for this first
                    // page.
                    resetSearch();
                    loadingMore = false;
                    skipNextLoad = true;
                    // A clear's flag is for the list-end load that the clear sets off, not a search.
                    clearing = false;
                    loadIsdnList();
                    break;
                }
                case R.id.input_search_container: {
                    // Tapping the summary bar brings back the full search form.
                    collapseSearchBar();
                    break;
                }
                case R.id.btn_clear_search: {
                    if (!canSearch) {
                        return;
                    }
                    canSearch = false;
                    clearing = true;
                    // The clearing flag makes the next list-end loadIsdnList call return without a request.
                    // minPrice, maxPrice and isdnPattern still hold the last search, so that call
                    // would otherwise search with criteria the user just cleared.
                    resetSearch();
                    clearInputs();
                    break;
                }
            }
        }
    };

    private boolean loadingMore = false;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Downward pixels scrolled since the list last went idle or moved up. Any upward or
        // zero-dy report sets it back to 0.
        int scrolledDistance = 0;
        // A load starts when the last visible item is within this many of the end. For example,
        // with 10 items and the last visible at position 8, 10 <= 8 + 2 holds, so a load starts.
        int threshold = 2;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrolledDistance = 0;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                scrolledDistance += dy;
                // Once 200 px have built up in one downward gesture, the form starts to hide.
                // Later calls during the animation return early on the collapsing flag.
                if (scrolledDistance >= 200) {
                    expandSearchBar();
                }
            } else {
                scrolledDistance = 0;
            }
            // The cast relies on the LinearLayoutManager set in onCreateView.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager.getItemCount() <= layoutManager.findLastVisibleItemPosition() + threshold) {
                if (skipNextLoad) {
                    skipNextLoad = false;
                    return;
                }
                // One page at a time: the scroll goes on reporting the end while a page loads.
                if (!canSearch) {
                    return;
                }
                canSearch = false;
                loadingMore = true;
                loadIsdnList();
            }
        }
    };

    private int pageNum = 1;
    boolean hasMore = true;

    /**
     * Every response reopens canSearch. The only caller passes a null message, so a failed page
     * shows no error here and pageNum stays the same, letting the next list-end check retry that
     * page.
     */
    private void onSearchResult(boolean success, List<ModelFindIsdn> result, String message) {
        hideLoading();
        canSearch = true;
        if (!success) {
            if (message != null) {
                AppUtils.showError(getActivity(), message);
            }
            return;
        }
        // A page shorter than the page size of 10, or a null page, ends the search. For example, 7
        // results set hasMore false, and the next list-end load returns at the hasMore check.
        // pageNum still advances.
        if (result == null || result.size() < 10) {
            hasMore = false;
        }
        pageNum++;
        isdnAdapter.addResults(result, hasMore);
        updateResultCount();
    }

    private void updateResultCount() {
        String resultLabel = getString(R.string.label_search_result_count);
        // The label is a format string filled with the adapter's current count.
        searchResultView.setText(String.format(resultLabel, isdnAdapter.getResultCount()));
    }

    /**
     * Builds the summary bar text from the raw inputs. A min and max price give "<min> ~ <max>",
     * and a number pattern is joined with " - ". A max price without a min is left out, and empty
     * inputs give "".
     */
    private void updatePriceText() {
        String minPriceText = minPriceInput.getText().toString();
        String maxPriceText = maxPriceInput.getText().toString();
        String phoneText = phoneInput.getText().toString();
        String input = "";
        if (minPriceText.length() > 0) {
            input = AppUtils.formatMoney(getActivity(), AppUtils.parseMoney(minPriceText));
            if (maxPriceText.length() > 0) {
                input += " ~ " + AppUtils.formatMoney(getActivity(), AppUtils.parseMoney(maxPriceText));
            }
        }
        if (phoneText.length() > 0) {
            if (input.length() > 0) {
                input += " - ";
            }
            input += phoneText;
        }

        searchInputView.setText(input);
    }

    /**
     * Puts paging back to page 1 with more pages expected and empties the adapter, ready for a new
     * search.
     */
    private void resetSearch() {
        pageNum = 1;
        hasMore = true;
        isdnAdapter.clearResults();
    }

    private void clearInputs() {
        minPriceInput.setText("");
        maxPriceInput.setText("");
        phoneInput.setText("");
        updateResultCount();
        // Unlike a search, a clear reopens canSearch at once, because it sends no request.
        canSearch = true;
    }

    /**
     * Order matters. A pending clear is consumed first, even when no pages remain; a search tap drops it.
     */
    private void loadIsdnList() {
        // the first list-end load request after clearing the inputs is swallowed
        if (clearing) {
            clearing = false;
            canSearch = true;
            return;
        }
        // No pages remain, so canSearch is reopened, since no response will come to do it.
        if (!hasMore) {
            canSearch = true;
            return;
        }
        // For a scroll-triggered page the indicator is shown and hidden at once, so only a fresh
        // search shows it. loadingMore is consumed here.
        showLoading();
        if (loadingMore) {
            loadingMore = false;
            hideLoading();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("subType", session.getSubType());
        params.put("minPrice", minPrice);
        params.put("maxPrice", maxPrice);
        params.put("isdnPattern", isdnPattern);
        // The page size must match the 10 that onSearchResult uses to spot the last page.
        params.put("pageSize", 10);
        params.put("pageNum", pageNum);
        callApi("wsFindIsdnToBuy", params, ModelFindIsdn.class, new ApiCallback() {
            @Override
            public void onResponse(boolean success, Object result) {
                onSearchResult(success, ((List<ModelFindIsdn>) result), null);
            }
        });
    }

    /**
     * Measured 500 ms after the view is created and 0 until then, so an animation run before that
     * goes from 0 to 0.
     */
    private int searchFormHeight;
    private int searchBarHeight;
    /**
     * collapsing is true from the start of expandSearchBar until collapseSearchBar's animation
     * ends. expanded turns false only when expandSearchBar's animation ends. Together they let
     * each method run once per hide-and-show cycle.
     */
    private boolean collapsing = false;
    private boolean expanded = true;

    /**
     * Over 230 ms, the form shrinks from searchFormHeight to 0 while the summary bar grows from 0
     * to searchBarHeight.
     */
    private void expandSearchBar() {
        if (collapsing) {
            return;
        }
        collapsing = true;
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchForm.getLayoutParams();
        final RelativeLayout.LayoutParams inputLayoutParams = (RelativeLayout.LayoutParams) searchInputContainer.getLayoutParams();
        ValueAnimator animation = ValueAnimator.ofInt(0, searchFormHeight);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                layoutParams.height = searchFormHeight - value;
                searchForm.setLayoutParams(layoutParams);
            }
        });
        animation.setInterpolator(new LinearInterpolator());
        ValueAnimator inputSearchBar = ValueAnimator.ofInt(0, searchBarHeight);
        inputSearchBar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                inputLayoutParams.height = value;
                searchInputContainer.setLayoutParams(inputLayoutParams);
            }
        });
        inputSearchBar.setInterpolator(new LinearInterpolator());
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(animation, inputSearchBar);
        animationSet.setDuration(230).start();
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Until this runs, expanded is still true, so a back press or bar tap during the
                // 230 ms does not bring the form back.
                expanded = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The summary text is filled in as the bar starts to appear, from the inputs as they are
        // now.
        updatePriceText();
    }

    /**
     * The reverse of expandSearchBar: the form grows back to searchFormHeight and the summary bar
     * shrinks to 0. expanded is set before the animation, so repeated taps start only one.
     */
    private void collapseSearchBar() {
        if (expanded) {
            return;
        }
        expanded = true;
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchForm.getLayoutParams();
        final RelativeLayout.LayoutParams inputLayoutParams = (RelativeLayout.LayoutParams) searchInputContainer.getLayoutParams();
        ValueAnimator animation = ValueAnimator.ofInt(0, searchFormHeight);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                layoutParams.height = value;
                searchForm.setLayoutParams(layoutParams);
            }
        });
        animation.setInterpolator(new LinearInterpolator());
        ValueAnimator inputSearchBar = ValueAnimator.ofInt(0, searchBarHeight);
        inputSearchBar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                inputLayoutParams.height = searchBarHeight - value;
                searchInputContainer.setLayoutParams(inputLayoutParams);
            }
        });
        inputSearchBar.setInterpolator(new LinearInterpolator());
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(animation, inputSearchBar);
        animationSet.setDuration(230).start();
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only now can the scroll listener start hiding the form again.
                collapsing = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view already held in the base class's rootView field is reused, so the list, adapter
        // and listeners are not rebuilt.
        if (rootView != null) {
            return rootView;
        }
        View rootView = inflater.inflate(R.layout.frgmt_muaso_02, container, false);
        initHeader(rootView);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves the touch to the views' normal handling after the
                // keyboard is hidden.
                hideKeyboard();
                return false;
            }
        });

        searchForm = rootView.findViewById(R.id.search_form);
        searchInputContainer = rootView.findViewById(R.id.input_search_container);
        searchInputView = (TextView) rootView.findViewById(R.id.input_search);
        searchResultView = (TextView) rootView.findViewById(R.id.txt_search_result);
        minPriceInput = (MoneyEditText) rootView.findViewById(R.id.input_price_min);
        maxPriceInput = (MoneyEditText) rootView.findViewById(R.id.input_price_max);
        phoneInput = (EditText) rootView.findViewById(R.id.input_sdt);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // A tap on a buy-type number opens BuyNumberFragment, and any other type opens
        // BuyNumberConfirmFragment. Both get the number, serviceInfo and the type.
        isdnAdapter = new IsdnAdapter(new IsdnAdapter.OnIsdnClickListener() {
            @Override
            public void onIsdnClick(ModelFindIsdn isdn, PackageService.ServiceType type) {
                if (type == PackageService.ServiceType.MuaSo) {
                    pushFragment(new BuyNumberFragment().setFindIsdn(isdn).setServiceInfo(serviceInfo).setPurchaseType(type));
                } else {
                    pushFragment(new BuyNumberConfirmFragment().setFindIsdn(isdn).setServiceInfo(serviceInfo).setPurchaseType(type));
                }
            }
        }, type);

        recyclerView.setAdapter(isdnAdapter);

        recyclerView.addOnScrollListener(scrollListener);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The screen may have been left within the 500 ms.
                if (getActivity() == null)
                    return;
                // The height is read after the delay because a view reports 0 until it has been
                // laid out.
                searchFormHeight = searchForm.getHeight();
                searchBarHeight = getResources().getDimensionPixelSize(R.dimen.muaso_02_search_bar_height);
            }
        }, 500);

        searchInputContainer.setOnClickListener(clickListener);

        searchButton = (Button) rootView.findViewById(R.id.btn_search_num);
        clearButton = (Button) rootView.findViewById(R.id.btn_clear_search);
        searchButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);

        // Sets the count label before any search result has arrived.
        updateResultCount();
        return rootView;
    }

    /**
     * Returns this for chaining. The type is read by the adapter at creation and by getTitle.
     */
    public NumberSearchFragment setType(PackageService.ServiceType type) {
        this.type = type;
        return this;
    }

    public NumberSearchFragment setServiceInfo(ModelServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
        return this;
    }

    @Override
    protected String getTitle() {
        return getString((type == PackageService.ServiceType.DoiSo) ? R.string.label_number_change_02 : R.string.label_number_purchase);
    }

    @Override
    protected boolean handleBackPressed() {
        // While the form is hidden, back brings it back instead of leaving the screen.
        if (!expanded) {
            collapseSearchBar();
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void onEvent(String channel, String eventName, Object data) {
        switch (eventName) {
            case "KEY_BUY_ISDN_SUCCESS":
                // The event data is expected to be the bought number as a String, and that number
                // is taken out of the list. Other events are ignored.
                String isdn = (String) data;
                isdnAdapter.removeIsdn(isdn);
                break;
        }
    }
}
