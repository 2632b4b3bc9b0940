/*
 * Shows one service's name, HTML description, banner and lock state, and sends a lock request once
 * the user confirms in a dialog. createView builds the views and starts the first load. Each
 * response from loadData's two requests goes to handleResponse. That method clears a pending lock
 * flag, then either swaps the buttons to the locked pair or fills the views from the returned
 * ModelServiceInfo. Pull-to-refresh resets the flag, so loads after it fetch service info again.
 */
package com.mq.myvtg.fragment.changeservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.model.ModelServiceInfo;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.PackageService;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

/**
 * Shows the outgoing-call lock service and lets the user lock it. lockRequested decides which request
 * loadData sends: the lock request when true, the service-info fetch when false.
 */
public class LockOutgoingCallFragment extends BaseRefreshFragment {
    private Button blockButton;
    private Button unblockButton;
    private TextView nameView;
    private WebView descriptionView;
    private TextView notificationView;
    private ImageView bannerImage;
    private boolean lockRequested = false;

    /**
     * Inflates the layout, keeps references to the views and wires the block button's confirm
     * dialog. It ends by sending the first load, so the views must be assigned before loadData can
     * reach handleResponse.
     */
    private View createView(int contentResId, LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(contentResId, container, false);
        initSwipeRefresh(rootView);
        initHeader(rootView);
        blockButton = (Button) rootView.findViewById(R.id.btn_block);
        unblockButton = (Button) rootView.findViewById(R.id.btn_blocked);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        descriptionView = (WebView) rootView.findViewById(R.id.tv_description);
        AppUtils.setupWebView(descriptionView);
        notificationView = (TextView) rootView.findViewById(R.id.tv_notification);
        bannerImage = (ImageView) rootView.findViewById(R.id.img_banner);
        // INVISIBLE keeps the button's space but hides it until handleResponse learns the lock
        // state and shows or removes it.
        blockButton.setVisibility(View.INVISIBLE);
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.setMessage("Bạn có chắc chắn muốn khóa chiều đi số hiện tại?")
                        .setPositiveButton("Thực hiện", null)
                        .setNegativeButton("Đóng", null)
                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                                // Call API.
                                lockRequested = true;
                                // lockRequested must already be true here, or loadData would only fetch
                                // service info again.
                                loadData();
                            }
                        }).show();
            }
        });
        // The first load runs with lockRequested false, so it fetches service info.
        loadData();
        return rootView;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view already held in the base class's rootView field is returned as is, so the views
        // are not rebuilt and no second first-load is sent.
        if (rootView != null) {
            return rootView;
        }
        return createView(R.layout.frgmt_chua_khoachieugoidi, inflater, container);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_khoachieugoidi);
    }

    /**
     * When the base handler returns true, only the lock flag is cleared and true is passed on.
     * Otherwise the flag picks between the lock response and the service-info response, and false
     * is returned in both cases.
     */
    @Override
    protected boolean handleResponse(boolean success, Object result, String code) {
        if (super.handleResponse(success, result, code)) {
            if (lockRequested) {
                lockRequested = false;
            }
            return true;
        }
        // For the lock response the result is not read: the screen simply switches to the locked
        // button pair.
        if (lockRequested) {
            lockRequested = false;
            blockButton.setVisibility(View.GONE);
            unblockButton.setVisibility(View.VISIBLE);
            return false;
        }
        ModelServiceInfo serviceInfo = (ModelServiceInfo) result;
        if (serviceInfo != null) {
            if (serviceInfo.name != null) {
                nameView.setText(serviceInfo.name);
            }
            if (serviceInfo.fullDes != null) {
                // Each "nowrap" becomes "normal" before loading, so HTML styled with
                // white-space:nowrap is rendered as white-space:normal and wraps inside the
                // WebView.
                descriptionView.loadDataWithBaseURL(null, serviceInfo.fullDes.replace("nowrap", "normal"), "text/html; charset=utf-8", "UTF-8", null);
            }
            if (serviceInfo.imgDesUrl != null) {
                AppUtils.loadImage(getActivity(), bannerImage, serviceInfo.imgDesUrl, R.drawable.place_hole_image);
            }
            // A lockState of 1 shows the locked pair and a notice. Any other value shows the block
            // button and empties the notice.
            if (serviceInfo.lockState == 1) {
                blockButton.setVisibility(View.GONE);
                unblockButton.setVisibility(View.VISIBLE);
                // With no session the buttons are already swapped but the notice keeps its old
                // text.
                if (session == null) {
                    return false;
                }
                // The session description is put into the notice string, with "" when it is null.
                notificationView.setText(getString(R.string.label_tb_da_khoa, session.getDescription() == null ? "" : session.getDescription()));
            } else {
                blockButton.setVisibility(View.VISIBLE);
                unblockButton.setVisibility(View.GONE);
                notificationView.setText("");
            }
        }
        return false;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // With no session no request is sent, and lockRequested keeps whatever value it had.
        if (session == null) {
            return;
        }
        if (lockRequested) {
            // The lock request sends only the subscriber type, while the info fetch also sends
            // this service's code. Both callbacks pass a null code to handleResponse.
            HashMap<String, Object> params = new HashMap<>();
            params.put("subType", session.getSubType());
            callApi("wsDoLockCallGoIsdn", params, ModelServiceInfo.class, new BaseFragment.ApiCallback() {
                @Override
                public void onResponse(boolean success, Object result) {
                    handleResponse(success, result, null);
                }
            });
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("serviceCode", PackageService.ServiceType.KhoaChieuGoiDi.getCode());
            params.put("subType", session.getSubType());
            callApi("wsGetServiceInfo", params, ModelServiceInfo.class, new BaseFragment.ApiCallback() {
                @Override
                public void onResponse(boolean success, Object result) {
                    handleResponse(success, result, null);
                }
            });
        }
    }

    @Override
    protected void onPullRefresh() {
        super.onPullRefresh();
        // Clearing the flag after the base refresh means the loads that follow fetch service info
        // rather than sending another lock request.
        lockRequested = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume records the screen for analytics, not only the first display.
        Analytics.trackScreen("LockIsdn");
    }

}
