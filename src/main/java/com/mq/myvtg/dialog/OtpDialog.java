/*
 * Collects a one-time code. The negative button only closes the dialog. The positive button trims
 * the input, then either warns that the code is empty or passes the code to the listener, which
 * leaves the dialog open.
 */
package com.mq.myvtg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

/** Asks for an OTP code; the listener gets the trimmed code and closes the dialog itself. */
public class OtpDialog extends Dialog {

    public interface OtpListener {
        void onOtpEntered(OtpDialog dialog, String otp);
    }

    private final OtpListener listener;

    public OtpDialog(Context context, OtpListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_otp);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        EditText otpCode = (EditText) findViewById(R.id.edt_otp_code);
        // Closing here calls no listener method.
        findViewById(R.id.btn_negative).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_positive).setOnClickListener(v -> {
            String otp = otpCode.getText().toString().trim();
            // Whitespace-only input is empty after trim, so the listener never receives an empty
            // code.
            if (otp.isEmpty())
                AppUtils.showWarning(getContext(), getContext().getString(R.string.msg_warning_enter_otp));
            else
                listener.onOtpEntered(this, otp);
        });
    }
}
