/*
 * Shows news articles one per pager page. setNews fills the list and starts the pager at the
 * chosen item. shouldLoadPage fetches each page's detail from wsGetNewsDetail by news id, and
 * bindPageView renders the result into an image, a title and a WebView. The header title follows
 * the page in view, because preloadAdjacentPages copies that item's name into title and refreshes
 * the header.
 */
package com.mq.myvtg.fragment.news;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BasePagerFragment;
import com.mq.myvtg.model.ModelBasePageData;
import com.mq.myvtg.model.ModelNews;
import com.mq.myvtg.model.ModelNewsDetail;
import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsDetailFragment extends BasePagerFragment {

    /**
     * Pager positions index straight into this list, so it must keep the same order as the pages.
     */
    private List<ModelNews> newsList = new ArrayList<>();
    private String searchQuery = "";
    private String title = "";

    @Override
    protected ViewGroup createPageView(LayoutInflater inflater, ViewGroup parent, int position) {
        ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.cell_pager_news_detail, parent, false);
        
        // Outline clipping exists only from API 21 (Lollipop), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pageView.setClipToOutline(true);
        }
        
        return pageView;
    }

    /**
     * Copies the caller's items rather than keeping the caller's list, so later changes to that
     * list don't shift the pages. A null list leaves the fragment untouched. position must be a
     * valid index, e.g. 0 to 4 for a list of 5.
     */
    public NewsDetailFragment setNews(List<ModelNews> newsList, int position) {
        if (newsList != null) {
            if (this.newsList == null) {
                this.newsList = new ArrayList<>();
            }
            
            this.newsList.clear();
            this.newsList.addAll(newsList);
            
            initPages(newsList.size(), position);
            this.title = newsList.get(position).name;
        }
        return this;
    }

    @Override
    protected String getTitle() {
        String baseTitle = getString(R.string.label_header_new_detail);
        
        if (!searchQuery.equals("")) {
            baseTitle += "\n" + getString(R.string.label_header_detail_search, searchQuery);
        }
        
        // A non-empty title replaces the whole string, so the search line only shows while title
        // is empty.
        if (!title.equals("")) {
            baseTitle = title;
        }
        
        return baseTitle;
    }

    @Override
    protected void bindPageView(View pageView, ModelBasePageData data) {
        ModelNewsDetail newsDetail = (ModelNewsDetail) data;
        
        if (newsDetail == null) {
            return;
        }
        
        ImageView imageView = pageView.findViewById(R.id.img_news_detail);
        TextView titleText = pageView.findViewById(R.id.tv_new_detail_title);
        WebView contentWeb = pageView.findViewById(R.id.tv_new_detail_content);
        
        AppUtils.setupWebView(contentWeb);
        AppUtils.loadImage(getContext(), imageView, newsDetail.imgDesUrl, R.drawable.img_introduce);
        titleText.setText(newsDetail.name);
        
        // Every "nowrap" in the HTML becomes "normal", e.g. white-space:nowrap turns into
        // white-space:normal, so long text wraps to the WebView's width.
        String htmlContent = newsDetail.content.replace("nowrap", "normal");
        contentWeb.loadDataWithBaseURL(null, htmlContent, "text/html; charset=utf-8", "UTF-8", null);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean shouldLoadPage(int position) {
        // The base class decides first whether this position needs loading; true is returned only
        // once a request has been sent.
        if (!super.shouldLoadPage(position)) {
            return false;
        }
        
        ModelNews newsItem = newsList.get(position);
        
        HashMap<String, Object> params = new HashMap<>();
        params.put("newsId", newsItem.id);
        
        callApi("wsGetNewsDetail", params, ModelNewsDetail.class, new BaseFragment.ApiCallback() {
            @Override
            public void onResponse(boolean success, Object data) {
                // position is captured, so the reply fills the page it was requested for even if
                // the user has swiped on meanwhile.
                updatePage(success, position, (ModelBasePageData) data);
            }
        });
        
        return true;
    }

    @Override
    protected void preloadAdjacentPages(int position) {
        super.preloadAdjacentPages(position);
        // Keeps the header title in step with the item at position after the base class has done
        // its preloading.
        title = newsList.get(position).name;
        refreshHeader();
    }

    public NewsDetailFragment setSearchQuery(String query) {
        this.searchQuery = query;
        return this;
    }
}
