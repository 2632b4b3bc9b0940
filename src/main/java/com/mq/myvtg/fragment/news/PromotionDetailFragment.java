/*
 * Pages through promotion details, one page per promotion passed to setPromotions. When the base
 * pager asks for a page through shouldLoadPage, its details are fetched from "wsGetPromotionInfo"
 * by package code and the result goes back through updatePage to bindPageView. The setters return
 * this so OffersFragment can chain them before pushing the screen. A non-empty search keyword adds
 * a second line to the title.
 */
package com.mq.myvtg.fragment.news;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BasePagerFragment;
import com.mq.myvtg.fragment.changeservice.CardRechargeFragment;
import com.mq.myvtg.model.ModelBasePageData;
import com.mq.myvtg.model.ModelPromotion;
import com.mq.myvtg.model.ModelPromotionInfo;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.PhoneRules;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PromotionDetailFragment extends BasePagerFragment
{
    /**
     * Changes the buy button's text and turns on screen tracking in onResume.
     */
    private boolean showRecharge = false;
    private String searchKeyword = "";

    private List<ModelPromotion> promotions = new ArrayList<>();

    @Override
    protected ViewGroup createPageView(LayoutInflater inflater, ViewGroup container, int position)
    {
        ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.cell_pager_offer_detail, container, false);
        // setClipToOutline exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            pageView.setClipToOutline(true);
        }

        return pageView;
    }

    public PromotionDetailFragment setPromotions(List<ModelPromotion> promotions, int startIndex)
    {
        // A null list leaves the pages as they were; otherwise the items are copied into this
        // fragment's own list and the pager is set up with their count and the start index.
        if (promotions != null)
        {
            if (this.promotions == null)
            {
                this.promotions = new ArrayList<>();
            }

            this.promotions.clear();
            this.promotions.addAll(promotions);

            initPages(promotions.size(), startIndex);
        }

        return this;
    }

    @Override
    protected String getTitle()
    {
        String title = getString(R.string.label_offer_detail);

        // With keyword "data" the title becomes the detail label, a line break, then the search
        // label built from "data".
        if (!searchKeyword.equals(""))
        {
            title = title + "\n" + getString(R.string.label_header_detail_search, searchKeyword);
        }

        return title;
    }

    @Override
    protected void bindPageView(View pageView, ModelBasePageData baseModel)
    {
        final ModelPromotionInfo promotionInfo = (ModelPromotionInfo) baseModel;
        // Without a model the page stays as it was inflated.
        if (promotionInfo == null) return;

        TextView tvTenDetaiPKM = (TextView) pageView.findViewById(R.id.tv_ten_km);
        WebView tvChiTietPKM = (WebView) pageView.findViewById(R.id.tv_chi_tiet_km);
        AppUtils.setupWebView(tvChiTietPKM);

        ImageView iv_img_goi_data = (ImageView) pageView.findViewById(R.id.iv_img_goi_data);
        Button btn_dk_km = (Button) pageView.findViewById(R.id.btn_dk_km);
        btn_dk_km.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (PhoneRules.rechargeViaDialog) {
                    showRechargeDialog(null);
                }
                else {
                    pushFragment(new CardRechargeFragment());
                }
            }
        });

        if (showRecharge) {
            btn_dk_km.setText(getString(R.string.label_btn_offer_recharge));
        }

        tvTenDetaiPKM.setText(promotionInfo.name);
        // Every "nowrap" in the HTML becomes "normal" so the text wraps in the WebView; a null
        // description gives an empty page.
        String html = promotionInfo.fullDes != null ? promotionInfo.fullDes.replace("nowrap", "normal") : "";
        tvChiTietPKM.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null);

        String urlImageIntroduce = promotionInfo.imgDesUrl;
        AppUtils.loadImage(getActivity(), iv_img_goi_data, urlImageIntroduce, R.drawable.img_introduce);

        // The buy button is shown only when the promotion can be bought.
        btn_dk_km.setVisibility(promotionInfo.canBuy() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean shouldLoadPage(final int position)
    {
        // The position indexes promotions in the order given to setPromotions; a null entry still
        // returns true but makes no request.
        if (! super.shouldLoadPage(position)) {
            return false;
        }

        ModelPromotion promotion = promotions.get(position);
        HashMap<String ,Object> params = new HashMap<>();
        if (promotion != null)
        {
            params.put("packageCode", promotion.code);
            callApi("wsGetPromotionInfo", params, ModelPromotionInfo.class, new BaseFragment.ApiCallback()
            {
                @Override
                public void onResponse(boolean isSuccess, Object obj)
                {
                    // updatePage gets the success flag together with the page's position and
                    // model.
                    updatePage(isSuccess, position, (ModelBasePageData) obj);
                }
            });
        }

        return true;
    }

    @Override
    protected void preloadAdjacentPages(int position) {
        super.preloadAdjacentPages(position);
    }

    public PromotionDetailFragment setSearchKeyword(String keyword)
    {
        searchKeyword = keyword;
        return this;
    }

    public PromotionDetailFragment setShowRecharge(boolean show)
    {
        showRecharge = show;
        return this;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (showRecharge) {
            Analytics.trackScreen("PromotionsDetail");
        }
    }

}
