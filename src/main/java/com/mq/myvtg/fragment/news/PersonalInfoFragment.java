/*
 * Shows the subscriber's profile, fetched from wsGetSubInfo for the session's subscriber type, and
 * shows a cached copy first. initView calls refreshData, which reads the cache if it hasn't been
 * read yet. onCacheLoaded binds any cached data and, when this screen is active, fetches fresh
 * data. Every result goes through handleResponse into bindSubInfo, which also stores it on the
 * session. The header's search button opens the edit screen, and a KEY_EDIT_INFO_SUCCESS event
 * triggers a reload.
 */
package com.mq.myvtg.fragment.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.fragment.changeservice.FindStoreFragment;
import com.mq.myvtg.model.ModelSubInfo;
import com.mq.myvtg.model.cache.ModelCacheExt;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.DateUtils;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

public class PersonalInfoFragment extends BaseRefreshFragment implements BaseFragment.CacheListener {

    private TextView nameView;
    private TextView phoneView;
    private TextView birthdayView;
    private TextView jobView;
    private TextView hobbyView;
    private TextView emailView;
    private TextView name2View;
    private TextView mobileView;
    private TextView birthday2View;
    private TextView addressView;
    private TextView idNumberView;
    private ImageView avatarView;

    /**
     * Last bound profile; the same object is also held in session.subInfo.
     */
    private ModelSubInfo subInfo;

    private View initView(int layoutRes, LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(layoutRes, container, false);

        initHeader(rootView);
        initSwipeRefresh(rootView);
        
        rootView.findViewById(R.id.btn_find_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFindStore();
            }
        });
        
        nameView = rootView.findViewById(R.id.txt_name);
        phoneView = rootView.findViewById(R.id.txt_phone_num);
        birthdayView = rootView.findViewById(R.id.txt_birthday);
        jobView = rootView.findViewById(R.id.txt_occupation);
        hobbyView = rootView.findViewById(R.id.txt_hobby);
        emailView = rootView.findViewById(R.id.txt_email);
        avatarView = rootView.findViewById(R.id.img_avatar);
        addressView = rootView.findViewById(R.id.txt_address);
        idNumberView = rootView.findViewById(R.id.txt_id_number);
        mobileView = rootView.findViewById(R.id.txt_mobile_number);
        name2View = rootView.findViewById(R.id.txt_name2);
        birthday2View = rootView.findViewById(R.id.txt_birthday2);
        
        // Loaded again on every resume, with avatar_default_dark as the fallback image.
        loadAvatar(avatarView, R.drawable.avatar_default_dark);
        
        // Registered before refreshData, so the loadCache call that refreshData makes on first
        // creation reports back to onCacheLoaded.
        setCacheListener(this);
        refreshData();

        return rootView;
    }

    private void bindSubInfo(ModelSubInfo subInfo) {
        // A null result leaves every field showing its previous value.
        if (subInfo == null) {
            return;
        }
        
        // The profile is stored on the session before binding, so the session always holds the
        // last profile shown.
        session.subInfo = subInfo;
        this.subInfo = session.subInfo;
        
        nameView.setText(this.subInfo.name);
        // The phone number comes from the session rather than from the profile.
        phoneView.setText(session.getPhoneNumber());
        // Birthday is shown as day/month/year, e.g. 05/03/1990. Name, phone and birthday are each
        // written to two views.
        birthdayView.setText(DateUtils.formatDate(this.subInfo.birthday, "dd/MM/yyyy"));
        jobView.setText(this.subInfo.job);
        hobbyView.setText(this.subInfo.hobby);
        emailView.setText(this.subInfo.email);
        name2View.setText(this.subInfo.name);
        mobileView.setText(session.getPhoneNumber());
        birthday2View.setText(DateUtils.formatDate(this.subInfo.birthday, "dd/MM/yyyy"));
        addressView.setText(this.subInfo.cusAddress);
        idNumberView.setText(this.subInfo.idNo);
    }

    private void openFindStore() {
        pushFragment(new FindStoreFragment());
    }

    @Override
    protected boolean showsSearchButton() {
        return true;
    }

    @Override
    protected int getButtonBackground() {
        // The search-button slot shows an edit background, and onSearchButtonClick opens the edit
        // screen instead of starting a search.
        return R.drawable.bg_btn_state_header_edit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) return rootView;
        return initView(R.layout.frgmt_personal_info, inflater, container);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_person_info);
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cacheData) {
        if (cacheData != null) {
            // The cached object goes through the same path as a server reply, so handleResponse
            // casts it to ModelSubInfo and binds it.
            handleResponse(true, cacheData, null);
        }
        
        cacheLoaded = true;
        
        if (isActiveScreen()) {
            // The spinner shows only when cached data is already on screen; the request is made
            // either way.
            if (cacheData != null) {
                refreshing = true;
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
            }
            loadData();
        }
    }

    @Override
    protected boolean handleResponse(boolean success, Object data, String errorMsg) {
        if (super.handleResponse(success, data, errorMsg)) {
            return true;
        }
        
        ModelSubInfo subInfo = (ModelSubInfo) data;
        bindSubInfo(subInfo);
        return false;
    }

    @Override
    protected void loadData() {
        super.loadData();
        
        HashMap<String, Object> params = new HashMap<>();
        params.put("subType", session.getSubType());
        
        callApi("wsGetSubInfo", params, ModelSubInfo.class, new BaseFragment.ApiCallback() {
            @Override
            public void onResponse(boolean success, Object data) {
                handleResponse(success, data, null);
                
                // Only a non-null result is cached, so a failed call leaves the previous cache in
                // place.
                ModelSubInfo subInfo = (ModelSubInfo) data;
                if (subInfo != null) {
                    saveCache(subInfo, ModelSubInfo.class);
                }
            }
        });
    }

    @Override
    protected void onPullRefresh() {
        super.onPullRefresh();
    }

    public void refreshData() {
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

    @Override
    protected void onSearchButtonClick() {
        pushFragment(new PersonalInfoEditFragment());
    }

    @Override
    public void onEvent(String eventType, String eventKey, Object eventData) {
        // Only this key triggers a reload, and eventType is not checked. The spinner is shown as
        // it is for a pull refresh.
        if (eventKey.equals("KEY_EDIT_INFO_SUCCESS")) {
            refreshing = true;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshing();
        // Clearing refreshing on pause means a reply arriving later is not treated as part of a
        // refresh.
        refreshing = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("SubInfo");
        // Reloaded on every resume rather than only at creation, so an avatar changed while this
        // screen was hidden shows on return.
        loadAvatar(avatarView, R.drawable.avatar_default_dark);
    }
}
