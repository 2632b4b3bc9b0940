/*
 * Static helpers for the screens: notification dialogs, a shared loading dialog, toasts, pixel
 * conversion, status bar style, amount texts, image loading, web views, dialling and HTML. The
 * four notification methods differ only in status and all pass through showNotification, which
 * returns without showing anything when there is no context or message, or when the activity is
 * finishing. One static LoadingDialog is shared by all callers, so each showLoading needs a
 * matching hideLoading. parseMoney reads back the digits of formatMoney's text.
 */
package com.mq.myvtg.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import com.mq.myvtg.dialog.LoadingDialog;
import com.mq.myvtg.dialog.NotificationDialog;
import com.mq.myvtg.dialog.NotificationDialog.StatusType;
import com.mylumitel.selfcare.app.R;

import java.text.DecimalFormat;

public final class AppUtils {
    /**
     * Holds the dialog from the last showLoading until hideLoading clears it.
     */
    private static LoadingDialog loadingDialog;

    public static void showMessage(Context context, String message) {
        showNotification(context, message, StatusType.Info);
    }

    public static void showError(Context context, String message) {
        showNotification(context, message, StatusType.Error);
    }

    /** A null message shows the default success text. */
    public static void showSuccess(Context context, String message) {
        // With a null context the message stays null and showNotification then shows nothing.
        if (message == null && context != null)
            message = context.getString(R.string.msg_success_default);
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
        // Only a dialog that is still showing blocks; one dismissed in another way is replaced by
        // a new one.
        if (loadingDialog != null && loadingDialog.isShowing())
            return;
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        // Cleared even when nothing was showing, so the next showLoading always builds a fresh
        // dialog.
        loadingDialog = null;
    }

    public static int dpToPx(int dp) {
        // Uses the system display's density, not a context's: at density 2.0, 24dp gives 48px, and
        // halves round up.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Light windows get dark status bar icons. */
    public static void applyWindowStyle(Window window, boolean light) {
        // The light status bar flag exists only from API 23, so older versions keep their bar as
        // it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        View decor = window.getDecorView();
        // Read, change and write back, so the other system UI flags are kept.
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

    public static void showToast(Context context, String message) {
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** A grouped whole amount without the unit, e.g. 25000 gives "25,000". */
    public static String formatMoney(Context context, double amount) {
        // The grouping symbol comes from the default locale, and fractions round half-even: 1234.5
        // gives "1,234" and 1235.5 gives "1,236".
        return new DecimalFormat("#,###").format(amount);
    }

    public static String formatData(Context context, double megabytes) {
        // For example 1536.0 gives "1,536 MB".
        return formatMoney(context, megabytes) + " MB";
    }

    /** The inverse of formatMoney: every non-digit is dropped, and no digit gives 0. */
    public static long parseMoney(String text) {
        // Only digits are kept, so "-25,000" gives 25000 and "1.5" gives 15.
        String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
        try {
            // More than 19 digits overflow a long; parseLong then throws and the result is 0.
            return digits.isEmpty() ? 0 : Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void loadImage(Context context, ImageView view, String url, int placeholderRes) {
        if (context == null || view == null)
            return;
        if (context instanceof Activity && ((Activity) context).isFinishing())
            return;
        // A missing URL shows the placeholder at once without starting Glide.
        if (url == null || url.isEmpty()) {
            view.setImageResource(placeholderRes);
            return;
        }
        // The same resource is shown while loading and when the load fails.
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(view);
    }

    /** Keeps links inside the view; JavaScript is left as the caller set it. */
    public static void setupWebView(WebView webView) {
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setHorizontalScrollBarEnabled(false);
    }

    public static void makeCall(Context context, String number) {
        DeviceUtils.dialNumber(context, number);
    }

    public static CharSequence fromHtml(String html) {
        if (html == null)
            return "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }
}
