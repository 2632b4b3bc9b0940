/*
 * Collects the phone number and serial of the SIM kit for a chosen number; the serial can be typed
 * or scanned by tapping the field's right-hand icon. Buy checks that both fields are filled and
 * pushes BuyNumberConfirmFragment with them, while register-purchase asks for confirmation and
 * calls wsRegisterBuyIsdn. A success here, or KEY_BUY_ISDN_SUCCESS from the confirm screen,
 * disables both buttons and sends the key on, tagged with NumberSearchFragment's name. setFindIsdn
 * must run before the title is read, since the title shows the number.
 */
package com.mq.myvtg.fragment.changeservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseFragment.ApiCallback;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.model.ModelFindIsdn;
import com.mq.myvtg.model.ModelServiceInfo;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.InputUtils;
import com.mq.myvtg.util.PackageService.ServiceType;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

public class BuyNumberFragment extends BaseFragment{
    /**
     * Copied from findIsdn; used in the title, the confirmation text and the register call.
     */
    private String isdn;
    /**
     * Holds a scanned serial until onResume writes it into the field.
     */
    private String serialNumber;

    private EditText phoneInput;
    private EditText serialInput;

    private View registerPurchaseButton, purchaseButton;

    private ServiceType purchaseType = ServiceType.MuaSo;
    private ModelFindIsdn findIsdn;
    private ModelServiceInfo serviceInfo;

    /**
     * Shared by both buttons and dispatched by view id; the keyboard is hidden before either
     * action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            hideKeyboard();
            int id = v.getId();
            if (id == R.id.btn_purchase) {
                submitPurchase();
            } else if (id == R.id.btn_register_purchase) {
                showRegisterPurchaseConfirm();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) return rootView;
        View view = inflater.inflate(R.layout.frgmt_muaso_03, container, false);
        initHeader(view);

        phoneInput = (EditText)view.findViewById(R.id.input_phone_no);
        // Caps the kit phone number at 11 characters and the serial at 32.
        InputUtils.setMaxLength(phoneInput, 11);

        serialInput = (EditText)view.findViewById(R.id.input_serial);
        InputUtils.setMaxLength(serialInput, 32);
        serialInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Touch on the right drawable opens the serial scanner
                    if (event.getX() >= (serialInput.getWidth() - serialInput.getCompoundDrawables()[2].getBounds().width())) {
                        openSerialScanner();
                        return true;
                    }
                }
                return false;
            }
        });

        registerPurchaseButton = view.findViewById(R.id.btn_register_purchase);
        registerPurchaseButton.setOnClickListener(clickListener);

        purchaseButton = view.findViewById(R.id.btn_purchase);
        purchaseButton.setOnClickListener(clickListener);

        RelativeLayout containerLayout = (RelativeLayout)view.findViewById(R.id.container_rl);
        containerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false lets the touch go on to its normal handling after the keyboard
                // closes.
                return false;
            }
        });

        return view;
    }


    public BuyNumberFragment setFindIsdn(ModelFindIsdn findIsdn) {
        this.findIsdn = findIsdn;
        // findIsdn must be non-null; its number is copied at once.
        this.isdn = findIsdn.isdn;
        return this;
    }

    public BuyNumberFragment setPurchaseType(ServiceType purchaseType) {
        this.purchaseType = purchaseType;
        return this;
    }

    public BuyNumberFragment setServiceInfo(ModelServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
        return this;
    }

    @Override
    protected String getTitle() {
        // The header shows the title and the number on two lines.
        return getString(R.string.label_muaso_03_title_header) + "\n" + isdn;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    private void showRegisterPurchaseConfirm() {
        String message = getString(R.string.msg_confirm_register_purchase);
        new ConfirmDialog(getActivity())
                .setMessage(String.format(message, isdn))
                .setPositiveButton(getString(R.string.label_btn_register_purchase_yes), null)
                .setNegativeButton(getString(R.string.label_btn_register_purchase_no), null)
                .setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        dialog.dismiss();
                        registerBuyIsdn();
                    }
                })
                .show();
    }

    private void submitPurchase() {
        // The phone field is checked first, so only the first empty field is reported and focused.
        if (validateRequired(phoneInput, getString(R.string.msg_warning_enter_phone_onkit))) return;
        if (validateRequired(serialInput, getString(R.string.msg_warning_enter_serial_onkit))) return;

        pushFragment(new BuyNumberConfirmFragment()
                .setFindIsdn(findIsdn)
                .setServiceInfo(serviceInfo)
                .setSerialNumber(serialInput.getText().toString())
                .setPhoneNumber(phoneInput.getText().toString())
                .setPurchaseType(purchaseType)
        );
    }

    /** Shows message and returns true when the field is empty. */
    private boolean validateRequired(EditText input, String message) {
        // Any character counts as filled, including spaces.
        if (input.getText().length() > 0) {
            return false;
        }
        AppUtils.showMessage(getActivity(), message);
        input.requestFocus();
        return true;
    }

    private void registerBuyIsdn() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("isdnToBuy", isdn);

        callApi("wsRegisterBuyIsdn", params, new ApiCallback() {
            @Override
            public void onResponse(boolean success, Object response) {
                if (success) {
                    onPurchaseSuccess();
                } else {
                    // A failure shows a fixed message, not anything from the response.
                    AppUtils.showError(getActivity(), getString(R.string.msg_register_purchase_error));
                }
            }
        });
    }

    private void onPurchaseSuccess() {
        registerPurchaseButton.setEnabled(false);
        purchaseButton.setEnabled(false);
        // Sends the same key with the number, tagged with NumberSearchFragment's class name, so
        // both buy paths end the same way.
        sendEvent(NumberSearchFragment.class.getSimpleName(), "KEY_BUY_ISDN_SUCCESS", isdn);
    }

    @Override
    public void onEvent(String sender, String key, Object object) {
        // Only KEY_BUY_ISDN_SUCCESS is handled; other keys are ignored.
        switch (key) {
            case "KEY_BUY_ISDN_SUCCESS":
                onPurchaseSuccess();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scanner runs on top of this screen, so its result is applied here on return, once.
        // A hand-typed serial stays when the screen comes back for any other reason.
        if (serialNumber != null) {
            serialInput.setText(serialNumber);
            serialNumber = null;
        }
    }

    private void openSerialScanner() {
        startScan(new QrScanFragment.QrScanCallback() {
            @Override
            public String getTitle() {
                return getString(R.string.title_scan_serial);
            }

            @Override
            public void onScanned(String code) {
                // Only stored here; onResume applies it once this screen is back.
                serialNumber = code;
            }

            @Override
            public String getMessage() {
                return getString(R.string.msg_scan_serial_by_camera);
            }
        });
    }
}
