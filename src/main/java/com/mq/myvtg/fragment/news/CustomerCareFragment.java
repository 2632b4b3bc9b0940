package com.mq.myvtg.fragment.news;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mq.myvtg.adapter.CustomerCareAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DeviceUtils;
import com.mylumitel.selfcare.app.R;

/**
 * Lists the support channels. Item clicks are dispatched by the drawable resource id the adapter
 * reports for each row.
 */
public class CustomerCareFragment extends BaseFragment {

    @Override
    protected boolean showsHeader() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated on every onCreateView call. There is no cached-view reuse here.
        View rootView = inflater.inflate(R.layout.frgmt_cham_soc_kh, container, false);

        initHeader(rootView);

        RecyclerView rcvCSKH = (RecyclerView) rootView.findViewById(R.id.recycleview);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getAppContext(), LinearLayoutManager.VERTICAL, false);
        rcvCSKH.setLayoutManager(mLayoutManager);

        rcvCSKH.setAdapter(new CustomerCareAdapter(getAppContext(),
                new CustomerCareAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(int resourceId) {
                        // Cases are keyed on drawable ids. If an icon changes in the adapter, its
                        // case here must change too. Unknown ids are ignored.
                        switch (resourceId) {
                            case R.drawable.more_ic_state_customer_service:
                                Analytics.logEvent("Click", "CustomerCare");
                                // The call is placed only from onConfirm. The negative button is
                                // given no listener.
                                new ConfirmDialog(getAppContext())
                                        .setTitle(getLocalizedString(R.string.title_confirm_call_cskh))
                                        .setMessage(getLocalizedString(R.string.msg_confirm_call_cskh))
                                        .setPositiveButton(getLocalizedString(R.string.label_btn_confirm_agree), null)
                                        .setNegativeButton(getLocalizedString(R.string.label_btn_close), null)
                                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                                            @Override
                                            public void onConfirm(ConfirmDialog dialog) {
                                                // The dialog is closed before the dialer is started.
                                                dialog.dismiss();
                                                AppUtils.makeCall(getAppContext(),
                                                        getLocalizedString(R.string.number_cskh));
                                            }
                                        }).show();
                                break;

                            // This is the only channel that logs no click event.
                            case R.drawable.cskh_ic_state_faq:
                                DeviceUtils.openUrl(getAppContext(), getLocalizedString(R.string.url_faq));
                                break;

                            case R.drawable.cskh_ic_state_email:
                                Analytics.logEvent("Click", "CustomerCare");
                                showFragment(new EmailSupportFragment());
                                break;

                            case R.drawable.cskh_ic_state_giaidap:
                                Analytics.logEvent("Click", "CustomerCare");
                                DeviceUtils.openUrl(getAppContext(), getLocalizedString(R.string.url_fanpage));
                                break;

                            case R.drawable.cskh_ic_state_chat:
                                Analytics.logEvent("Click", "CustomerCare");
                                final String message=  getLocalizedString(R.string.msg_confirm_install_mocha);
                                DeviceUtils.openApp(getAppContext(), getLocalizedString(R.string.package_name_mocha), message);
                                break;

                            default:
                                break;
                        }
                    }
                }, isCallEnabled()));

        return rootView;
    }

    @Override
    protected String getTitle() {
        return getLocalizedString(R.string.label_util_item_cskh);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logEvent("CustomerCare");
    }

}
