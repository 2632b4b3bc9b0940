/*
 * Shows the details of one subscribed package, looked up by packageCode through
 * "wsGetDataPackageInfo". It also offers a cancel button that unsubscribes after the user
 * confirms. setPackageCode must be called before the view is created, because inflateView calls
 * loadData right away. Replies flow through handleResponse into showPackageDetail. That method
 * fills in the name, the HTML description and the image, and decides from enableAct whether
 * cancelling is offered.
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
import com.mq.myvtg.model.ModelDataPackageDetail;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.PackageService;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

public class SubscribedPackageDetailFragment extends BaseRefreshFragment {

    private WebView descriptionView;
    private ImageView descriptionImage;
    private Button cancelButton;
    private String packageCode;
    private TextView nameText;
    private TextView notFoundText;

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

        // A root view already held by the base class is reused, so a second call neither inflates
        // again nor reloads.
        if (rootView != null) {
            return rootView;
        }

        View view = inflateView(R.layout.frgmt_muathem_info, inflater, container);

        return view;
    }

    private View inflateView(int layoutResource, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutResource, container, false);

        initHeader(view);
        initSwipeRefresh(view);

        nameText = (TextView) view.findViewById(R.id.tv_name);

        descriptionImage = (ImageView) view.findViewById(R.id.iv_img_des);
        descriptionView = (WebView) view.findViewById(R.id.tv_full_des);

        AppUtils.setupWebView(descriptionView);

        cancelButton = (Button) view.findViewById(R.id.btn_huy);
        cancelButton.setEnabled(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation text is the unsubscribe prompt followed by the name currently
                // shown and a question mark.
                final String message = getResources().getString(R.string.dlg_message_unsub) + " " + nameText.getText() + "?";
                final ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setMessage(message).setPositiveButton(getResources().getString(R.string.dlg_btn_purchase_y), null)
                        .setNegativeButton(getResources().getString(R.string.dlg_btn_purchase_n), null)
                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(ConfirmDialog confirmDialog) {
                        // The button is disabled before the unregister call starts, so repeated
                        // taps cannot send several requests.
                        cancelButton.setEnabled(false);
                        performAction(PackageService.RegistrationAction.UnRegister, packageCode, null, new BaseFragment.ActionCallback() {
                            @Override
                            public void onResult(boolean success, Object response) {
                                // After a successful unregister the button stays disabled. It is
                                // enabled again only when the call fails.
                                cancelButton.setEnabled(success ? false : true);
                            }
                        });

                        // The dialog closes as soon as the action is started, without waiting for
                        // its result.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).show();
            }
        });


        notFoundText = (TextView) view.findViewById(R.id.textDataNotFound);

        // Cancelling is hidden until a package detail arrives and showPackageDetail decides
        // whether to offer it.
        cancelButton.setVisibility(View.INVISIBLE);

        loadData();
        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_muathem_info);
    }

    @Override
    protected boolean handleResponse(boolean success, Object response, String errorCode) {
        // When the base class reports the response as handled, nothing else happens. Otherwise the
        // refreshing flag is cleared and the response is shown as a package detail.
        if (super.handleResponse(success, response, errorCode))
            return true;

        if (refreshing) {
            refreshing = false;
        }

        ModelDataPackageDetail detail = (ModelDataPackageDetail) response;
        showPackageDetail(detail);
        return false;
    }

    private void showPackageDetail(ModelDataPackageDetail detail) {
        notFoundText.setVisibility(View.INVISIBLE);
        // A null detail clears the name, description and image, hides the cancel button and shows
        // the not-found text.
        if (detail == null) {
            nameText.setText("");
            descriptionView.loadData("", "text/html; charset=utf-8", "UTF-8");
            descriptionImage.setImageResource(R.drawable.place_hole_image);
            cancelButton.setVisibility(View.INVISIBLE);
            notFoundText.setVisibility(View.VISIBLE);
            return;
        }
        nameText.setText(detail.name);
        // Every "nowrap" in the HTML becomes "normal", so a CSS white-space: nowrap turns into
        // normal wrapping inside the WebView.
        descriptionView.loadDataWithBaseURL(null, detail.fullDes.replace("nowrap", "normal"), "text/html; charset=utf-8", "UTF-8", null);
        AppUtils.loadImage(getActivity(), descriptionImage, detail.imgDesUrl, R.drawable.img_introduce);
        cancelButton.setVisibility(View.VISIBLE);

        // enableAct 0 or 1 hides the cancel button, and any other value, such as 2, shows it. This
        // overrides the visibility set just above.
        if (detail.enableAct == 0 || detail.enableAct == 1) {
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();

        HashMap<String, Object> params = new HashMap<>();
        params.put("packageCode", packageCode);
        // The reply goes to handleResponse with a null error code.
        callApi("wsGetDataPackageInfo", params, ModelDataPackageDetail.class,
                new BaseFragment.ApiCallback() {
                    @Override
                    public void onResponse(boolean success, Object result) {
                        handleResponse(success, result, null);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops the refresh indicator and clears the flag, so a reply that
        // arrives later does not find it still set.
        stopRefreshing();
        refreshing = false;
    }

    public SubscribedPackageDetailFragment setPackageCode(String packageCode) {
        this.packageCode = packageCode;
        return this;
    }
}
