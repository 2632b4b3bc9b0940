/*
 * Shows a full-screen, transparent, non-cancelable result popup in one of three states. It shows a
 * gift view with the message, or a good-luck view with the message. When the message is empty, it
 * shows the good-luck view with a fixed error text and the background image hidden. The
 * constructor only stores the flag, the message and the listener. onCreate sets the content view,
 * then setupViews sizes the panels from the screen and picks the state. The close button and back
 * both dismiss and then notify the OnCloseListener.
 */
package com.mq.myvtg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mylumitel.selfcare.app.R;

public class LuckyGiftDialog extends Dialog {
    private LinearLayout goodLuckLayout;

    private RelativeLayout giftLayout;

    private ImageView bgImage;

    private TextView goodLuckText;
    private TextView congratText;

    private TextView closeButton;
    boolean gift;
    /**
     * Must be non-null, since setupViews calls isEmpty on it.
     */
    String message = "";

    private OnCloseListener listener;

    public LuckyGiftDialog(Context context, boolean gift, String message, OnCloseListener listener) {
        super(context);
        this.message = message;
        this.gift = gift;
        this.listener = listener;
    }

    private void setupViews() {
        goodLuckLayout = (LinearLayout)findViewById(R.id.layout_goodluck);
        giftLayout = (RelativeLayout)findViewById(R.id.layout_gift);
        int widthPixels = this.getContext().getResources().getDisplayMetrics().widthPixels;
        int heightPixels = this.getContext().getResources().getDisplayMetrics().heightPixels;
        // Panels are sized from the screen metrics; on a 1080x1920 screen both panels are 864 px
        // wide, the gift panel is 960 px tall and the good-luck panel 480 px tall.
        int width = widthPixels * 4 / 5;
        giftLayout.getLayoutParams().width = width;
        giftLayout.getLayoutParams().height = heightPixels / 2;
        goodLuckLayout.getLayoutParams().width = width;
        goodLuckLayout.getLayoutParams().height = heightPixels / 4;

        //Configure good luck scroll view
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_content);
        // On the same 1080x1920 screen the scroll view is 648 by 320 px.
        scrollView.getLayoutParams().width = widthPixels * 3 / 5;
        scrollView.getLayoutParams().height = heightPixels / 6;

        bgImage = (ImageView)findViewById(R.id.image_bg);
        goodLuckText = (TextView)findViewById(R.id.tv_goodluck);
        congratText = (TextView)findViewById(R.id.tv_congrat);
        closeButton = (TextView)findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClose(LuckyGiftDialog.this);
                }
            }
        });
        // A non-empty message picks the gift or good-luck panel by the gift flag, and the close
        // button gets the shake-again text.
        if (!message.isEmpty()) {
            if (gift){
                goodLuckLayout.setVisibility(View.GONE);
                giftLayout.setVisibility(View.VISIBLE);
                congratText.setText(message);
            } else {
                goodLuckLayout.setVisibility(View.VISIBLE);
                giftLayout.setVisibility(View.GONE);
                goodLuckText.setText(message);
            }
            closeButton.setText(getContext().getString(R.string.lucky_skake_again));
        } else {
            //show error , always show good luck layout only with fixed message
            goodLuckLayout.setVisibility(View.VISIBLE);
            giftLayout.setVisibility(View.GONE);
            bgImage.setVisibility(View.GONE);
            goodLuckText.setText(getContext().getString(R.string.lucky_error_content));
            closeButton.setText(getContext().getString(R.string.lucky_ok_button));
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled here without calling super, so it closes the dialog and notifies the
        // listener just as the close button does, even though the dialog is not cancelable.
        this.dismiss();
        if (listener != null) {
            listener.onClose(LuckyGiftDialog.this);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lucky_gift_dialog);
        setCancelable(false);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setupViews();
    }

    public static abstract class OnCloseListener {
        /**
         * The default does nothing, so subclasses override it only when they need the close event.
         */
        public void onClose(LuckyGiftDialog dialog) {};
    }

}
