/*
 * Shows a detail screen whose pages live in a ViewPager, one PageFragment per position, filled
 * lazily. initPages must run before the view is built: it sizes the pages list and sets the start
 * position. The adapter hands each PageFragment the shared page data for its position.
 * shouldLoadPage is true only for a page within one position of the current page that has not been
 * loaded yet; a loaded page is rebound from its cached data instead. Load results come back
 * through updatePage, which swaps the page's placeholder for a createPageView view and fills it
 * with bindPageView. Selecting a page rechecks its neighbours.
 */
package com.mq.myvtg.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mq.myvtg.model.ModelBasePageData;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerFragment extends BaseFragment {
    private LayoutInflater inflater;
    protected ViewPager viewPager;
    protected List<ModelBasePageData> pages;
    private int currentPosition;
    private int pageMargin;

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getCloseButtonBg() {
        return R.drawable.bg_btn_state_close;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses an existing rootView instead of inflating a new layout.
        if (rootView != null)
            return rootView;

        View view = inflater.inflate(R.layout.frgmt_new_detail, container, false);

        // Kept because updatePage builds page views later, outside onCreateView.
        this.inflater = inflater;

        initHeader(view);
        setupViewPager(view);

        return view;
    }

    protected abstract ViewGroup createPageView(LayoutInflater inflater, ViewGroup container, int position);
    protected abstract void bindPageView(View view, ModelBasePageData data);

    protected void updatePage(boolean isSucceeded, int position, ModelBasePageData data) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pagerId>:<position>"; e.g.
        // pager id 42 and position 3 give "android:switcher:42:3". A page not created yet is not
        // found, and nothing is updated.
        String key = "android:switcher:" + viewPager.getId() + ":" + position;
        PageFragment pageFragment = (PageFragment) getChildFragmentManager().findFragmentByTag(key);

        if (pageFragment == null)
            return;

        // Reported before the failure return, so the spinner stops and the error view shows even
        // when loading failed.
        pageFragment.onDataLoaded(isSucceeded && data != null);
        if (!isSucceeded || data == null)
            return;

        ViewGroup pageView = pageFragment.getRootView();

        if (pages == null)
            pages = new ArrayList<>();

        data.isLoaded = true;

        // The position must already exist in pages, as initPages arranges; set does not grow the
        // list.
        pages.set(position, data);

        ImageView loadingImage = (ImageView)pageView.findViewById(R.id.img_loading);
        if (loadingImage != null)
            loadingImage.setVisibility(View.GONE);

        ViewGroup innerView = (ViewGroup) pageView.findViewById(R.id.inner_view);
        // The first successful bind replaces the placeholder content with a new inner view tagged
        // inner_view; later updates reuse it.
        if (innerView == null) {
            innerView = createPageView(inflater, pageView, position);
            innerView.setId(R.id.inner_view);

            pageView.removeAllViews();
            pageView.addView(innerView);
        }

        innerView.setClipToPadding(false);
        // Bottom padding of one pageMargin; with clipping off, content can scroll into that space.
        innerView.setPadding(0, 0, 0, pageMargin);

        bindPageView(innerView, data);
    }


    protected boolean isRefreshEnabled() {
        return false;
    }

    /**
     * Pagers feature
     */
    private void setupViewPager(View view) {
        PageAdapter adapter = new BasePagerFragment.PageAdapter(getChildFragmentManager());

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        // Eight times dimen1dp. If that is 2px, pageMargin is 16: an 8px gap between pages, 16px
        // side padding, 8px on top and -16px at the bottom.
        pageMargin = getResources().getDimensionPixelSize(R.dimen.dimen1dp) * 8;
        viewPager.setPageMargin(pageMargin / 2);
        viewPager.setPadding(pageMargin, pageMargin / 2, pageMargin, -pageMargin);
        viewPager.setClipToPadding(false);
        // Keeps up to three pages on each side alive, so their fragments and loaded views survive
        // swiping.
        viewPager.setOffscreenPageLimit(3);

        // Opens on the position given to initPages, without animation.
        viewPager.setCurrentItem(currentPosition, false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                preloadAdjacentPages(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

    }

    public int getCurrentPosition() {
        // -1 until the pager exists.
        if (viewPager == null)
            return -1;

        return viewPager.getCurrentItem();
    }

    public void initPages(int count, int currentPosition) {
        this.currentPosition = currentPosition;
        pages = new ArrayList<>();
        for (int i = 0; i < count; i++)
            pages.add(new ModelBasePageData());
    }

    /**
     * Allows only the current page and its two neighbours. With current 4, positions 3–5 pass and
     * 6 does not. Before the pager exists, current is -1 and only position 0 passes.
     */
    protected boolean shouldLoadPage(int position) {
        int currentPos = getCurrentPosition();
        if (position < currentPos - 1 || position > currentPos + 1)
            return false;

        // A loaded page is never refetched here; its cached data is bound again through
        // updatePage.
        if (pages.get(position).isLoaded) {
            updatePage(true, position, pages.get(position));
            return false;
        } else {
            return true;
        }
    }

    protected void preloadAdjacentPages(int currentPage) {
        int previousPage = currentPage - 1;
        // Bounds checks skip neighbours off either end; at page 0 the previous page (-1) is
        // skipped.
        if (pages.size() > previousPage && previousPage >= 0)
            shouldLoadPage(previousPage);

        int nextPage = currentPage + 1;
        if (pages.size() > nextPage && nextPage >= 0)
            shouldLoadPage(nextPage);
    }

    class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Once updatePage stores loaded data, a later getItem for this position passes that
            // data instead of the initial entry.
            ModelBasePageData data = pages.get(position);
            return new PageFragment().setPageData(data).setPosition(position).setPagerFragment(BasePagerFragment.this);
        }

        @Override
        public int getCount() {
            // 0 until initPages has run.
            return pages == null ? 0 : pages.size();
        }
    }
}
