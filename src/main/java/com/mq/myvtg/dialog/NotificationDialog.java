/*
 * Shows a one-button message whose status only chooses the colour of a bar. setStatus and
 * setMessage must be called before the dialog is first shown, because onCreate reads them once.
 */
package com.mq.myvtg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mylumitel.selfcare.app.R;

/** A message with a bar in the colour of its status and an OK button that closes it. */
public class NotificationDialog extends Dialog {

    /**
     * Each status holds the colour resource used as the bar's background.
     */
    public enum StatusType {
        Success(R.color.status_success),
        Error(R.color.status_error),
        Warning(R.color.status_warning),
        Info(R.color.status_info);

        final int colorRes;

        StatusType(int colorRes) {
            this.colorRes = colorRes;
        }
    }

    /**
     * Info is used when setStatus is never called.
     */
    private StatusType status = StatusType.Info;
    private String message;

    public NotificationDialog(Context context) {
        super(context);
    }

    public void setStatus(StatusType status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_notification);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.status_bar).setBackgroundResource(status.colorRes);
        ((TextView) findViewById(R.id.message)).setText(message);
        // Closing calls nothing else, since the dialog has no listener.
        findViewById(R.id.btn_ok).setOnClickListener(v -> dismiss());
    }
}
