/*
 * Renders one page of a BasePagerFragment. On view creation it either starts its spinner and asks
 * the pager whether to load (when isBaseClass is true) or hands its data straight to updatePage.
 * Retry and pull-to-refresh both ask shouldLoadPage again. The pager reports back through
 * onDataLoaded, which hides the spinner and shows or hides the error container. The three setters
 * must be called before the view exists, as PageAdapter.getItem does.
 */
package com.mq.myvtg.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.myvtg.model.ModelBasePageData;
import com.mylumitel.selfcare.app.R;

public class PageFragment extends Fragment {
    private ViewGroup rootView;
    private BasePagerFragment pagerFragment;
    private ModelBasePageData pageData;
    private int position;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout errorContainer;
    private TextView retryButton;
    private ImageView loadingImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This root is the container that updatePage later empties and fills with the page's inner
        // view.
        rootView = (ViewGroup) inflater.inflate(R.layout.cell_pager_base_news_detail, container, false);

        loadingImage = (ImageView)rootView.findViewById(R.id.img_loading);
        // A page that the system rebuilt with its activity got neither setter: it stays empty.
        if (pageData == null)
            return rootView;

        if (pageData.isBaseClass()) {
            if (loadingImage != null)
                ((AnimationDrawable)loadingImage.getDrawable()).start();

            pagerFragment.shouldLoadPage(position);
        } else {
            pagerFragment.updatePage(true, position, pageData);
        }

        errorContainer = (RelativeLayout)rootView.findViewById(R.id.error_container);

        retryButton = (TextView)rootView.findViewById(R.id.tv_try);
        if (retryButton != null)
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The spinner shows again and the error hides before the reload is requested.
                    loadingImage.setVisibility(View.VISIBLE);
                    errorContainer.setVisibility(View.GONE);

                    pagerFragment.shouldLoadPage(position);
                }
            });

        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
            // Pull-to-refresh works only when the pager enables it; BasePagerFragment returns
            // false by default.
            swipeRefresh.setEnabled(pagerFragment.isRefreshEnabled());

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefresh.setRefreshing(true);

                    pagerFragment.shouldLoadPage(position);
                }
            });
        }

        return rootView;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public PageFragment setPagerFragment(BasePagerFragment fragment) {
        this.pagerFragment = fragment;
        return this;
    }

    public PageFragment setPageData(ModelBasePageData data) {
        this.pageData = data;
        return this;
    }

    public void onDataLoaded(boolean isSuccess) {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);

        // The spinner is hidden for both outcomes.
        loadingImage.setVisibility(View.GONE);

        // Layouts without an error container only hide the spinner.
        if (errorContainer == null)
            return;

        if (!isSuccess) {
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            errorContainer.setVisibility(View.GONE);
        }
    }

    public PageFragment setPosition(int position) {
        this.position = position;
        return this;
    }
}
