/*
 * Shows the subscriber's name, number and avatar above a menu that opens other screens, switches
 * language, opens the app's store page or logs out. The first reload reads subscriber info from
 * the cache, onCacheLoaded shows it, and the info is then fetched from wsGetSubInfo. Every result
 * goes through handleResponse into updateSubInfo, which copies it to session.subInfo, the local
 * field and the menu adapter. Each tap that navigates first stops a running pull-to-refresh and
 * waits 180 ms; otherwise it navigates at once. onStart calls reload, so once the cache has been
 * read, starts fetch fresh info from the network.
 */
package com.mq.myvtg.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.myvtg.adapter.MenuAdapter;
import com.mq.myvtg.api.AppConfig;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.base.MyVTGApp;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.fragment.account.AccountDetailFragment;
import com.mq.myvtg.fragment.news.ChangePasswordFragment;
import com.mq.myvtg.fragment.news.CustomerCareFragment;
import com.mq.myvtg.fragment.news.ExperienceFragment;
import com.mq.myvtg.fragment.news.NewsFragment;
import com.mq.myvtg.fragment.news.PersonalInfoFragment;
import com.mq.myvtg.navigation.ActivityNavigator;
import com.mq.myvtg.model.ModelSubInfo;
import com.mq.myvtg.model.cache.ModelCacheExt;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.ScreenAnimations;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

public class MoreFragment extends BaseRefreshFragment implements BaseFragment.CacheListener {

    ImageView avatarView;
    ImageButton arrowButton;
    ImageView diamondIcon;
    TextView nameView;
    TextView mobileView;

    private RecyclerView menuList;
    private MenuAdapter menuAdapter;
    /**
     * Kept equal to session.subInfo by updateSubInfo. showUserInfo sets the name only when it is
     * non-null.
     */
    private ModelSubInfo subInfo;
    private View headerView;

    private void updateSubInfo(ModelSubInfo info) {
        // handleResponse passes the result here even after a failed call, so a null result returns
        // early and the info already shown stays.
        if (info == null) {
            return;
        }

        // The info is stored in the shared session.subInfo and in the local field,
        // then passed to the menu adapter.
        session.subInfo = info;
        subInfo = session.subInfo;
        menuAdapter.setSubInfo(info);
        showUserInfo();
    }

    private void showUserInfo() {
        if (subInfo != null) {
            nameView.setText(subInfo.name);
        }

        // The number comes from AppConfig rather than subInfo, so it is shown even before any info
        // has arrived.
        mobileView.setText(AppConfig.getInstance().getMobileNumber());

        loadAvatar(avatarView, R.drawable.avatar_default);
    }

    // Switches between the "rn" and "en" languages
    private void toggleLanguage() {
        // Only "rn" switches to "en". Any other value, such as "en" or an unknown code, switches
        // to "rn".
        if (DeviceUtils.getCurrentLang(getActivity()).equalsIgnoreCase("rn")) {
            ((MyVTGApp) getActivity().getApplication()).setLanguage("en");
        } else {
            ((MyVTGApp) getActivity().getApplication()).setLanguage("rn");
        }

        // setLanguage runs before navigate, so the screen that opens already has the new
        // language set.
        ActivityNavigator.navigate("ACTIVITY_HOME", 4);
    }

    private void rateApp() {
        // Opens the store page for this app's own package name.
        DeviceUtils.openMarket(getActivity(), getActivity().getPackageName());
    }

    public View inflateView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutId, container, false);
        // Storing the view in rootView makes onCreateView return this same tree on later calls
        // instead of inflating again.
        rootView = view;
        headerView = view.findViewById(R.id.header);

        arrowButton = (ImageButton) view.findViewById(R.id.btn_arrow);
        arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a refresh running, the spinner is stopped and the push is delayed by 180
                // ms. Without one the push is immediate. accountLayout and openProfile use the
                // same rule.
                if (refreshing) {
                    stopRefreshing();
                    refreshing = false;
                    // The Handler is created on the thread handling the click, so the delayed push
                    // runs on that same thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pushFragment(new PersonalInfoFragment());
                        }
                    }, 180);
                } else {
                    pushFragment(new PersonalInfoFragment());
                }

            }
        });
        avatarView = (ImageView) view.findViewById(R.id.img_avatar);
        diamondIcon = (ImageView) view.findViewById(R.id.ic_diamond);
        nameView = (TextView) view.findViewById(R.id.tv_user_name);
        mobileView = (TextView) view.findViewById(R.id.tv_mobile_no);

        // Hidden here, and nothing in this class shows the diamond icon again.
        diamondIcon.setVisibility(View.GONE);

        // rootView is the view just inflated above, so this finds the layout in the same tree.
        RelativeLayout accountLayout = (RelativeLayout) rootView.findViewById(R.id.layout01);

        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshing) {
                    stopRefreshing();
                    refreshing = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pushFragment(new AccountDetailFragment());
                        }
                    }, 180);
                } else {
                    pushFragment(new AccountDetailFragment());
                }
            }
        });

        // Avatar, name and number all lead to openProfile and so to the personal information
        // screen.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });
        mobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });

        menuList = (RecyclerView) view.findViewById(R.id.recycleview);
        menuList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        initSwipeRefresh(view);
        this.setCacheListener(this);
        // Called after initSwipeRefresh and setCacheListener, so the swipe spinner exists and
        // onCacheLoaded reaches this fragment when the cache arrives.
        reload();

        menuAdapter = new MenuAdapter(getActivity(), new MenuAdapter.OnItemClickListener() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(final int resId) {
                // Give the refresh indicator time to hide before navigating
                int delay = 0;
                if (refreshing) {
                    stopRefreshing();
                    refreshing = false;
                    delay = 180;
                }
                // The runnable is posted even when delay is 0, so the navigation always runs on a
                // later turn of the message loop rather than inside the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // resId is matched against drawable and view resource ids, so the
                        // adapter must pass the item's resource id rather than a list index. Any
                        // other value does nothing.
                        switch (resId) {
                            case R.drawable.more_ic_state_news:
                                pushFragment(new NewsFragment());
                                break;
                            case R.drawable.more_ic_state_personal_information:
                                pushFragment(new PersonalInfoFragment());
                                break;
                            case R.drawable.more_ic_state_change_language:
                                confirmChangeLanguage();
                                break;
                            case R.drawable.more_ic_state_loyalty:
                                // Loyalty has no screen. It only shows a "not supported" toast.
                                AppUtils.showToast(getContext(), getString(R.string.noti_not_supported));
                                break;
                            case R.drawable.more_ic_state_customer_service:
                                pushFragment(new CustomerCareFragment());
                                break;
                            case R.drawable.more_ic_state_3g4g:
                                pushFragment(new ExperienceFragment());
                                break;
                            case R.drawable.more_ic_state_rating:
                                rateApp();
                                break;
                            case R.drawable.more_ic_state_pwd:
                                pushFragment(new ChangePasswordFragment());
                                break;
                            case R.drawable.more_ic_state_logout:
                                Analytics.trackScreen("Log Out");
                                // logout runs only from onConfirm, after the dialog is dismissed.
                                // The negative button is given no action here.
                                ConfirmDialog dialog = new ConfirmDialog(getActivity())
                                        .setMessage(getString(R.string.msg_confirm_logout))
                                        .setNegativeButton(getString(R.string.label_btn_close), null)
                                        .setPositiveButton(getString(R.string.label_btn_confirm_agree), null)
                                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                                            @Override
                                            public void onConfirm(ConfirmDialog dialog) {
                                                dialog.dismiss();
                                                logout();
                                            }
                                        });
                                dialog.show();
                                break;
                            // The avatar's view id is handled too, so an item reporting
                            // R.id.img_avatar opens the personal information screen.
                            case R.id.img_avatar: {
                                pushFragment(new PersonalInfoFragment());
                                break;
                            }
                        }
                    }
                }, delay);
            }
        }, getResources());

        menuList.setAdapter(menuAdapter);

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set by inflateView, so the first call inflates and wires everything and
        // later calls reuse that view.
        if (rootView != null) {
            return rootView;
        }
        return inflateView(R.layout.frgmt_more, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cache) {
        // Any non-null cache is shown, with no validity check made on it.
        if (cache != null) {
            handleResponse(true, cache, null);
        }

        // Set whether or not a cache existed, so the next reload goes to the network.
        cacheLoaded = true;

        // The network load starts here only when this screen is active. Otherwise it waits for a
        // later reload, such as the one in onStart.
        if (isActiveScreen()) {
            if (cache != null) {
                // The spinner is shown only over cached info, so an empty screen does not show a
                // pull-to-refresh spinner for the first load.
                refreshing = true;
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
            }
            loadData();
        }
    }

    @Override
    protected boolean handleResponse(boolean success, Object result, String message) {
        // A true result from the base class means it handled the response itself, and the info
        // shown is left as is.
        if (super.handleResponse(success, result, message)) {
            return true;
        }

        // Both the API response and the cache object from onCacheLoaded are cast to ModelSubInfo
        // here. A null result goes through and is ignored by updateSubInfo.
        updateSubInfo((ModelSubInfo) result);

        return false;
    }

    @Override
    protected void loadData() {
        super.loadData();

        HashMap<String, Object> params = new HashMap<>();
        // Sends the current subType from the session with the request.
        params.put("subType", session.getSubType());

        // The request and saveCache both use ModelSubInfo.class, the same type reload passes to
        // loadCache, so onCacheLoaded later receives what is saved here.
        callApi("wsGetSubInfo", params, ModelSubInfo.class, new BaseFragment.ApiCallback() {
            @Override
            public void onResponse(boolean success, Object result) {
                if (success) {
                    // Cleared only after a successful call, so a failed load leaves the language
                    // reload pending.
                    languageChanged = false;
                }
                handleResponse(success, result, null);

                ModelSubInfo response = (ModelSubInfo) result;
                if (response != null) {
                    // Only non-null responses are cached. A null result leaves the previous cache
                    // in place.
                    saveCache(response, ModelSubInfo.class);
                }
            }
        });
    }

    @Override
    protected void onPullRefresh() {
        super.onPullRefresh();
    }

    public void openProfile() {
        // Same rule as the header taps: stop a running refresh and push after 180 ms, or push at
        // once.
        if (refreshing) {
            stopRefreshing();
            refreshing = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pushFragment(new PersonalInfoFragment());
                }
            }, 180);
        } else {
            pushFragment(new PersonalInfoFragment());
        }
    }

    public void reload() {
        // The first call reads the cache. onCacheLoaded then sets cacheLoaded and loads from the
        // network. Later calls go straight to the network with the spinner on.
        if (cacheLoaded) {
            refreshing = true;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            loadData();
        } else {
            loadCache(ModelSubInfo.class);
        }
    }

    /**
     * The language changes only after the user confirms. The dialog is dismissed before
     * toggleLanguage navigates away.
     */
    protected void confirmChangeLanguage() {
        Analytics.trackScreen("ChangeLanguage");
        new ConfirmDialog(getActivity())
                .setMessage(getString(R.string.msg_confirm_change_language))
                .setNegativeButton(getString(R.string.label_btn_close), null)
                .setPositiveButton(getString(R.string.label_btn_confirm_agree), null)
                .setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        dialog.dismiss();
                        toggleLanguage();
                    }
                })
                .show();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (menuAdapter != null) {
            // Gives the adapter the current activity before reload runs.
            menuAdapter.bindContext(getActivity());
        }

        // Runs on every start. Once cacheLoaded is true, this fetches from the network with the
        // spinner on.
        reload();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When header animations are on and rows exist, the menu is scrolled to the top before
        // animateHeader runs.
        if (ScreenAnimations.animationsEnabled && menuList != null && menuList.getChildCount() > 0) {
            menuList.scrollToPosition(0);
        }

        ScreenAnimations.animateHeader(menuList, headerView);
        Analytics.trackScreen("More");
        // Reloads the avatar only once per change of avatarChanged.
        if (avatarChanged) {
            avatarChanged = false;
            loadAvatar(avatarView, R.drawable.avatar_default);
        }
    }
}
