/*
 * Runs a two-step SIM change: the user enters a number and a kit serial (typed, or scanned by QR),
 * confirms, and doChangeSim sends wsDoChangeSIM with an empty OTP. A successful first reply opens
 * an OTP dialog, whose code is sent by a second doChangeSim call. The otpSent flag, set on every
 * request, lets onChangeSimResult tell the two steps apart. The serial field is shared: the scan
 * callback leaves a value there, and onResume moves it into the serial input.
 */
package com.mq.myvtg.fragment.changeservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.dialog.OtpDialog;
import com.mq.myvtg.model.ModelServiceInfo;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.InputUtils;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

public class ChangeSimDetailFragment extends BaseFragment {
    private Button btnSubmit;
    private EditText edtNumber;
    private EditText edtSerial;
    /**
     * Recorded from the number field on confirm; the request itself rereads the inputs instead.
     */
    private String isdn;
    /**
     * Becomes false for a request with an empty OTP and true for one carrying a code.
     */
    private boolean otpSent = false;
    /**
     * Holds either a pending scanned serial or, after confirm, the typed serial. Either way, the
     * next onResume writes it into the field and clears it.
     */
    private String serial;

    private View createView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutId, container, false);
        initHeader(view);
        this.btnSubmit = (Button) view.findViewById(R.id.btn_doi_sim_detail);
        this.edtNumber = (EditText) view.findViewById(R.id.edt_number);
        // Limits input length through InputUtils: 11 characters for the number and 32 for the
        // serial.
        InputUtils.setMaxLength(this.edtNumber, 11);
        this.edtSerial = (EditText) view.findViewById(R.id.edt_serial);
        InputUtils.setMaxLength(this.edtSerial, 32);
        this.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeSimDetailFragment.this.confirmChangeSim();
            }
        });
        view.findViewById(R.id.btn_scan_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeSimDetailFragment.this.openQrScan();
            }
        });
        // A touch on the background hides the keyboard. Returning false lets the event reach any
        // other handlers.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ChangeSimDetailFragment.this.hideKeyboard();
                return false;
            }
        });
        return view;
    }

    private void openQrScan() {
        // The scanned serial is stored only in the field. onResume later copies it into edtSerial.
        startScan(new QrScanFragment.QrScanCallback() {
            @Override
            public String getTitle() {
                return ChangeSimDetailFragment.this.getString(R.string.title_scan_serial);
            }

            @Override
            public void onScanned(String result) {
                ChangeSimDetailFragment.this.serial = result;
            }

            @Override
            public String getMessage() {
                return ChangeSimDetailFragment.this.getString(R.string.msg_scan_serial_by_camera);
            }
        });
    }

    private void confirmChangeSim() {
        this.isdn = this.edtNumber.getText().toString();
        this.serial = this.edtSerial.getText().toString();
        // Only an empty serial is rejected here. The number is not checked, and a serial of spaces
        // passes but is trimmed to empty in the request.
        if (this.serial.length() == 0) {
            AppUtils.showMessage(getActivity(), getString(R.string.hint_nhap_serial_sim));
        } else {
            // The serial is formatted into the prompt. Both buttons get null listeners, so
            // acceptance is handled only through setListener.
            new ConfirmDialog(getActivity()).setMessage(getString(R.string.msg_confirm_change_sim, this.serial)).setNegativeButton(getString(R.string.label_btn_close), null).setPositiveButton(getString(R.string.label_btn_confirm_agree), null).setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    AppUtils.showLoading(ChangeSimDetailFragment.this.getActivity());
                    // The empty OTP marks this as the first step of the change.
                    ChangeSimDetailFragment.this.doChangeSim("");
                }
            }).show();
        }
    }

    private void doChangeSim(String otp) {
        HashMap<String, Object> otpParams = new HashMap<>();
        session.putSubParams(otpParams, otp);
        HashMap<String, Object> params = new HashMap<>();
        // Both steps reread and trim the inputs, so the OTP request sends whatever the fields hold
        // when the code is entered.
        params.put("isdnOfKit", this.edtNumber.getText().toString().trim());
        params.put("serialOfKit", this.edtSerial.getText().toString().trim());
        params.put("subType", session.getSubType());
        params.put("OtpOutside", otp);
        AppUtils.showLoading(getActivity());
        // an empty OTP is the first request; a filled one confirms the change
        this.otpSent = !otp.equals("");
        // otpSent was set above before this call, so onChangeSimResult can tell which step the
        // reply belongs to.
        callApi("wsDoChangeSIM", params, ModelServiceInfo.class, new BaseFragment.ApiCallback() {
            @Override
            public void onResponse(boolean success, Object model) {
                AppUtils.hideLoading();
                // No message is passed, so a failed first step shows no error from this path.
                ChangeSimDetailFragment.this.onChangeSimResult(success, model, null);
            }
        });
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When rootView is already set, it is returned as is and createView, with its listeners,
        // is not run again.
        if (this.rootView != null) {
            return this.rootView;
        }
        return createView(R.layout.frgmt_doi_sim_detail, inflater, container);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_util_item_doisim);
    }

    /**
     * With otpSent, success finishes the change and failure returns true. Without it, success
     * opens the OTP dialog and failure shows an error only when there is a message.
     */
    protected boolean onChangeSimResult(boolean success, Object model, String message) {
        if (this.otpSent) {
            if (success) {
                hideLoading();
                AppUtils.showSuccess(getActivity(), message);
            } else {
                showError(message);
                return true;
            }
        } else if (!success) {
            if (message != null) {
                AppUtils.showError(getActivity(), message);
            }
        } else {
            new OtpDialog(getActivity(), new OtpDialog.OtpListener() {
                @Override
                public void onOtpEntered(OtpDialog dialog, String otp) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Resends the same request with the entered code, which sets otpSent to true
                    // for the reply.
                    ChangeSimDetailFragment.this.doChangeSim(otp);
                }
            }).show();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts a scanned serial into the field once, before clearErrors runs; a typed one stays.
        if (this.serial != null) {
            this.edtSerial.setText(this.serial);
            this.serial = null;
        }
        clearErrors();
    }
}
