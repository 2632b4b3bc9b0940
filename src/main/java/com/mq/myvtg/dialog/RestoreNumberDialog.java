/*
 * Shows a phone's current number and the number to be restored, with a code entry box and two
 * buttons whose text and click handling the caller supplies. The caller sets both numbers and both
 * buttons before the dialog is first shown, because onCreate reads these fields once to fill in
 * the views. The button setters return the dialog so calls can be chained.
 */
package com.mq.myvtg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mylumitel.selfcare.app.R;

public class RestoreNumberDialog extends Dialog {

    /**
     * Until set, the button text is empty and the click listener is null, which leaves that button
     * with no click handling.
     */
    private String positiveText = "";
    private View.OnClickListener positiveListener = null;
    private String negativeText = "";
    private View.OnClickListener negativeListener = null;
    private TextView tvCurrentNumber;
    private TextView tvRestoredNumber;
    private EditText edtOtpCode;
    private String currentNumber;
    private String restoredNumber;

    public RestoreNumberDialog(Context context) {
        super(context);
    }

    public RestoreNumberDialog setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;

        return this;
    }

    public void setCurrentNumber(String currentNumber) {
        this.currentNumber = currentNumber;
    }

    public RestoreNumberDialog setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;

        return this;
    }

    public void setRestoredNumber(String restoredNumber) {
        this.restoredNumber = restoredNumber;
    }

    /**
     * setCancelable(false) stops the base back handling from closing the dialog, so it is
     * dismissed here; no button listener runs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.restore_number_dialog);
        setCancelable(false);

        // Set after setContentView so the dialog fills the screen width and fits its height to the
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        tvCurrentNumber = (TextView) findViewById(R.id.tv_value_current_number);
        tvCurrentNumber.setText(currentNumber);

        tvRestoredNumber = (TextView) findViewById(R.id.tv_value_restored_number);
        tvRestoredNumber.setText(restoredNumber);

        edtOtpCode = (EditText) findViewById(R.id.edt_otp_code);

        Button btnPositive = (Button) findViewById(R.id.btn_positive);
        btnPositive.setText(positiveText);
        btnPositive.setOnClickListener(positiveListener);

        Button negative = (Button) findViewById(R.id.btn_negative);
        negative.setText(negativeText);
        negative.setOnClickListener(negativeListener);

        ImageButton btnClose = (ImageButton) findViewById(R.id.btn_close);
        // The close button dismisses only and does not call the negative button's listener.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestoreNumberDialog.this.dismiss();
            }
        });
    }

}
