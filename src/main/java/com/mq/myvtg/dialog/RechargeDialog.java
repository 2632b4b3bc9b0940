/*
 * Shows a full-width, non-cancelable bottom sheet listing three recharge methods and a close
 * button, all routed through one click listener. The scratch-card row dismisses, logs an analytics
 * event and asks the BaseFragment callback to open scratch-card recharge. The e-money and online
 * rows leave the dialog open and show the noti_not_supported message after two seconds. Each start
 * of the dialog logs a "Recharge" screen view, and setLabels refills the texts from string
 * resources.
 */
package com.mq.myvtg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.Analytics;
import com.mylumitel.selfcare.app.R;

public class RechargeDialog extends Dialog {
    private RechargeListener listener;
    private BaseFragment callback;

    public RechargeDialog(Context context, RechargeListener listener, BaseFragment callback) {
        // The MaterialDialogSheet style is applied in the super call, before setupViews builds the
        // content.
        super(context, R.style.MaterialDialogSheet);
        this.listener = listener;
        this.callback = callback;
        setupViews();
    }

    private void setupViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frgmt_nap_cuoc_chooser);
        setCancelable(false);

        // Every id here must exist in the layout, since the loop sets a listener on each without a
        // null check.
        final int[] viewIds = { R.id.ll_nap_tien_the_cao, R.id.ll_nap_tien_emoney, R.id.ll_nap_tien_online, R.id.btn_close };
        for (int viewId : viewIds) {
            View layout = findViewById(viewId);
            layout.setOnClickListener(clickListener);
        }

        Window window = getWindow();
        if (window != null) {
            // Full width with content height, pinned to the bottom by gravity, gives the sheet its
            // shape.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Needs the content view, which the constructor already sets, so it can run any time after
     * construction.
     */
    public void setLabels() {
        TextView topTitle = (TextView) findViewById(R.id.title);
        topTitle.setText(getContext().getString(R.string.label_nap_cuoc));
        TextView tvScratch= (TextView) findViewById(R.id.tv_scratch);
        tvScratch.setText(getContext().getString(R.string.label_napcuoc_thecao));
        TextView tvEmoney = (TextView) findViewById(R.id.tv_emoney);
        tvEmoney.setText(getContext().getString(R.string.label_napcuoc_emoney));
        TextView tvOnlinePayment = (TextView) findViewById(R.id.tv_online_payment);
        tvOnlinePayment.setText(getContext().getString(R.string.label_napcuoc_online));
    }

    public interface RechargeListener {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.trackScreen("Recharge");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Captured so the delayed runnables can build the message string two seconds later.
            final Context context = getContext();
            switch (view.getId()) {
                case R.id.ll_nap_tien_the_cao:
                    dismiss();
                    Analytics.trackEvent("Click", "Recharge", "TheCao");
                    // A null callback only skips opening the recharge screen; the dialog is
                    // already dismissed and the event logged.
                    if (callback != null)
                        callback.openScratchCardRecharge();
                    break;
                case R.id.ll_nap_tien_emoney:
                    // A new Handler binds to the current thread's looper, which is the main thread
                    // inside a click handler. The dialog is not dismissed, so the message appears
                    // over it after 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(RechargeDialog.this.getContext(), context.getString(R.string.noti_not_supported));
                        }
                    }, 2000);
                    break;
                case R.id.ll_nap_tien_online:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessage(RechargeDialog.this.getContext(), context.getString(R.string.noti_not_supported));
                        }
                    }, 2000);
                    break;
                case R.id.btn_close:
                    dismiss();

                    break;
            }
        }
    };
}
