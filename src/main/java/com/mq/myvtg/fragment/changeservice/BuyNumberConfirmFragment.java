/*
 * Shows the confirmation for buying a number or, with ServiceType.DoiSo, changing to it: the
 * chosen number, its price, the service fee and the total, plus the debt for a postpaid change.
 * The fluent setters must be called before the view is created, because bindConfirmView reads
 * findIsdn, serviceInfo and the purchase type. On a prepaid line with too little main balance, the
 * action button becomes a recharge button. Buying takes two wsDoBuyIsdn calls: the first with an
 * empty OTP and the second with the code typed into OtpDialog. Success disables the button and
 * sends KEY_BUY_ISDN_SUCCESS.
 */
package com.mq.myvtg.fragment.changeservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseFragment.ApiCallback;
import com.mq.myvtg.dialog.OtpDialog;
import com.mq.myvtg.model.ModelFindIsdn;
import com.mq.myvtg.model.ModelServiceInfo;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.PackageService.ServiceType;
import com.mq.myvtg.util.PhoneRules;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

public class BuyNumberConfirmFragment extends BaseFragment {
    /**
     * Decides what the action button does: true opens recharge, false starts the purchase.
     */
    private boolean notEnough = false;
    private String serialNumber;
    /**
     * Serial and phone number of the SIM kit, sent with both purchase calls.
     */
    private String phoneNumber;

    /**
     * Defaults to buying; DoiSo switches the title, the labels and the postpaid debt display.
     */
    private ServiceType purchaseType = ServiceType.MuaSo;
    private ModelFindIsdn findIsdn;
    private ModelServiceInfo serviceInfo;
    private Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) return rootView;
        View view = inflater.inflate(R.layout.frgmt_muaso_04, container, false);
        initHeader(view);
        // findIsdn must be set before this point; its number and price fill the screen.
        bindConfirmView(findIsdn.isdn, findIsdn.price, view);
        return view;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected String getTitle() {
        return getString(purchaseType == ServiceType.DoiSo ?
                R.string.title_number_change : R.string.label_muaso_04_title);
    }

    public BuyNumberConfirmFragment setFindIsdn(ModelFindIsdn findIsdn) {
        this.findIsdn = findIsdn;
        return this;
    }

    public BuyNumberConfirmFragment setPurchaseType(ServiceType purchaseType) {
        this.purchaseType = purchaseType;
        return this;
    }

    public BuyNumberConfirmFragment setServiceInfo(ModelServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
        return this;
    }

    public BuyNumberConfirmFragment setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public BuyNumberConfirmFragment setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    private void bindConfirmView(String currentNumber, int numPrice, View container) {
        TextView tvCurrentNumber = (TextView) container.findViewById(R.id.tv_current_number);
        TextView tvTotalDeal = (TextView) container.findViewById(R.id.tv_total_deal);
        TextView tvServiceFee = (TextView) container.findViewById(R.id.tv_service_fee);
        TextView tvNumPrice = (TextView) container.findViewById(R.id.tv_num_price);
        TextView warning = (TextView) container.findViewById(R.id.tv_warning);
        RelativeLayout debitContainer = (RelativeLayout) container.findViewById(R.id.debit_container);

        // The debt row appears only for a postpaid line changing its number.
        if (purchaseType == ServiceType.DoiSo && !session.isPrepaid()) {
            debitContainer.setVisibility(View.VISIBLE);
            TextView tvDebitPrice = (TextView) container.findViewById(R.id.tv_num_debit);
            // Needs subAccountInfo on this path; it is dereferenced without a null check.
            tvDebitPrice.setText(AppUtils.formatMoney(getActivity(), session.subAccountInfo.debPost.doubleValue()));
        } else {
            debitContainer.setVisibility(View.GONE);
        }

        // Default warning; the insufficient-balance branch below replaces it.
        warning.setText(R.string.label_muaso_04_warning1);

        tvCurrentNumber.setText(currentNumber);

        if (serviceInfo != null) {
            tvServiceFee.setText(AppUtils.formatMoney(getActivity(), serviceInfo.price));
            // The total is service fee plus number price, and a postpaid change also adds the
            // debt. Example: fee 1000 and price 5000 give 6000; with a debt of 2000 the total is
            // 8000. Without serviceInfo, the fee and total fields keep the layout's text.
            tvTotalDeal.setText(AppUtils.formatMoney(getActivity(), serviceInfo.price + numPrice));
            if (purchaseType == ServiceType.DoiSo && !session.isPrepaid()) {
                tvTotalDeal.setText(AppUtils.formatMoney(getActivity(),
                        session.subAccountInfo.debPost + numPrice + serviceInfo.price));
            }
        }

        tvNumPrice.setText(AppUtils.formatMoney(getActivity(), numPrice));

        final View notEnoughPromo = container.findViewById(R.id.layout_not_enough);
        actionButton = (Button) container.findViewById(R.id.btn_recharge);
        actionButton.setEnabled(true);
        View closeButton = container.findViewById(R.id.btn_close);
        // The top-up prompt starts hidden and is shown only for a prepaid shortfall.
        notEnoughPromo.setVisibility(View.GONE);

        if (session.isPrepaid()) {
            actionButton.setVisibility(View.VISIBLE);
            // Missing account info counts as zero balance, and the check uses the number price
            // alone. Example: balance 3000 and price 5000 give remain -2000, so the prompt shows
            // balance 3000 and need 2000, and the button becomes a recharge button.
            double balance = session.subAccountInfo == null ? 0 : session.subAccountInfo.mainAcc;
            double remain = balance - numPrice;
            if (remain < 0) {
                notEnoughPromo.setVisibility(View.VISIBLE);
                TextView tvBalance = (TextView) container.findViewById(R.id.tv_balance);
                TextView tvNeedMore = (TextView) container.findViewById(R.id.tv_need_more);
                tvBalance.setText(AppUtils.formatMoney(getActivity(), balance));
                tvNeedMore.setText(AppUtils.formatMoney(getActivity(), Math.abs(remain)));
                warning.setText(R.string.label_muaso_04_warning2);
                notEnough = true;
                actionButton.setText(getString(R.string.label_btn_napcuoc));
            } else {
                actionButton.setText(purchaseType == ServiceType.DoiSo ?
                        getString(R.string.label_btn_change) :
                        getString(R.string.label_btn_purchase));
                notEnough = false;
            }

        } else {
            // INVISIBLE keeps the button's space; a postpaid line can act only when changing
            // number, not when buying.
            actionButton.setVisibility(View.INVISIBLE);
            if (purchaseType == ServiceType.DoiSo) {
                notEnough = false;
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getString(R.string.label_btn_change));
            }
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notEnough) {
                    // PhoneRules.rechargeViaDialog chooses between a recharge dialog and the card
                    // recharge screen.
                    if (PhoneRules.rechargeViaDialog) {
                        showRechargeDialog(null);
                    } else {
                        pushFragment(new CardRechargeFragment());
                    }
                } else {
                    startPurchase();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private void startPurchase() {
        HashMap<String, Object> params = buildPurchaseParams();
        // The empty code marks the first call; only its success opens the OTP dialog, and a
        // failure ends here.
        session.putSubParams(params, "");
        callApi("wsDoBuyIsdn", params, new ApiCallback() {
            @Override
            public void onResponse(boolean success, Object response) {
                if (success) {
                    new OtpDialog(getActivity(), new OtpDialog.OtpListener() {
                        @Override
                        public void onOtpEntered(OtpDialog dialog, String otpCode) {
                            dialog.dismiss();
                            submitPurchaseWithCode(otpCode);
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Both calls send the same fields, so the purchase data is identical with and without the OTP.
     */
    private HashMap<String, Object> buildPurchaseParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sub_id", session.subId);
        params.put("isdnToBuy", findIsdn.isdn);
        params.put("serialOfKit", serialNumber);
        params.put("isdnOfKit", phoneNumber);
        // The price sent is the number price, without the service fee.
        params.put("price", findIsdn.price);

        return params;
    }

    private void onBuySuccess() {
        // The button stays disabled, so the number cannot be submitted again from this screen.
        actionButton.setEnabled(false);
        // BuyNumberFragment.onEvent handles this key by disabling its own buttons.
        sendEvent(BuyNumberFragment.class.getSimpleName(), "KEY_BUY_ISDN_SUCCESS", findIsdn.isdn);
    }

    private void submitPurchaseWithCode(String otpCode) {
        HashMap<String, Object> params = buildPurchaseParams();
        // Same parameters as the first call, now with the entered code; a failure leaves the
        // button enabled for another try.
        session.putSubParams(params, otpCode);
        callApi("wsDoBuyIsdn", params, new ApiCallback() {
            @Override
            public void onResponse(boolean success, Object response) {
                if (success) {
                    onBuySuccess();
                }
            }
        });
    }
}
