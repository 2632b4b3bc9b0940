/*
 * Screen for recharging a phone number with a card code. The phone field is prefilled from the
 * signed-in user or from a picked contact. Both fields are checked for emptiness and then sent as
 * "desIsdn" and "serial" in a "wsDoRecharge" request. A parsed reply shows its message and clears
 * the fields. retryCount is shared between submitRecharge and the callback's shouldRetry, which
 * resubmits the whole request. The card code is kept across pause and resume through
 * savedCardCode.
 */
package com.mq.myvtg.fragment.changeservice;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.model.ModelDoAction;
import com.mq.myvtg.api.JsonApiParser;
import com.mq.myvtg.api.ServiceCallbackAdapter;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.ContactInfo;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.InputUtils;
import com.mq.myvtg.util.Logger;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

public class CardRechargeFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneInput;
    private EditText cardInput;
    /**
     * Number of automatic resubmissions made so far for the current recharge. It is reset to 0 on
     * success, on a non-401 failure and when there is no network.
     */
    private int retryCount = 0;

    /**
     * onPause stores the card field here and onResume writes it back.
     */
    private String savedCardCode = "";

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
        // When the base class already holds a root view, it is returned as is, so the fields bound
        // earlier stay in use and nothing is inflated again.
        if (rootView != null) {
            return rootView;
        }

        View view = inflater.inflate(R.layout.frgmt_nap_cuoc_detail, container, false);

        initHeader(view);

        bindViews(view);

        // The phone field starts with the signed-in user's normalized number, with the cursor
        // placed after its last character.
        String currentUser = DeviceUtils.getCurrentUserName(getActivity());
        if (currentUser != null) {
            currentUser = InputUtils.normalizePhone(currentUser);
            phoneInput.setText(currentUser);
            phoneInput.setSelection(phoneInput.getText().length());
        }

        // Any touch on the background hides the keyboard. Returning false leaves the event
        // unconsumed, so normal touch handling still runs.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // on touch outside
                hideKeyboard();
                return false;
            }
        });

        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_napcuoc_thecao);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Request code 1 matches the contact picker started in pickContact. When the picked
        // contact has no number, the message names the contact, or ends in an empty name when
        // there is none.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ContactInfo contactInfo = DeviceUtils.getContactInfo(data.getData(), getActivity());
            if (contactInfo != null && contactInfo.phoneNumber != null) {
                phoneInput.setText(InputUtils.normalizePhone(contactInfo.phoneNumber));

            } else {
                String name = (contactInfo != null && contactInfo.name != null) ? contactInfo.name : "";
                String msg = getString(R.string.msg_not_found_phone_number) + " " + name;
                AppUtils.showMessage(getActivity(), msg);
            }
        }
    }

    protected void bindViews(View view) {
        phoneInput = (EditText) view.findViewById(R.id.edt_phone_number);
        // The phone field accepts at most 11 characters and the card field at most 32.
        InputUtils.setMaxLength(phoneInput, 11);

        cardInput = (EditText) view.findViewById(R.id.edt_card_code);
        InputUtils.setMaxLength(cardInput, 32);

        Button close = (Button) view.findViewById(R.id.btn_nap_cuoc_close);
        close.setOnClickListener(this);

        Button btnRechargeNow = (Button) view.findViewById(R.id.btn_nap_cuoc);
        btnRechargeNow.setOnClickListener(this);

        ImageView btnContact = (ImageView) view.findViewById(R.id.btn_open_contact);
        btnContact.setOnClickListener(this);

        View btnScanQr = view.findViewById(R.id.btn_scan_qr);

        View splitLine = view.findViewById(R.id.splitLine);
        View btnCardCode = view.findViewById(R.id.btn_open_ma_the);

        // The QR scan button, its split line and the card-code button are hidden, so this screen
        // only offers typing or picking a contact.
        btnScanQr.setVisibility(View.GONE);
        splitLine.setVisibility(View.GONE);
        btnCardCode.setVisibility(View.GONE);
    }

    private void pickContact() {
        String[] permissions = {Manifest.permission.READ_CONTACTS};
        // The contact picker is launched only from the Runnable given to checkPermissions along
        // with READ_CONTACTS. Its request code 1 is the one onActivityResult checks.
        checkPermissions(permissions, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nap_cuoc: {

                Analytics.trackEvent("Click", "NapTheCao");

                submitRecharge();
                break;
            }
            case R.id.btn_open_contact: {

                pickContact();

                break;
            }

            case R.id.btn_nap_cuoc_close:
                goBack();
                break;

            default:
                break;
        }
    }

    private void submitRecharge() {

        // Without a network the retry counter is cleared, so a later tap starts with the full
        // retry allowance.
        if (!isNetworkAvailable()) {
            AppUtils.showMessage(getActivity(), noNetworkMessage);
            retryCount = 0;
            return;
        }

        String phone = phoneInput.getText().toString();
        String cardCode = cardInput.getText().toString();

        // The phone number is validated before the card code, and only emptiness is checked. A
        // string of spaces passes both checks.
        if (phone.length() == 0) {
            AppUtils.showMessage(getActivity(), getString(R.string.msg_validate_phone_no));
            return;
        }

        if (cardCode.length() == 0) {
            AppUtils.showMessage(getActivity(), getString(R.string.msg_validate_card_code));
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("desIsdn", phone);
        params.put("serial", cardCode);
        // The loading indicator is hidden again in onSuccess and in non-401 failures. The 401
        // branch does not hide it here and hands over to onUnauthorized.
        AppUtils.showLoading(getActivity());
        session.sendRequest(getActivity(), "wsDoRecharge", params, new JsonApiParser(ModelDoAction.class), new ServiceCallbackAdapter() {
            @Override
            protected void onSuccess(Object response) {

                retryCount = 0; // reset retry count

                ModelDoAction modelDoAction = (ModelDoAction) response;

                // A null parsed reply counts as a failed recharge. In that case the fields keep
                // their text so the user can try again.
                if (modelDoAction != null) {
                    modelDoAction.showUserMsg(CardRechargeFragment.this.getActivity());

                    phoneInput.setText("");
                    cardInput.setText("");

                }

                else {
                    AppUtils.showMessage(CardRechargeFragment.this.getActivity(), getString(R.string.msg_recharge_fail));
                }
                AppUtils.hideLoading();
            }

            @Override
            protected void onFailure(String logMessage, String notificationMessage, int errorCode) {
                Logger.debug(tag, "WS_DO_RECHARGE failed. " + logMessage);

                // HTTP 401 is passed to onUnauthorized. Every other error code clears the retry
                // counter and shows the server's notification text, if there is any.
                if (errorCode == 401) {
                    onUnauthorized();
                } else {
                    retryCount = 0;
                    if (notificationMessage != null) {
                        AppUtils.showMessage(CardRechargeFragment.this.getActivity(), notificationMessage);
                    }
                    AppUtils.hideLoading();
                }
            }

            @Override
            public boolean shouldRetry() {

                // Starting from 0, the count goes 1, 2, 3 across three resubmits. The fourth call
                // sees 3 and returns false, so one tap makes at most four requests. submitRecharge
                // is called before returning true, which means the retry is a fresh request with
                // the current field values.
                if (retryCount >= 3){
                    return false;
                }else {
                    retryCount++;
                    submitRecharge();
                    return true;
                }


            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The card code saved in onPause is written back, so it survives the fragment being
        // paused. It is empty on first show.
        cardInput.setText(savedCardCode);
    }

    @Override
    public void onPause() {
        super.onPause();

        savedCardCode = cardInput.getText().toString();
    }

}
