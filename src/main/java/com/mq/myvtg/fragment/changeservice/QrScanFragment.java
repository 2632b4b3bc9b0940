/*
 * Hosts a QR capture child fragment and passes the first decoded text to a QrScanCallback, then
 * closes itself. The callback also supplies the screen title and an optional message. setCallback
 * must be called before the view is created, because onCreateView and getTitle call the callback
 * directly.
 */
package com.mq.myvtg.fragment.changeservice;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.Result;
import com.mq.myvtg.base.BaseFragment;
import com.mylumitel.selfcare.app.R;

import qrscanner.capture.CaptureCallback;
import qrscanner.capture.CaptureFragment;

public class QrScanFragment extends BaseFragment {
    private QrScanCallback callback;
    private CaptureFragment captureFragment;

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getCloseButtonBg() {
        return R.drawable.bg_btn_state_close;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgmt_qr_scan, container, false);
        initHeader(view);
        header.setBackgroundResource(R.drawable.transparent);

        TextView txtMessage = (TextView) view.findViewById(R.id.txt_message);

        String message = callback.getMessage();
        // The layout's own text stays in place unless the callback returns a non-empty message.
        if (message != null && message.length() > 0) {
            txtMessage.setText(message);
        }
        startScanner();

        return view;
    }

    @Override
    protected String getTitle() {
        return callback.getTitle();
    }

    private void startScanner() {
        // A new capture fragment is created and added into scan_container each time the view is
        // created.
        captureFragment = new CaptureFragment();
        captureFragment.setCaptureCallback(new CaptureCallback() {
            @Override
            public void onDecoded(Result result, Bitmap qrcode, float scaleFactor) {
                playBeep();
                String resultString = result.getText();

                if (callback != null) {
                    callback.onScanned(resultString);
                }
                captureFragment.stopCapture();

                goBack();
            }
        });
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.scan_container, captureFragment)
                .commit();

    }

    private void playBeep() {
        MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.beep);
        // Each beep creates its own MediaPlayer, which releases itself once playback completes.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    public interface QrScanCallback {
        String getTitle();
        String getMessage();
        void onScanned(String qrCode);
    }

    public QrScanFragment setCallback(QrScanCallback callback) {
        this.callback = callback;
        return this;
    }
}
