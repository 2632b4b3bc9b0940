package com.mq.myvtg.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mq.myvtg.dialog.LoadingDialog;
import com.mq.myvtg.dialog.NotificationDialog;
import com.mq.myvtg.dialog.NotificationDialog.StatusType;

public final class AppUtils {
    private static LoadingDialog loadingDialog;

    public static void showMessage(Context context, String message) {
        showNotification(context, message, StatusType.Info);
    }

    public static void showError(Context context, String message) {
        showNotification(context, message, StatusType.Error);
    }

    public static void showSuccess(Context context, String message) {
        showNotification(context, message, StatusType.Success);
    }

    public static void showWarning(Context context, String message) {
        showNotification(context, message, StatusType.Warning);
    }

    private static void showNotification(Context context, String message, StatusType status) {
        if (context == null || message == null || message.isEmpty())
            return;
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        NotificationDialog dialog = new NotificationDialog(context);
        dialog.setStatus(status);
        dialog.setMessage(message);
        dialog.show();
    }

    /** Shows the one loading indicator; a second call while it shows does nothing. */
    public static void showLoading(Context context) {
        if (loadingDialog != null && loadingDialog.isShowing())
            return;
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        loadingDialog = null;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Light windows get dark status bar icons. */
    public static void applyWindowStyle(Window window, boolean light) {
        if (Build.VERSION.SDK_INT < 23)
            return;
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light)
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void setButtonText(Button button, String text) {
        button.setText(text);
    }
}
