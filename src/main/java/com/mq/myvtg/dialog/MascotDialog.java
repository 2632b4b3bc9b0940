/*
 * Shows a full-screen, transparent, non-cancelable mascot screen with a phone image that shakes
 * while the dialog is visible. onCreate builds the views, picks the image pair and the phone
 * position by the configured language, and loads the shake animation. onStart starts the animation
 * on the phone and onStop clears it. Closing by button or back dismisses and then notifies the
 * OnCloseListener.
 */
package com.mq.myvtg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mq.myvtg.api.AppConfig;
import com.mylumitel.selfcare.app.R;

public class MascotDialog extends Dialog {

    private static final String TAG = "j";
    private ImageView phoneView, mascotView;

    private OnCloseListener listener;
    private Animation shakeAnimation;
    public MascotDialog(Context context, OnCloseListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        this.dismiss();
        if (listener != null)
            listener.onClose(MascotDialog.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lucky_mascot_dialog);
        setCancelable(false);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onClose(MascotDialog.this);
            }
        });

        phoneView = (ImageView)findViewById(R.id.image_phone);
        mascotView = (ImageView)findViewById(R.id.image_mascot);

        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int height =  getWindow().getWindowManager().getDefaultDisplay().getHeight();
        // The phone is a third of the display wide and a quarter tall; on a 1080x1920 display that
        // is 360 by 480 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 3, height / 4);
        // For language "rn" the _fr images are used and the phone sits lower. The left margin is
        // 1080/5*3 = 648 px in both branches. The top margin is 1920*9/20 = 864 px here and
        // 1920*2/5 = 768 px otherwise.
        if (AppConfig.getInstance().language.equals("rn")) {
            params.setMargins(width / 5 * 3, height * 9 / 20, 0, 0);
            phoneView.setLayoutParams(params);
            phoneView.setImageResource(R.drawable.phone_fr);
            mascotView.setImageResource(R.drawable.mascot_fr);
        } else {
            params.setMargins(width / 5 * 3, height * 2 /5, 0, 0);
            phoneView.setLayoutParams(params);
            phoneView.setImageResource(R.drawable.phone);
            mascotView.setImageResource(R.drawable.mascot);
        }

        // Loaded here so it exists before onStart, which runs after onCreate.
        shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.phone_shake);
    }

    @Override
    protected void onStart() {
        super.onStart();
        phoneView.startAnimation(shakeAnimation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing on stop means the shake restarts from the beginning on the next onStart.
        phoneView.clearAnimation();
    }


    public static abstract class OnCloseListener {
        public void onClose(MascotDialog dialog) {};
    }
}
