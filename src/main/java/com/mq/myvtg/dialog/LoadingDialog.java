/*
 * Shows a non-cancelable, title-less spinner whose background is a frame animation. The animation
 * starts when the dialog is shown and stops when it is cancelled or dismissed. Its reference is
 * filled in onCreate, which the first show triggers before start is called.
 */
package com.mq.myvtg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.mylumitel.selfcare.app.R;

public class LoadingDialog extends Dialog {

    private AnimationDrawable animation;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public void cancel() {
        super.cancel();
        if (animation != null)
            animation.stop();
    }

    @Override
    public void dismiss() {
        try {
            // Exceptions here are swallowed, so a failed dismiss also skips stopping the
            // animation.
            super.dismiss();
            if (animation != null)
                animation.stop();
        } catch (Exception e) { }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_loading_indicator);
        setCancelable(false);
        getWindow().setBackgroundDrawableResource(R.drawable.transparent);

        ImageView loading = (ImageView)findViewById(R.id.login_loading);
        // The image's background in the layout must be an AnimationDrawable, or this cast fails.
        animation = (AnimationDrawable) loading.getBackground();
	}

    @Override
    public void show() {
        try {
            super.show();
            animation.start();
        } catch (Exception e) { }
    }
}
