/*
 * Customer care menu: a vertical list whose adapter reports a tap by the drawable resource id of
 * the tapped item. The switch maps each id to an action: confirm then dial the support number,
 * open the FAQ or fan page URL, push the email form, or open a messaging app by its package name.
 * Whether the device can dial is passed to the adapter when the list is built.
 */
package com.mq.myvtg.fragment.news;

import android.content.Intent;
import android.net.Uri;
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

public class CustomerCareFragment extends BaseFragment {

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // No held root view is reused here, so each onCreateView inflates the screen and builds a
        // new adapter.
        View rootView = inflater.inflate(R.layout.frgmt_cham_soc_kh, container, false);

        initHeader(rootView);

        RecyclerView rcvCSKH = (RecyclerView) rootView.findViewById(R.id.recycleview);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL, false);
        rcvCSKH.setLayoutManager(mLayoutManager);

        rcvCSKH.setAdapter(new CustomerCareAdapter(getContext(),
                new CustomerCareAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(int resourceId) {
                        // Items are told apart only by icon id, so changing an item's icon in the
                        // adapter needs the matching case here; unknown ids do nothing.
                        switch (resourceId) {
                            case R.drawable.more_ic_state_customer_service:
                                Analytics.trackEvent("Click", "CustomerCare");
                                // Dialing needs confirmation: the buttons get no listeners of
                                // their own, and only onConfirm dismisses the dialog and starts
                                // the call.
                                new ConfirmDialog(getContext())
                                        .setTitleText(getString(R.string.title_confirm_call_cskh))
                                        .setMessage(getString(R.string.msg_confirm_call_cskh))
                                        .setPositiveButton(getString(R.string.label_btn_confirm_agree), null)
                                        .setNegativeButton(getString(R.string.label_btn_close), null)
                                        .setListener(new ConfirmDialog.ConfirmDialogListener() {
                                            @Override
                                            public void onConfirm(ConfirmDialog dialog) {
                                                dialog.dismiss();
                                                AppUtils.makeCall(getContext(),
                                                        getString(R.string.number_cskh));
                                            }
                                        }).show();
                                break;

                            // Only the FAQ action logs no event; the others all log the same
                            // "CustomerCare" label, so the events do not say which item was
                            // tapped.
                            case R.drawable.cskh_ic_state_faq:
                                DeviceUtils.openUrl(getContext(), getString(R.string.url_faq));
                                break;

                            case R.drawable.cskh_ic_state_email:
                                Analytics.trackEvent("Click", "CustomerCare");
                                pushFragment(new EmailSupportFragment());
                                break;

                            case R.drawable.cskh_ic_state_giaidap:
                                Analytics.trackEvent("Click", "CustomerCare");
                                DeviceUtils.openUrl(getContext(), getString(R.string.url_fanpage));
                                break;

                            case R.drawable.cskh_ic_state_chat:
                                Analytics.trackEvent("Click", "CustomerCare");
                                final String message=  getString(R.string.msg_confirm_install_mocha);
                                // The message string is passed with the package name to openApp.
                                DeviceUtils.openApp(getContext(), getString(R.string.package_name_mocha), message);
                                break;

                            default:
                                break;
                        }
                    }
                }, isCallEnabled()));

        return rootView;
    }

    /** True when the device has an app that can dial a number. */
    private boolean isCallEnabled() {
        // resolveActivity returns null when no installed activity handles ACTION_DIAL, as on
        // devices without a phone app.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")).resolveActivity(getContext().getPackageManager()) != null;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_util_item_cskh);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("CustomerCare");
    }

}
