/*
 * Drives the home tab: a subscriber header (name, avatar, plan names, balances, data left), a grid
 * of shortcut functions built from the remote app config, and an auto-scrolling hot-news banner.
 * onCreateView first shows cached subscriber data, then calls loadSubMainInfo. Its callback,
 * onSubMainInfoLoaded, goes on to loadConfigOrFetch (leading to updateFunctionMenu) and
 * loadSubAccountInfo (leading to showSubAccountInfo). Hot news flows through loadHotNews,
 * updateHotNews and setupHotNewsPager, and the pager is advanced by handler and autoScrollRunnable
 * until onPause. Clicks pass through postDelayedAction into handleClick, which shows cacheTabView
 * before pushing a fragment; onResume hides it again. Results are shared through
 * session.subMainInfo, session.subAccountInfo, functItems, funcSlots, hotNews and langCode.
 */
package com.mq.myvtg.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.imbryk.viewPager.LoopViewPagerCustomDuration;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.MyVTGApp;
import com.mq.myvtg.config.AppConfigManager;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.navigation.ActivityNavigator;
import com.mq.myvtg.fragment.account.AccountDetailFragment;
import com.mq.myvtg.fragment.changeservice.BuyDataFragment;
import com.mq.myvtg.fragment.changeservice.CallChargeFragment;
import com.mq.myvtg.fragment.changeservice.CardRechargeFragment;
import com.mq.myvtg.fragment.changeservice.ChangeSimFragment;
import com.mq.myvtg.fragment.changeservice.DataPackageFragment;
import com.mq.myvtg.fragment.changeservice.FindStoreFragment;
import com.mq.myvtg.fragment.changeservice.LockOutgoingCallFragment;
import com.mq.myvtg.fragment.changeservice.NumberPurchaseFragment;
import com.mq.myvtg.fragment.changeservice.RestoreIsdnFragment;
import com.mq.myvtg.fragment.news.NewsDetailFragment;
import com.mq.myvtg.fragment.news.NewsFragment;
import com.mq.myvtg.fragment.news.OffersFragment;
import com.mq.myvtg.fragment.news.PersonalInfoFragment;
import com.mq.myvtg.fragment.news.PromotionDetailFragment;
import com.mq.myvtg.fragment.serviceDetail.ServiceDetailFragment;
import com.mq.myvtg.model.ModelAppConfig;
import com.mq.myvtg.model.ModelAppConfigWrapper;
import com.mq.myvtg.model.ModelHotNews;
import com.mq.myvtg.model.ModelNews;
import com.mq.myvtg.model.ModelPromotion;
import com.mq.myvtg.model.ModelServiceItem;
import com.mq.myvtg.model.ModelSubAccountInfo;
import com.mq.myvtg.model.ModelSubMainInfo;
import com.mq.myvtg.model.login.ModelListHotNews;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.FunctSlot;
import com.mq.myvtg.util.Logger;
import com.mq.myvtg.util.PackageService;
import com.mq.myvtg.util.PhoneRules;
import com.mq.myvtg.util.PrefHelper;
import com.mq.myvtg.util.ScreenAnimations;
import com.mylumitel.selfcare.app.R;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Home screen fragment; all work happens on the main thread through BaseFragment's callApi
 * callbacks, Glide targets and Handler posts.
 */
public class HomeFragment extends BaseFragment
{
    private ImageView imgLoading01;
    private ImageView imgLoading02;
    private ImageView imgLoading03;
    private ImageView imgLoading04;
    private ImageView imgLoading05;
    private ImageView imgLoading06;
    private ImageView imgLoading07;
    private ImageView imgLoading08;
    private ImageView imgLoading09;
    private ImageView imgFunct01;
    private ImageView imgFunct02;
    private ImageView imgFunct03;
    private ImageView imgFunct04;
    private ImageView imgFunct05;
    private ImageView imgFunct06;
    private ImageView imgFunct07;
    private ImageView imgFunct08;
    private ImageView imgFunct09;
    private TextView lblFunctCaption01;
    private TextView lblFunctCaption02;
    private TextView lblFunctCaption03;
    private TextView lblFunctCaption04;
    private TextView lblFunctCaption05;
    private TextView lblFunctCaption06;
    private TextView lblFunctCaption07;
    private TextView lblFunctCaption08;
    private TextView lblFunctCaption09;
    private SwipeRefreshLayout refreshLayout;
    private TextView txtUserName;
    private TextView txtMainPlanName;
    private TextView txtMainPlanNameAlone;
    private TextView txtDataPlanName;
    private TextView txtDataPlanNameAlone;
    private TextView txtMainBalance;
    private TextView txtPromoBalance;
    private TextView txtDataRemaining;
    private TextView txtMainBalanceUnit;
    private TextView txtPromoBalanceUnit;
    private TextView lblSubscriberInfo;
    private TextView lblYourPromotion;
    private LinearLayout layoutFunct12;
    private LinearLayout layoutFunct11;
    private LinearLayout layoutPlanFull;
    private ImageView imgAvatar;
    private ScrollView scrollContainer;
    private View headerView;
    /**
     * Shown before each pushFragment and hidden again in onResume().
     */
    private View cacheTabView;
    private Button btnSeeAll;
    private TextView lblFunctTitle01;
    private TextView lblFunctTitle02;
    private TextView lblFunctTitle03;
    private TextView lblFunctTitle04;
    private TextView lblFunctTitle05;
    private TextView lblFunctTitle06;
    private TextView lblFunctTitle07;
    private TextView lblFunctTitle08;
    private TextView lblFunctTitle09;
    private TextView lblMainAccount;
    private TextView lblPromoAccount;
    private TextView lblDataRemaining;
    private LoopViewPagerCustomDuration hotNewsPager;
    /**
     * Lets onResume() tell the first resume from later ones.
     */
    private boolean firstResume = true;
    /**
     * Holds the language code passed to getTitile for config titles; it stays null until
     * applyLanguage runs in onCreateView, and onLanguageChanged overwrites it.
     */
    private String langCode = null;
    /**
     * Filled by addFunctSlots with eleven slots; position i in this list is matched to functItems
     * position i by updateFunctionMenu, updateFunctionLabels and handleClick.
     */
    private List<FunctSlot> funcSlots = new ArrayList<>();
    /**
     * Replaced by config.home in updateFunctionMenu. An empty list means no config has been
     * applied yet, which handleClick reports as a config error and updateFunctionLabels answers
     * with fixed default captions.
     */
    List<ModelAppConfig.FunctItem> functItems = new ArrayList<>();
    /**
     * The adapter reads this list live, so updateHotNews clears and refills it in place instead of
     * replacing it. handleClick and the banner click listener both index it with a pager position.
     */
    private List<ModelHotNews> hotNews = new ArrayList<>();
    /**
     * Built from fields that are still null when the fragment is constructed, so every slot starts
     * as null; the loop in onCreateView replaces slot i with the view found for loadingIds[i].
     * Only the array slots are filled, never the nine fields.
     */
    private ImageView[] imgLoadingViews = {imgLoading01, imgLoading02, imgLoading03, imgLoading04, imgLoading05,
            imgLoading06, imgLoading07, imgLoading08, imgLoading09};
    /**
     * Index i here must line up with index i in functIconIds and functLabelIds, because one loop
     * fills all three view arrays and initFunctSlots toggles the three views at the same index
     * together.
     */
    private int[] loadingIds = new int[]{R.id.img_loading_01, R.id.img_loading_02, R.id.img_loading_03, R.id.img_loading_04, R.id.img_loading_06, R.id.img_loading_07, R.id.img_loading_09, R.id.img_loading_10, R.id.img_loading_11};
    /**
     * Same pattern as imgLoadingViews: null slots at construction, filled from functIconIds in
     * onCreateView.
     */
    private ImageView[] imgFunctViews = {imgFunct01, imgFunct02, imgFunct03, imgFunct04, imgFunct05, imgFunct06,
            imgFunct07, imgFunct08, imgFunct09};
    private int[] functIconIds = new int[]{R.id.funct_01_icon, R.id.funct_02_icon, R.id.funct_03_icon, R.id.funct_04_icon, R.id.funct_06_icon, R.id.funct_07_icon, R.id.funct_09_icon, R.id.funct_10_icon, R.id.funct_11_icon};
    /**
     * Null slots at construction, filled from functLabelIds in onCreateView; initFunctSlots makes
     * them visible once the config has been applied.
     */
    private TextView[] lblFunctViews = {lblFunctCaption01, lblFunctCaption02, lblFunctCaption03, lblFunctCaption04,
            lblFunctCaption05, lblFunctCaption06, lblFunctCaption07, lblFunctCaption08, lblFunctCaption09};
    private int[] functLabelIds = new int[]{R.id.funct_01_label, R.id.funct_02_label, R.id.funct_03_label, R.id.funct_04_label, R.id.funct_06_label, R.id.funct_07_label, R.id.funct_09_label, R.id.funct_10_label, R.id.funct_11_label};
    /**
     * Created with the fragment on the main thread, so posted runnables run on its looper. Only
     * autoScrollRunnable is posted here, which lets onPause and the drag listener cancel it with
     * removeCallbacks.
     */
    private Handler handler = new Handler();
    /**
     * Moves the banner one page and wraps from the last page to the first. With 5 pages, current
     * item 4 becomes 0 and current item 2 becomes 3. It is posted once per scheduleAutoScroll; the
     * smooth scroll it starts ends in SCROLL_STATE_IDLE, which schedules the next step, and that
     * keeps the cycle going.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int nextItem = HomeFragment.this.hotNewsPager.getCurrentItem();
            if (nextItem == HomeFragment.this.hotNewsPager.getAdapter().getCount() - 1) {
                nextItem = 0;
            } else {
                ++nextItem;
            }

            HomeFragment.this.hotNewsPager.setCurrentItem(nextItem, true);
        }
    };
    /**
     * Shared by every clickable view on the screen. The delay from postDelayedAction stops the
     * refresh spinner and runs handleClick 185 ms later with the original view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View clicked) {
            HomeFragment.this.postDelayedAction(new Runnable() {
                @Override
                public void run() {
                    HomeFragment.this.handleClick(clicked);
                }
            });
        }
    };
    /**
     * When true on onResume it is cleared and triggers one loadSubMainInfo.
     */
    private boolean needRefresh = false;

    /**
     * The same code as last time is skipped, so the app's setLanguage runs only on a real
     * change.
     */
    private void applyLanguage(Language language) {
        // The first call always applies, because langCode is still null then.
        if (this.langCode != null && this.langCode.equals(language.getCode())) {
            return;
        }
        // langCode is stored before the app-level change so the next call with the same code
        // returns early.
        this.langCode = language.getCode();
        ((MyVTGApp) this.getActivity().getApplication()).setLanguage(language.getCode());
    }

    /**
     * Takes the first nine functItems, or fewer when the list is shorter. Files are named item_00
     * to item_08 in the "icons" app directory.
     */
    private void downloadFunctIcons(ModelAppConfig config) {
        for (int i = 0; i < 9 && i < this.functItems.size(); ++i) {
            final String fileName = "item_0" + i;
            final ModelAppConfig.FunctItem item = this.functItems.get(i);
            // Only entries whose URL contains "http" are fetched; other entries keep their current
            // normalIconUrl, which updateFunctionMenu loads as a local file path.
            if (item != null && item.normalIconUrl.contains("http")) {
                Glide.with(this.getActivity()).load(item.normalIconUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        try {
                            // Each bitmap is written as PNG into the app-private "icons"
                            // directory, replacing any earlier file of the same name, so item 2
                            // always lands in item_02.
                            File file = new File(HomeFragment.this.getActivity().getDir("icons", Context.MODE_PRIVATE), fileName);
                            FileOutputStream stream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                            // Points the config entry at the saved file, so later
                            // updateFunctionMenu calls load it with new File(...) instead of the
                            // network URL.
                            item.normalIconUrl = file.getAbsolutePath();
                            stream.flush();
                            stream.close();
                        } catch (IOException e) {
                            Logger.debug("IOException", e.getLocalizedMessage());
                        }
                    }
                });
            }
        }

        // Runs right after the downloads are queued, before any Glide callback fires; the
        // callbacks later change normalIconUrl on the same item objects held by this config.
        AppConfigManager.getInstance().setAppConfig(config);
    }

    /**
     * The refresh spinner stops even for null input. Null input leaves the screen and session
     * unchanged.
     */
    private void showSubAccountInfo(ModelSubAccountInfo info) {
        this.refreshLayout.setRefreshing(false);
        if (info == null) {
            return;
        }
        // The object is stored in session first, so the null-to-empty and null-to-zero
        // replacements below also change the copy held in session.
        session.subAccountInfo = info;
        // Null plan names become empty strings so the equals checks below can run without a null
        // test.
        if (info.name == null) {
            info.name = "";
        }

        if (info.dataPkgName == null) {
            info.dataPkgName = "";
        }

        // Chooses one of three layouts: both names give the full two-line layout; only a main name
        // shows the main-alone text; only a data name shows the data-alone text. When both are
        // empty no branch runs and the plan views keep their previous visibility.
        if (!info.name.equals("") && !info.dataPkgName.equals("")) {
            this.layoutPlanFull.setVisibility(View.VISIBLE);
            this.txtDataPlanNameAlone.setVisibility(View.INVISIBLE);
            this.txtMainPlanNameAlone.setVisibility(View.INVISIBLE);
            this.txtMainPlanName.setText(info.name);
            this.txtDataPlanName.setText(info.dataPkgName);
        } else if (info.dataPkgName.equals("") && !info.name.equals("")) {
            this.txtDataPlanNameAlone.setVisibility(View.INVISIBLE);
            this.layoutPlanFull.setVisibility(View.INVISIBLE);
            this.txtMainPlanNameAlone.setVisibility(View.VISIBLE);
            this.txtMainPlanNameAlone.setText(info.name);
        } else if (info.name.equals("") && !info.dataPkgName.equals("")) {
            this.layoutPlanFull.setVisibility(View.INVISIBLE);
            this.txtMainPlanNameAlone.setVisibility(View.INVISIBLE);
            this.txtDataPlanNameAlone.setVisibility(View.VISIBLE);
            this.txtDataPlanNameAlone.setText(info.dataPkgName);
        }

        // Written again whatever branch ran, so the full layout's main-plan text always follows
        // the latest name.
        this.txtMainPlanName.setText(info.name);
        this.updateBalanceLabels();
        // The balance values follow session.isPrepaid(), while the balance labels follow
        // subMainInfo through isPrepaidSubscriber. Prepaid shows mainAcc and proAcc; postpaid
        // shows prePost and debPost.
        if (session.isPrepaid()) {
            // Null balances are set to 0.0 on the object now held in session.subAccountInfo.
            if (info.mainAcc == null) {
                info.mainAcc = 0.0D;
            }

            if (info.proAcc == null) {
                info.proAcc = 0.0D;
            }

            this.txtMainBalance.setText(AppUtils.formatMoney(this.getActivity(), info.mainAcc.doubleValue()));
            this.txtPromoBalance.setText(AppUtils.formatMoney(this.getActivity(), info.proAcc.doubleValue()));
        } else {
            if (info.prePost == null) {
                info.prePost = 0.0D;
            }

            if (info.debPost == null) {
                info.debPost = 0.0D;
            }

            this.txtMainBalance.setText(AppUtils.formatMoney(this.getActivity(), info.prePost.doubleValue()));
            this.txtPromoBalance.setText(AppUtils.formatMoney(this.getActivity(), info.debPost.doubleValue()));
        }

        // The data figure is shown for both prepaid and postpaid, and a missing value shows as 0.
        if (info.dataVolume == null) {
            info.dataVolume = 0.0D;
        }

        this.txtDataRemaining.setText(AppUtils.formatData(this.getActivity(), info.dataVolume.doubleValue()));
    }

    /**
     * Ignores null input. Stores the info in session, which changes what isPrepaidSubscriber
     * reports and therefore which balance labels updateBalanceLabels chooses. The avatar is
     * requested only for a non-empty URL, with the default avatar as placeholder and all cache
     * levels on disk.
     */
    private void showSubMainInfo(ModelSubMainInfo info) {
        if (info == null) {
            return;
        }
        Logger.debug(this.tag, info.toString());
        session.subMainInfo = info;
        this.txtUserName.setText(info.name);
        if (info.avatar_url != null && info.avatar_url.length() > 0) {
            Glide.with(this.getActivity()).load(info.avatar_url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.avatar_default).into(this.imgAvatar);
        }
    }

    // Stops the refresh spinner and runs the action after a short delay.
    private void postDelayedAction(Runnable action) {
        this.refreshLayout.setRefreshing(false);
        (new Handler()).postDelayed(action, 185L);
    }

    /**
     * Rebuilds the banner on every call, even for null or empty input; in that case the list ends
     * up empty and setupHotNewsPager shows the banner with zero pages.
     */
    private void updateHotNews(List<ModelHotNews> list) {
        this.hotNews.clear();
        if (list != null && list.size() > 0) {
            if (this.hotNews == null) {
                this.hotNews = new ArrayList<>();
            }

            this.hotNews.addAll(list);
        }

        this.setupHotNewsPager();
    }

    /**
     * A failed response shows nothing new, but config and account loading still run after every
     * response, in that order. Cache write errors are swallowed so they cannot stop the screen
     * from updating.
     */
    private void onSubMainInfoLoaded(boolean success, ModelSubMainInfo info) {
        this.refreshLayout.setRefreshing(false);
        if (success) {
            if (info != null) {
                try {
                    info.saveToCache(this.getActivity());
                } catch (Exception e) {
                    // caching is best effort
                }
            }

            this.showSubMainInfo(info);
        }

        this.loadConfigOrFetch();
        this.loadSubAccountInfo();
    }

    /**
     * Needs imgLoadingViews to hold real views, so onCreateView calls it only after its lookup
     * loop. Each drawable is cast to AnimationDrawable, so these layout views must carry animation
     * drawables.
     */
    private void startLoadingAnimations() {
        for (ImageView view : this.imgLoadingViews) {
            ((AnimationDrawable) view.getDrawable()).start();
        }
    }

    /**
     * Ends the loading state. Every placeholder animation is stopped and hidden, and the matching
     * icon and caption are shown. It then attaches clickListener to the fifteen ids below. Only
     * updateFunctionMenu calls it, after a config with a non-empty home list.
     */
    private void initFunctSlots() {
        for (int i = 0; i < this.imgLoadingViews.length; i++) {
            ((AnimationDrawable) this.imgLoadingViews[i].getDrawable()).stop();
            this.imgLoadingViews[i].setVisibility(View.GONE);
            this.imgFunctViews[i].setVisibility(View.VISIBLE);
            this.lblFunctViews[i].setVisibility(View.VISIBLE);
        }

        int[] clickableIds = new int[]{R.id.layout02, R.id.btn_home_detail, R.id.funct_01, R.id.funct_02, R.id.funct_03, R.id.funct_04, R.id.funct_05, R.id.funct_06, R.id.funct_07, R.id.funct_08, R.id.funct_09, R.id.funct_10, R.id.funct_11, R.id.funct_12, R.id.btn_see_all};
        for (int id : clickableIds) {
            View view = this.rootView.findViewById(id);
            view.setOnClickListener(this.clickListener);
            // btnSeeAll is assigned only here, so onLanguageChanged can relabel it only after a
            // config has been applied.
            if (id == R.id.btn_see_all) {
                this.btnSeeAll = (Button) view;
            }
        }
    }

    /**
     * List order sets the index that ties each slot to functItems, so the seventh slot (funct_07)
     * pairs with functItems.get(6). onCreateView returns its kept view on later calls, so this
     * runs once per fragment instance and the list gets no duplicates.
     */
    private void addFunctSlots() {
        this.funcSlots.add(new FunctSlot(R.id.funct_01, R.id.funct_01_icon, R.id.funct_01_label));
        this.funcSlots.add(new FunctSlot(R.id.funct_02, R.id.funct_02_icon, R.id.funct_02_label));
        this.funcSlots.add(new FunctSlot(R.id.funct_03, R.id.funct_03_icon, R.id.funct_03_label));
        this.funcSlots.add(new FunctSlot(R.id.funct_04, R.id.funct_04_icon, R.id.funct_04_label));
        this.funcSlots.add(new FunctSlot(R.id.funct_05, R.id.funct_05_icon, R.id.funct_05_label));
        this.funcSlots.add(new FunctSlot(R.id.funct_06, R.id.funct_06_icon, R.id.funct_06_label));
        this.funcSlots.add(new FunctSlot(R.id.funct_07, R.id.funct_07_icon, R.id.funct_07_label));
        this.funcSlots.add(new FunctSlot(R.id.funct_08, R.id.funct_08_icon, R.id.funct_08_label));
        this.funcSlots.add(new FunctSlot(R.id.funct_09, R.id.funct_09_icon, R.id.funct_09_label));
        this.funcSlots.add(new FunctSlot(R.id.funct_10, R.id.funct_10_icon, R.id.funct_10_label));
        this.funcSlots.add(new FunctSlot(R.id.funct_11, R.id.funct_11_icon, R.id.funct_11_label));
    }

    /**
     * Reads the prepaid flag from subMainInfo. It reports false, and so postpaid labels, until a
     * subMainInfo has been stored. session.isPrepaid() is a separate source used for the balance
     * values.
     */
    private boolean isPrepaidSubscriber() {
        ModelSubMainInfo info = session.subMainInfo;
        return info != null && info.isTraTruoc();
    }

    /**
     * The funct_10 and funct_11 captions are kept as lblSubscriberInfo and lblYourPromotion,
     * because updateFunctionLabels gives them fixed strings instead of config titles.
     */
    private void findLabelViews() {
        this.lblFunctTitle01 = (TextView) this.rootView.findViewById(R.id.funct_01_label);
        this.lblFunctTitle02 = (TextView) this.rootView.findViewById(R.id.funct_02_label);
        this.lblFunctTitle03 = (TextView) this.rootView.findViewById(R.id.funct_03_label);
        this.lblFunctTitle04 = (TextView) this.rootView.findViewById(R.id.funct_04_label);
        this.lblFunctTitle05 = (TextView) this.rootView.findViewById(R.id.funct_05_label);
        this.lblFunctTitle06 = (TextView) this.rootView.findViewById(R.id.funct_06_label);
        this.lblFunctTitle07 = (TextView) this.rootView.findViewById(R.id.funct_07_label);
        this.lblFunctTitle08 = (TextView) this.rootView.findViewById(R.id.funct_08_label);
        this.lblFunctTitle09 = (TextView) this.rootView.findViewById(R.id.funct_09_label);
        this.lblSubscriberInfo = (TextView) this.rootView.findViewById(R.id.funct_10_label);
        this.lblYourPromotion = (TextView) this.rootView.findViewById(R.id.funct_11_label);
        this.lblMainAccount = (TextView) this.rootView.findViewById(R.id.label_tk_chinh);
        this.lblPromoAccount = (TextView) this.rootView.findViewById(R.id.label_tk_km);
        this.lblDataRemaining = (TextView) this.rootView.findViewById(R.id.label_data_con_lai);
    }

    /**
     * Picks the prepaid or postpaid captions for the two balance rows; the data row label is set
     * separately in onLanguageChanged.
     */
    private void updateBalanceLabels() {
        if (this.isPrepaidSubscriber()) {
            this.lblMainAccount.setText(R.string.label_tra_truoc_tk_chinh);
            this.lblPromoAccount.setText(R.string.label_tra_truoc_tk_km);
        } else {
            this.lblMainAccount.setText(R.string.label_tra_sau_tk_chinh);
            this.lblPromoAccount.setText(R.string.label_tra_sau_tk_km);
        }
    }

    /**
     * With a config present, the first nine slots are relabelled from the items' titles in
     * langCode. A title equal to the label_doi_goi_data text, ignoring case, is shown as the
     * mobile internet caption instead. Without a config, the nine grid captions fall back to fixed
     * string resources.
     */
    private void updateFunctionLabels() {
        if (this.functItems != null && !this.functItems.isEmpty()) {
            for (int i = 0; i < 9; i++) {
                ModelAppConfig.FunctItem item = this.functItems.get(i);
                if (item != null) {
                    TextView label = (TextView) this.rootView.findViewById(this.funcSlots.get(i).labelId);
                    if (item.getTitile(this.langCode).equalsIgnoreCase(this.getString(R.string.label_doi_goi_data))) {
                        label.setText(R.string.label_mobile_internet);
                    } else {
                        label.setText(item.getTitile(this.langCode));
                    }
                }
            }
            this.lblSubscriberInfo.setText(R.string.label_subscriber_information);
            this.lblYourPromotion.setText(R.string.label_your_promotion);
        } else {
            this.lblFunctTitle01.setText(R.string.label_tra_cuoc);
            this.lblFunctTitle02.setText(R.string.label_nap_cuoc);
            this.lblFunctTitle03.setText(R.string.label_them_data);
            this.lblFunctTitle04.setText(R.string.label_chuyen_tien);
            this.lblFunctTitle05.setText(R.string.label_ung_tien);
            this.lblFunctTitle06.setText(R.string.label_mobile_internet);
            this.lblFunctTitle07.setText(R.string.label_tim_cua_hang);
            this.lblFunctTitle08.setText(R.string.label_mua_so);
            this.lblFunctTitle09.setText(R.string.label_emoney);
        }
    }

    /**
     * Each call installs a new adapter and click listener, so the banner always reflects the
     * current hotNews contents. The banner area is made visible even when the list is empty.
     */
    private void setupHotNewsPager() {
      View hotNewsBannerView = this.rootView.findViewById(R.id.layout_bottom);
      hotNewsBannerView.setVisibility(View.VISIBLE);

      this.hotNewsPager = (LoopViewPagerCustomDuration)hotNewsBannerView.findViewById(R.id.viewpager);
      hotNewsPager.setScrollDurationFactor(2.0D);
      IconPageIndicator newsPagerIndicator = (IconPageIndicator)hotNewsBannerView.findViewById(R.id.indicator);
      this.hotNewsPager.setAdapter(new HomeFragment.HotNewsPagerAdapter(new HomeFragment.HotNewsClickListener() {
        @Override
        public void onHotNewsClick(int position) {
          // The position comes from the page view's tag, and the page's type chooses the screen: 0
          // opens a one-item service detail keyed by newsId, 1 a one-item promotion detail with
          // recharge shown, 2 a one-item news detail with an empty search query. Any other type
          // does nothing.
          if (HomeFragment.this.hotNews != null && HomeFragment.this.hotNews.size() != 0) {
            ModelHotNews news = HomeFragment.this.hotNews.get(position);
            Analytics.trackEvent("Click", "HotNews");
            switch(news.type) {
              case 0: {
                List<ModelServiceItem> serviceList = new ArrayList<>();
                ModelServiceItem serviceItem = new ModelServiceItem();
                serviceItem.code = news.newsId;
                serviceItem.iconUrl = news.advImgUrl;
                serviceItem.name = HomeFragment.this.getString(R.string.label_service_detail);
                serviceList.add(serviceItem);
                HomeFragment.this.cacheTabView.setVisibility(View.VISIBLE);
                HomeFragment.this.pushFragment(new ServiceDetailFragment().setServiceItems(serviceList, 0).setFilterType(ServicesFragment.ServiceTab.Recommend));
                break;
              }
              case 1: {
                ModelPromotion promotion = new ModelPromotion();
                promotion.code = news.newsId;
                ArrayList<ModelPromotion> promoList = new ArrayList<>();
                promoList.add(promotion);
                HomeFragment.this.cacheTabView.setVisibility(View.VISIBLE);
                HomeFragment.this.pushFragment(new PromotionDetailFragment().setPromotions(promoList, 0).setShowRecharge(true));
                break;
              }
              case 2: {
                ArrayList<ModelNews> newsList = new ArrayList<>();
                newsList.add(new ModelNews(news.newsId, "", news.advImgUrl));
                HomeFragment.this.cacheTabView.setVisibility(View.VISIBLE);
                HomeFragment.this.pushFragment(new NewsDetailFragment().setNews(newsList, 0).setSearchQuery(""));
                break;
              }
              default:
                break;
            }
          }
        }
      }));

      // The indicator is rebound to the pager and refreshed so its icons match the new page count.
      newsPagerIndicator.setViewPager(hotNewsPager);
      newsPagerIndicator.notifyDataSetChanged();
      newsPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
          // Auto-scroll is cancelled while the user drags or the page settles and is rescheduled
          // once scrolling stops, which also continues the cycle after each automatic step.
          if (state == ViewPager.SCROLL_STATE_IDLE) {
            HomeFragment.this.scheduleAutoScroll();
          } else {
            HomeFragment.this.handler.removeCallbacks(HomeFragment.this.autoScrollRunnable);
          }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
      });
      // Starts the first automatic advance after the new adapter is in place.
      this.scheduleAutoScroll();
    }

    /**
     * Clears any pending step before posting, so at most one autoScrollRunnable is queued at a
     * time. Nothing is posted for zero or one page; with three pages the next step runs 2000 ms
     * later. The null checks let onResume call it before the banner exists.
     */
    private void scheduleAutoScroll() {
        if (this.handler == null) {
            return;
        }
        if (this.hotNewsPager == null) {
            return;
        }
        if (this.autoScrollRunnable == null) {
            return;
        }

        this.handler.removeCallbacks(this.autoScrollRunnable);
        if (this.hotNewsPager.getAdapter().getCount() > 1) {
            this.handler.postDelayed(this.autoScrollRunnable, 2000L);
        }
    }

    /**
     * Shows the spinner and requests subscriber info with no parameters; onSubMainInfoLoaded stops
     * the spinner and starts the config and account-info loads.
     */
    private void loadSubMainInfo() {
      this.refreshLayout.setRefreshing(true);
      this.callApi("wsGetSubMainInfo", null, ModelSubMainInfo.class, new BaseFragment.ApiCallback() {
        @Override
        public void onResponse(boolean success, Object result) {
          HomeFragment.this.onSubMainInfoLoaded(success, (ModelSubMainInfo) result);
        }
      });
    }

    /**
     * Sends the session's subscriber type. Only the result decides what happens: a non-null result
     * is cached and shown, and showSubAccountInfo stops the spinner; a null result only stops the
     * spinner.
     */
    private void loadSubAccountInfo() {
      Log.e("getSubAccountInfo", "running!");
      HashMap<String, Object> params = new HashMap<>();
      params.put("subType", session.getSubType());
      callApi("wsGetSubAccountInfo", params, ModelSubAccountInfo.class, new BaseFragment.ApiCallback() {

        @Override
        public void onResponse(boolean success, Object result) {
          if (result != null) {
            ModelSubAccountInfo modelSubAccountInfo = (ModelSubAccountInfo)result;
            modelSubAccountInfo.saveToCache(HomeFragment.this.getActivity());
            HomeFragment.this.showSubAccountInfo(modelSubAccountInfo);
            return;
          }
          HomeFragment.this.refreshLayout.setRefreshing(false);
        }
      }
      );
    }

    /**
     * Asks for up to five entries. A non-null response is cached, then shown; a null response
     * leaves the current banner unchanged.
     */
    private void requestHotNews() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("limit", 5);
        this.callApi("wsGetHotNews", params, ModelListHotNews.class, new BaseFragment.ApiCallback() {
            @Override
            public void onResponse(boolean success, Object result) {
                if (result != null) {
                    ModelListHotNews news = (ModelListHotNews) result;
                    news.saveModelToCache(HomeFragment.this.getContext(), ModelListHotNews.class);
                    HomeFragment.this.updateHotNews(news.ojbList);
                }
            }
        });
    }

    // Shows cached hot news first (unless forced), then requests fresh ones.
    private void loadHotNews(Boolean force) {
        if (!force) {
            final ModelListHotNews cached = (ModelListHotNews) ModelListHotNews.loadModelFromCache(this.getContext(), ModelListHotNews.class);
            if (cached != null) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomeFragment.this.updateHotNews(cached.ojbList);
                        HomeFragment.this.requestHotNews();
                    }
                }, 100L);
                return;
            }
        }

        // Reached when forced, or when nothing is cached yet.
        this.requestHotNews();
    }

    /**
     * Runs 185 ms after the tap, through postDelayedAction. Most branches show cacheTabView before
     * pushFragment, and onResume hides it again when the home tab returns.
     */
    private void handleClick(View view) {
        int id = view.getId();
        switch (id) {
            // The detail button, subscriber-info tile, phone number and user name all lead to the
            // same personal info screen.
            case R.id.btn_home_detail:
            case R.id.funct_10:
            case R.id.tv_mobile_no:
            case R.id.tv_user_name:
                this.cacheTabView.setVisibility(View.VISIBLE);
                this.pushFragment(new PersonalInfoFragment());
                return;
            // Opens the full list that matches the type of the banner page currently shown. The
            // pager position is used directly as an index into hotNews.
            case R.id.btn_see_all: {
                if (this.hotNewsPager == null || this.hotNews == null || this.hotNews.size() == 0) {
                    return;
                }

                ModelHotNews news = this.hotNews.get(this.hotNewsPager.getCurrentItem());
                if (news == null) {
                    return;
                }

                // Type 0 goes through ActivityNavigator to the home activity with the fixed
                // arguments shown; types 1 and 2 push the offers or news list.
                switch (news.type) {
                    case 0:
                        ActivityNavigator.navigate("ACTIVITY_HOME", 5, 2);
                        break;
                    case 1:
                        this.cacheTabView.setVisibility(View.VISIBLE);
                        this.pushFragment(new OffersFragment());
                        break;
                    case 2:
                        this.cacheTabView.setVisibility(View.VISIBLE);
                        this.pushFragment(new NewsFragment());
                        break;
                    default:
                        break;
                }

                // Recorded for every type, including types that open nothing.
                Analytics.trackEvent("Click", "HotNews");
                return;
            }
            // Grid shortcuts: the tapped button's slot position picks the config item. For
            // example, funct_03 is the third slot, so index 2 and functItems.get(2).
            case R.id.funct_01:
            case R.id.funct_02:
            case R.id.funct_03:
            case R.id.funct_04:
            case R.id.funct_05:
            case R.id.funct_06:
            case R.id.funct_07:
            case R.id.funct_08:
            case R.id.funct_09:
                try {
                    if (this.functItems != null && !this.functItems.isEmpty()) {
                        Iterator<FunctSlot> iterator = this.funcSlots.iterator();
                        int index = 0;
                        while (iterator.hasNext()) {
                            // index counts the slots skipped before the one whose buttonId matches
                            // the tapped id.
                            if (iterator.next().buttonId != id) {
                                index++;
                                continue;
                            }
                            ModelAppConfig.FunctItem item = this.functItems.get(index);
                            // isActive 0 blocks everyone, 2 blocks prepaid subscribers, 1 blocks
                            // postpaid subscribers, and any other value allows both. For example,
                            // isActive 2 opens for a postpaid subscriber but shows the configured
                            // message to a prepaid one.
                            if (item != null && item.isActive != 0 && (!session.isPrepaid() || item.isActive != 2)
                                    && (session.isPrepaid() || item.isActive != 1)) {
                                // Type 2 opens a one-item service detail built from the item's
                                // service code, with empty name and icon.
                                if (item.functType == 2) {
                                    List<ModelServiceItem> serviceList = new ArrayList<>();
                                    ModelServiceItem serviceItem = new ModelServiceItem();
                                    serviceItem.code = item.uri.serviceCode;
                                    serviceItem.name = "";
                                    serviceItem.iconUrl = "";
                                    serviceList.add(serviceItem);
                                    this.cacheTabView.setVisibility(View.VISIBLE);
                                    this.pushFragment(new ServiceDetailFragment().setServiceItems(serviceList, 0).setFilterType(ServicesFragment.ServiceTab.Recommend));
                                    return;
                                }

                                // Type 1 opens the VAS page titled in the current language, for
                                // prepaid subscribers only; postpaid subscribers get the
                                // not-supported message instead.
                                if (item.functType == 1) {
                                    VasFunctionFragment vasFragment = new VasFunctionFragment();
                                    vasFragment.setPageTitle(item.uri.getTitile(this.langCode));
                                    vasFragment.setServiceCode(item.uri.serviceCode);
                                    this.cacheTabView.setVisibility(View.VISIBLE);
                                    if (session.isPrepaid()) {
                                        this.pushFragment(vasFragment);
                                        return;
                                    }

                                    AppUtils.showMessage(this.getContext(), this.getString(R.string.noti_not_supported_debit_air_time));
                                    return;
                                }

                                // Only type 0 continues to the named built-in functions.
                                if (item.functType != 0) {
                                    return;
                                }

                                // "change_number" keeps the initial value 5
                                int action = 5;
                                // Maps the configured function name to an action number, and an
                                // unknown name maps to -1, which opens nothing. A null name makes
                                // the string switch throw, which the catch below logs.
                                String functionName = item.uri.functionName;
                                switch (functionName) {
                                    case "change_sim":
                                        action = 7;
                                        break;
                                    case "data_purchase":
                                        action = 2;
                                        break;
                                    case "change_number":
                                        break;
                                    case "recharge":
                                        action = 1;
                                        break;
                                    case "restore_number":
                                        action = 6;
                                        break;
                                    case "find_a_store":
                                        action = 9;
                                        break;
                                    case "number_purchase":
                                        action = 4;
                                        break;
                                    case "charge_his":
                                        action = 0;
                                        break;
                                    case "data_plans":
                                        action = 3;
                                        break;
                                    case "lock_sim":
                                        action = 8;
                                        break;
                                    default:
                                        action = -1;
                                        break;
                                }

                                switch (action) {
                                    case 0:
                                        this.cacheTabView.setVisibility(View.VISIBLE);
                                        this.pushFragment(new CallChargeFragment());
                                        return;
                                    case 1:
                                        // The recharge path depends on
                                        // PhoneRules.rechargeViaDialog: either the recharge dialog
                                        // or the card recharge screen.
                                        if (PhoneRules.rechargeViaDialog) {
                                            this.showRechargeDialog(null);
                                            return;
                                        }
                                        this.cacheTabView.setVisibility(View.VISIBLE);
                                        this.pushFragment(new CardRechargeFragment());
                                        return;
                                    case 2:
                                        // Buying data needs a current data package name. Without
                                        // one, a confirm dialog explains this, and agreeing
                                        // dismisses it and opens the data package list.
                                        if (session != null && session.subAccountInfo != null && session.subAccountInfo.dataPkgName != null
                                                && !session.subAccountInfo.dataPkgName.isEmpty()) {
                                            this.cacheTabView.setVisibility(View.VISIBLE);
                                            this.pushFragment(new BuyDataFragment());
                                            return;
                                        }
                                        Analytics.trackScreen("NotifyEmptyDataPurchase");
                                        new ConfirmDialog(this.getActivity())
                                                .setMessage(this.getString(R.string.notify_empty_data_purchase))
                                                .setNegativeButton(this.getString(R.string.label_btn_close), null)
                                                .setPositiveButton(this.getString(R.string.label_btn_confirm_agree), null)
                                                .setListener(new ConfirmDialog.ConfirmDialogListener() {
                                                    @Override
                                                    public void onConfirm(ConfirmDialog dialog) {
                                                        dialog.dismiss();
                                                        HomeFragment.this.cacheTabView.setVisibility(View.VISIBLE);
                                                        HomeFragment.this.pushFragment(new DataPackageFragment());
                                                    }
                                                }).show();
                                        return;
                                    case 3:
                                        this.cacheTabView.setVisibility(View.VISIBLE);
                                        this.pushFragment(new DataPackageFragment());
                                        return;
                                    // Actions 4 and 5 share NumberPurchaseFragment and differ only
                                    // in the service type passed.
                                    case 4:
                                        this.cacheTabView.setVisibility(View.VISIBLE);
                                        this.pushFragment(new NumberPurchaseFragment().setType(PackageService.ServiceType.MuaSo));
                                        return;
                                    case 5:
                                        this.cacheTabView.setVisibility(View.VISIBLE);
                                        this.pushFragment(new NumberPurchaseFragment().setType(PackageService.ServiceType.DoiSo));
                                        return;
                                    case 6:
                                        this.cacheTabView.setVisibility(View.VISIBLE);
                                        this.pushFragment(new RestoreIsdnFragment());
                                        return;
                                    case 7:
                                        this.cacheTabView.setVisibility(View.VISIBLE);
                                        this.pushFragment(new ChangeSimFragment());
                                        return;
                                    case 8:
                                        this.cacheTabView.setVisibility(View.VISIBLE);
                                        this.pushFragment(new LockOutgoingCallFragment());
                                        return;
                                    case 9:
                                        this.cacheTabView.setVisibility(View.VISIBLE);
                                        this.pushFragment(new FindStoreFragment());
                                        return;
                                    default:
                                        return;
                                }
                            }

                            // Function is unavailable for this subscriber: show the configured message
                            String message;
                            // The unavailable message follows the device language: enMsg for "en",
                            // localMsg otherwise. A null item returns silently in both branches.
                            if (DeviceUtils.getCurrentLang(this.getActivity().getApplicationContext()).equals("en")) {
                                if (item == null) {
                                    return;
                                }
                                message = item.enMsg;
                            } else {
                                if (item == null) {
                                    return;
                                }
                                message = item.localMsg;
                            }
                            AppUtils.showMessage(this.getActivity(), message);
                            return;
                        }
                        // Reached when no slot has the tapped id.
                        return;
                    }
                    // An empty or null functItems means no config is applied yet, so the tap
                    // reports the config error.
                    AppUtils.showError(this.getActivity(), this.getString(R.string.noti_get_config_error_new));
                    return;
                } catch (Exception e) {
                    Logger.error("KhoaPV: FrgmtTabHome.onClick() " + e.getMessage());
                    return;
                }
            // Unlike most branches, these open their screen without showing cacheTabView first.
            case R.id.funct_11:
                this.pushFragment(new OffersFragment());
                return;
            // Casts the host activity to ActivityHome, so this fragment must live in that activity
            // for the lucky feature tap to work.
            case R.id.funct_12:
                ((ActivityHome) this.getActivity()).openShakeLucky();
                return;
            case R.id.img_avatar:
                this.cacheTabView.setVisibility(View.VISIBLE);
                this.pushFragment(new PersonalInfoFragment());
                return;
            // layout01 and layout02 open the same account detail; only layout02 shows cacheTabView
            // first.
            case R.id.layout01:
                this.pushFragment(new AccountDetailFragment());
                return;
            case R.id.layout02:
                this.cacheTabView.setVisibility(View.VISIBLE);
                this.pushFragment(new AccountDetailFragment());
                return;
            default:
                return;
        }
    }

    /**
     * Returns the kept view on later calls, so inflation, lookups and the first loads happen once
     * per fragment instance. Cached sub main info is shown before cached account info so the
     * balance labels follow the cached prepaid state. addFunctSlots runs before loadSubMainInfo
     * because its callback chain indexes funcSlots. The view arrays are filled before
     * startLoadingAnimations.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView != null) {
            return this.rootView;
        }
        this.rootView = inflater.inflate(R.layout.frgmt_home, container, false);
        this.scrollContainer = (ScrollView) this.rootView.findViewById(R.id.scroll_container);
        this.cacheTabView = this.rootView.findViewById(R.id.cacheTab);
        this.headerView = this.rootView.findViewById(R.id.header);
        this.refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipe_refresh_layout);
        this.refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh: without a network the spinner is stopped at once; otherwise subscriber
        // info, hot news (bypassing the cache) and the config are all reloaded.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!HomeFragment.this.isNetworkAvailable()) {
                    HomeFragment.this.refreshLayout.setRefreshing(false);
                    return;
                }
                HomeFragment.this.refreshLayout.setRefreshing(true);
                HomeFragment.this.loadSubMainInfo();
                HomeFragment.this.loadHotNews(true);
                HomeFragment.this.refreshConfig();
            }
        });
        this.txtUserName = (TextView) this.rootView.findViewById(R.id.tv_user_name);
        this.txtUserName.setOnClickListener(this.clickListener);
        this.txtMainPlanName = (TextView) this.rootView.findViewById(R.id.txt_goi_cuoc_goi_chinh);
        this.txtMainPlanNameAlone = (TextView) this.rootView.findViewById(R.id.txt_goi_cuoc_goi_chinh_alone);
        this.txtDataPlanName = (TextView) this.rootView.findViewById(R.id.txt_goi_cuoc_data);
        this.txtDataPlanNameAlone = (TextView) this.rootView.findViewById(R.id.txt_goi_cuoc_data_alone);
        this.layoutPlanFull = (LinearLayout) this.rootView.findViewById(R.id.linearLayoutGoiCuocFull);
        this.txtMainBalance = (TextView) this.rootView.findViewById(R.id.txt_tk_chinh);
        this.txtPromoBalance = (TextView) this.rootView.findViewById(R.id.txt_tk_km);
        this.txtDataRemaining = (TextView) this.rootView.findViewById(R.id.txt_data_con_lai);
        this.txtMainBalanceUnit = (TextView) this.rootView.findViewById(R.id.txt_tk_chinh_unit);
        this.txtPromoBalanceUnit = (TextView) this.rootView.findViewById(R.id.txt_tk_km_unit);
        TextView txtMobileNo = (TextView) this.rootView.findViewById(R.id.tv_mobile_no);
        this.layoutFunct12 = (LinearLayout) this.rootView.findViewById(R.id.funct_12);
        this.layoutFunct11 = (LinearLayout) this.rootView.findViewById(R.id.funct_11);
        ((RelativeLayout) this.rootView.findViewById(R.id.layout01)).setOnClickListener(this.clickListener);
        txtMobileNo.setOnClickListener(this.clickListener);
        this.imgAvatar = (ImageView) this.rootView.findViewById(R.id.img_avatar);
        this.imgAvatar.setOnClickListener(this.clickListener);
        txtMobileNo.setText(session.getPhoneNumber());
        this.findLabelViews();
        // Unknown device language codes fall back to the local language through Language.fromCode.
        this.applyLanguage(Language.fromCode(DeviceUtils.getCurrentLang(this.getActivity())));
        this.showSubMainInfo(ModelSubMainInfo.loadFromCache(this.getActivity()));
        this.showSubAccountInfo(ModelSubAccountInfo.loadFromCache(this.getActivity()));
        // AppConfigManager gets the activity as context here and in onStart, and loses it in
        // onStop and onDestroyView.
        AppConfigManager.getInstance().setContext(this.getActivity());
        this.addFunctSlots();
        this.loadSubMainInfo();
        this.loadHotNews(false);
        this.loadAvatar(this.imgAvatar, R.drawable.avatar_default);
        for (int i = 0; i < this.imgLoadingViews.length; i++) {
            this.imgLoadingViews[i] = (ImageView) this.rootView.findViewById(this.loadingIds[i]);
            this.imgFunctViews[i] = (ImageView) this.rootView.findViewById(this.functIconIds[i]);
            this.lblFunctViews[i] = (TextView) this.rootView.findViewById(this.functLabelIds[i]);
        }
        this.startLoadingAnimations();
        return this.rootView;
    }

    @Override
    protected String getTitle() {
        return this.getString(R.string.label_tab_01);
    }

    /**
     * Does nothing without a config or when config.home is empty, so the grid keeps its loading
     * placeholders. For each of the first nine items it loads normalIconUrl as a local file, tints
     * the icon with icon_color_n in SRC_IN mode, and sets the caption. It then picks which of the
     * last two tiles to show, optionally starts the icon download, and reveals the grid through
     * initFunctSlots.
     */
    public void updateFunctionMenu(Boolean downloadIcons) {
        ModelAppConfig config = AppConfigManager.getInstance().getAppConfig();
        if (config == null) {
            return;
        }
        this.functItems = config.home;
        if (this.functItems != null && !this.functItems.isEmpty()) {
            for (int i = 0; i < 9; ++i) {
                if (i < this.functItems.size()) {
                    ModelAppConfig.FunctItem item = this.functItems.get(i);
                    if (item != null) {
                        // Slot i supplies the view ids for item i, so a home list longer than nine
                        // entries leaves the extra items unused here.
                        final ImageView icon = (ImageView) this.rootView.findViewById(this.funcSlots.get(i).iconId);
                        TextView label = (TextView) this.rootView.findViewById(this.funcSlots.get(i).labelId);
                        SimpleTarget<GlideDrawable> target = new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> animation) {
                                drawable.setColorFilter(HomeFragment.this.getResources().getColor(R.color.icon_color_n), PorterDuff.Mode.SRC_IN);
                                icon.setImageDrawable(drawable.getCurrent());
                            }
                        };
                        (icon.getDrawable() == null
                                ? Glide.with(this.getActivity()).load(new File(item.normalIconUrl)).diskCacheStrategy(DiskCacheStrategy.ALL)
                                : Glide.with(this.getActivity()).load(new File(item.normalIconUrl)).placeholder(icon.getDrawable()).diskCacheStrategy(DiskCacheStrategy.ALL))
                                .dontAnimate().placeholder(R.drawable.ic_default).into(target);
                        // A title equal to the label_util_item_doidata text, ignoring case, is
                        // shown as the mobile internet caption.
                        if (item.getTitile(this.langCode).equalsIgnoreCase(this.getString(R.string.label_util_item_doidata))) {
                            label.setText(R.string.label_mobile_internet);
                        } else {
                            label.setText(item.getTitile(this.langCode));
                        }
                    }
                }
            }

            // "1234567" is the preference key of the lucky-feature switch
            if (Boolean.valueOf(PrefHelper.getPref(this.getContext(), "1234567", "false"))) {
                this.layoutFunct12.setVisibility(View.VISIBLE);
                this.layoutFunct11.setVisibility(View.GONE);
            } else {
                this.layoutFunct12.setVisibility(View.GONE);
                this.layoutFunct11.setVisibility(View.VISIBLE);
            }

            // True only on the path that follows a fresh config fetch; the cached-config path
            // passes false.
            if (downloadIcons) {
                this.downloadFunctIcons(config);
            }
            this.initFunctSlots();
        }
    }

    /**
     * Uses the config already held by AppConfigManager if there is one; otherwise it goes to the
     * network.
     */
    public void loadConfigOrFetch() {
        if (AppConfigManager.getInstance().getAppConfig() != null) {
            this.updateFunctionMenu(false);
            return;
        }
        this.fetchAppConfig();
    }

    /**
     * Always goes to the network, ignoring any held config; pull-to-refresh uses it.
     */
    public void refreshConfig() {
        this.fetchAppConfig();
    }

    /**
     * The response carries the config as a JSON string inside the wrapper, which Gson parses into
     * ModelAppConfig. The parsed config is stored, the lucky flag is saved as text under the same
     * preference key updateFunctionMenu reads, and the menu is rebuilt with icon downloads. A
     * failed call or null result shows the config error; a parse failure is only logged. A fixed
     * version string is sent.
     */
    public void fetchAppConfig() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("version", "1.1.0");
        this.callApi("wsGetAppConfig", params, ModelAppConfigWrapper.class, new BaseFragment.ApiCallback() {
            @Override
            public void onResponse(boolean success, Object result) {
                if (!success) {
                    AppUtils.showError(HomeFragment.this.getActivity(), HomeFragment.this.getString(R.string.noti_get_config_error_new));
                    return;
                }
                if (result != null) {
                    try {
                        ModelAppConfigWrapper wrapper = (ModelAppConfigWrapper) result;
                        ModelAppConfig config = new Gson().fromJson(wrapper.appConfig, ModelAppConfig.class);
                        AppConfigManager.getInstance().setAppConfig(config);
                        PrefHelper.putPref(HomeFragment.this.getContext(), "1234567", String.valueOf(wrapper.isEnableLucky));
                        HomeFragment.this.updateFunctionMenu(true);
                    } catch (Exception e) {
                        Logger.error("initFunctionMennu(), exception: " + e.getMessage());
                    }
                } else {
                    AppUtils.showError(HomeFragment.this.getActivity(), HomeFragment.this.getString(R.string.noti_get_config_error_new));
                }
            }
        });
    }

    /**
     * Sets langCode straight from the device, without applyLanguage, so the app-level setLanguage
     * is not called again here. Captions and balance labels are rewritten, the current account
     * info is shown again from session, and hot news is reloaded bypassing the cache.
     */
    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        this.langCode = DeviceUtils.getCurrentLang(this.getActivity());
        this.updateFunctionLabels();
        this.updateBalanceLabels();
        this.lblDataRemaining.setText(R.string.label_tra_truoc_tk_data_con_lai);
        this.btnSeeAll.setText(R.string.label_btn_see_all);
        this.txtMainBalanceUnit.setText(this.getString(R.string.currency_unit));
        this.txtPromoBalanceUnit.setText(this.getString(R.string.currency_unit));
        // A null subAccountInfo here only stops the spinner.
        this.showSubAccountInfo(session.subAccountInfo);
        this.loadHotNews(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Gives the config manager a context while the fragment is started; onStop and
        // onDestroyView clear it.
        AppConfigManager.getInstance().setContext(this.getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppConfigManager.getInstance().setContext(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppConfigManager.getInstance().setContext(null);
    }

    /**
     * Causes one subscriber-info reload on the next onResume().
     */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    @Override
    public void onResume() {
        // With the first-resume check below, a pending setNeedRefresh(true) matters only for the
        // first resume; every later resume reloads anyway.
        super.onResume();
        // Every resume after the first reloads the subscriber info
        if (this.firstResume) {
            this.firstResume = false;
        } else {
            this.needRefresh = true;
        }
        // Hides the overlay that handleClick shows before pushing a screen.
        this.cacheTabView.setVisibility(View.GONE);
        // Scrolls to the top only when screen animations are enabled, then runs the header
        // animation on the container and header.
        if (ScreenAnimations.animationsEnabled && this.scrollContainer != null) {
            this.scrollContainer.scrollTo(0, 0);
        }
        ScreenAnimations.animateHeader(this.scrollContainer, this.headerView);
        Analytics.trackScreen("Home");
        // The avatar is reloaded only after avatarChanged was set, and the flag is cleared first
        // so it reloads once.
        if (this.avatarChanged) {
            this.avatarChanged = false;
            this.loadAvatar(this.imgAvatar, R.drawable.avatar_default);
        }
        // Restarts the auto-scroll that onPause() cancelled.
        this.scheduleAutoScroll();
        // Cleared before loading so only one reload happens per resume.
        if (this.needRefresh) {
            this.needRefresh = false;
            this.loadSubMainInfo();
        }
    }

    /**
     * Cancels a pending banner advance; delayed click actions use their own Handler and are not
     * cancelled here.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.handler != null) {
            this.handler.removeCallbacks(this.autoScrollRunnable);
        }
    }

    /**
     * Reads hotNews live for both the page count and the page content, so it has to be replaced
     * (as setupHotNewsPager does) whenever the list changes. Every page uses the same indicator
     * icon resource.
     */
    private class HotNewsPagerAdapter extends PagerAdapter implements IconPagerAdapter {
      private LayoutInflater inflater = LayoutInflater.from(HomeFragment.this.getActivity());
      private HotNewsClickListener listener;

      HotNewsPagerAdapter(HotNewsClickListener listener) {
        this.listener = listener;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        // The page's banner image is loaded with a placeholder image; the page view is returned as
        // the page key.
        ModelHotNews modelHotNews = HomeFragment.this.hotNews.get(position);
        View view = this.inflater.inflate(R.layout.cell_home_news_pager, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        if (HomeFragment.this.hotNews != null)
          AppUtils.loadImage(HomeFragment.this.getActivity(), imageView, modelHotNews.advImgUrl, R.drawable.place_hole_image);
        // The position is stored in the view's tag and read back on click, so the listener gets
        // the page index, not the view.
        view.setTag(position);
        view.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(final View clicked) {
                if (HotNewsPagerAdapter.this.listener != null) {
                  // Uses the same 185 ms delay and spinner stop as the other screen clicks.
                  HomeFragment.this.postDelayedAction(new Runnable() {
                    @Override
                    public void run() {
                      HotNewsPagerAdapter.this.listener.onHotNewsClick((Integer) clicked.getTag());
                    }
                  });
                }
              }
            }
        );
        container.addView(view);
        return view;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are removed from the container when the pager discards them and are re-inflated if
        // needed again.
        container.removeView((View)object);
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return (view == object);
      }

      @Override
      public int getCount() {
        // A null list counts as zero pages, which scheduleAutoScroll treats as nothing to scroll.
        return (HomeFragment.this.hotNews == null) ? 0 : HomeFragment.this.hotNews.size();
      }

      @Override
      public int getIconResId(int index) {
        return R.drawable.pager_indicator_icon_state;
      }
    }

    /**
     * Receives the adapter position of the tapped banner page; setupHotNewsPager's implementation
     * uses it to index hotNews.
     */
    public interface HotNewsClickListener {
      void onHotNewsClick(int position);
    }

    /**
     * Holds the two language codes the screen knows; onCreateView turns the device language into
     * one of these before applyLanguage.
     */
    enum Language {
      English("en"),
      LocalLanguage("rn");

      private String code;

      Language(String code) {
        this.code = code;
      }

      // Unknown codes fall back to the local language
      static Language fromCode(String code) {
        // For example, "en" gives English and "fr" gives LocalLanguage.
        switch (code) {
          case "rn":
            return LocalLanguage;
          case "en":
            return English;
          default:
            return LocalLanguage;
        }
      }

      String getCode() {
        return this.code;
      }
    }
}
