/*
 * Builds a two-button confirmation dialog. The setters store texts and listeners and return the
 * dialog for chaining. onCreate reads those fields once to fill the layout, so they must be set
 * before the dialog is first shown.
 */
package com.mq.myvtg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mylumitel.selfcare.app.R;

/**
 * A question with a title, a message and two caller-supplied buttons. A button given a listener
 * calls only that listener; otherwise the positive button calls the listener's onConfirm and the
 * negative one its onNegativeClick, which closes the dialog.
 */
public class ConfirmDialog extends Dialog {

    /**
     * By default, confirm and negative click both dismiss, while cancel and dismiss do nothing; a
     * subclass overrides only the events it needs.
     */
    public static abstract class ConfirmDialogListener {
        public void onConfirm(ConfirmDialog dialog) {
            dialog.dismiss();
        }

        public void onNegativeClick(ConfirmDialog dialog) {
            dialog.dismiss();
        }

        public void onCancel(ConfirmDialog dialog) {
        }

        public void onDismiss(ConfirmDialog dialog) {
        }
    }

    private String titleText;
    private CharSequence message;
    /**
     * Empty rather than null, so a button whose text is never set shows no text.
     */
    private String positiveText = "";
    private View.OnClickListener positiveListener;
    private String negativeText = "";
    private View.OnClickListener negativeListener;
    /**
     * An anonymous default keeps listener non-null unless setListener is given null, because
     * onCreate calls it without a check.
     */
    private ConfirmDialogListener listener = new ConfirmDialogListener() {
    };

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public ConfirmDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ConfirmDialog setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public ConfirmDialog setListener(ConfirmDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_confirm);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titleText);
        // A null title hides the title view; an empty string still shows it.
        title.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.message)).setText(message);

        Button positive = (Button) findViewById(R.id.btn_positive);
        positive.setText(positiveText);
        // A custom listener replaces onConfirm completely, so it has to dismiss the dialog itself
        // if it should close.
        positive.setOnClickListener(positiveListener != null ? positiveListener : v -> listener.onConfirm(this));

        Button negative = (Button) findViewById(R.id.btn_negative);
        negative.setText(negativeText);
        negative.setOnClickListener(negativeListener != null ? negativeListener : v -> listener.onNegativeClick(this));

        // onCancel runs for a back press or an outside touch. onDismiss runs after every close,
        // including a cancel and the default button handlers.
        setOnCancelListener(d -> listener.onCancel(this));
        setOnDismissListener(d -> listener.onDismiss(this));
    }
}
