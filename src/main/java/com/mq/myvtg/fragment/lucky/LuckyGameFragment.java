/*
 * Runs a shake-to-spin prize wheel. On creation it asks the wsGetAllPlayTurn service for the
 * remaining turns, and an accelerometer ShakeDetector starts spin once shakeReady is set, which
 * happens after the intro mascot dialog closes, after the no-turns dialog closes, or when there is
 * no network. spin starts the SpinnerAnimator, sound and vibration, then requests wsGetNewGift.
 * NewGiftCallback passes the mapped wheel index back through wheel.setResult, and the
 * RotationListener given to wheel.start shows the prize or error dialog when the wheel stops.
 * shakeReady, spinning, turnsLeft and lastErrorCode are shared with NewGiftCallback, and buttons
 * and back navigation stay blocked while spinning is set.
 */
package com.mq.myvtg.fragment.lucky;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.dialog.LuckyGiftDialog;
import com.mq.myvtg.dialog.LuckyGiftDialog.OnCloseListener;
import com.mq.myvtg.dialog.MascotDialog;
import com.mq.myvtg.model.lucky.ModelGetNewGift;
import com.mq.myvtg.model.lucky.ModelGetTurnNumber;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.Logger;
import com.mq.myvtg.util.SpinnerAnimator;
import com.mylumitel.selfcare.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LuckyGameFragment extends BaseFragment implements View.OnClickListener {

    // Wheel result index for each gift code
    private static final HashMap<String, Integer> giftTurns = new HashMap<>();

    static {
        // Indices run from 1 to 12, the segment count passed to SpinnerAnimator in bindViews. Four
        // codes share index 5, and index 7 is the only one the spin listener shows with isWin
        // false.
        giftTurns.put("100MB", 1);
        giftTurns.put("20MB", 2);
        giftTurns.put("5MINUTE", 3);
        giftTurns.put("10GB", 4);
        giftTurns.put("10MB", 5);
        giftTurns.put("2MINUTE", 5);
        giftTurns.put("10SMS", 5);
        giftTurns.put("5SMS", 5);
        giftTurns.put("50MB", 6);
        giftTurns.put("LUCKY", 7);
        giftTurns.put("ADDTURN", 8);
        giftTurns.put("200MB", 9);
        giftTurns.put("50SMS", 10);
        giftTurns.put("500MB", 11);
        giftTurns.put("20SMS", 12);
    }

    /**
     * Holds the current MediaPlayer; startSpinSound and playDoneSound call stopSound before
     * replacing it.
     */
    MediaPlayer player;
    private ImageView bigWheel;
    private ImageView wheel2;
    SpinnerAnimator wheel;
    TextView remainingShakes;
    private LinearLayout callCenterLayout, backButton, ruleButton, historyButton, shareButton;
    private Animation textAnimation;
    /**
     * Gate for the shake listener: false until the intro or no-turns dialog closes, cleared at the
     * start of spin, and set again when a result or error dialog is closed or a failure path runs.
     */
    boolean shakeReady = false;
    ModelGetNewGift newGift;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeDetector shakeDetector;
    /**
     * Result of registerListener in onResume; while it is false, shakes are ignored and the
     * not-supported message is shown.
     */
    private boolean sensorRegistered = false;
    /**
     * While set, handleBackPressed returns true without asking the base class.
     */
    boolean spinning = false;
    /**
     * Cleared when the mascot dialog closes, so the delayed intro is not shown again.
     */
    private boolean introPending = true;
    int turnsLeft = 0;
    /**
     * Error code from the last ApiException seen by NewGiftCallback.onError; a value of 2 makes
     * the spin listener treat the player as out of turns.
     */
    int lastErrorCode = -1;

    /**
     * Reports whether getPackageInfo finds the package, treating NameNotFoundException as not
     * installed.
     */
    private boolean isPackageInstalled(String packagename,
                                       PackageManager packageManager) {
        boolean found = true;
        try {
            packageManager.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Can be called repeatedly, since the manager and detector are created once. accelerometer
     * stays null without a sensor manager or an accelerometer, and onResume checks for that.
     */
    private void initSensor() {
        if (sensorManager == null)
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null)
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (shakeDetector == null) {
            shakeDetector = new ShakeDetector();
            shakeDetector.setListener(new ShakeDetector.ShakeListener() {
                @Override
                public void onShake(int count) {
                    // Drops shake events that arrive while the listener is not registered, then
                    // lets them through only when a spin may start.
                    if (!sensorRegistered) return;
                    if (shakeReady) onShakeDetected();
                }
            });
        }
    }

    /**
     * With no network the request is skipped and shakeReady is set, so a later shake leads to the
     * same missing-network message through onShakeDetected.
     */
    private void fetchTurnCount() {
        if (!isNetworkAvailable()) {
            AppUtils.showMessage(getContext(), getString(R.string.msg_no_internet_connection));
            shakeReady = true;
            return;
        }
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("language", session.language.toUpperCase());
        requestParams.put("gameCode", "LUCKYGAME_2018");
        callApi("wsGetAllPlayTurn", requestParams, ModelGetTurnNumber.class,
                new ApiCallback() {
                    @Override
                    public void onResponse(boolean success, Object responseData) {
                        AppUtils.hideLoading();
                        if (success) {
                            ModelGetTurnNumber getTurnNumber = (ModelGetTurnNumber) responseData;
                            turnsLeft = getTurnNumber.numOfTurn;
                            if (turnsLeft > 0) {
                                remainingShakes.setVisibility(View.VISIBLE);
                                remainingShakes.setText(getString(R.string.lucky_text_view_shake_time, String.valueOf(turnsLeft)));
                                // With turns left, the mascot intro appears 200 ms later, and only
                                // while introPending is still set; closing it enables shaking.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (introPending)
                                            showShakeDialog();
                                    }
                                }, 200);
                            } else {
                                // Zero or fewer turns show a losing LuckyGiftDialog with an empty
                                // message, and shaking is enabled only once that dialog is closed.
                                showDialog(false, "", new OnCloseListener() {
                                    @Override
                                    public void onClose(LuckyGiftDialog dialog) {
                                        stopSound();
                                        dialog.dismiss();
                                        shakeReady = true;
                                    }
                                });
                            }
                        } else {
                            // A failed request leaves shakeReady false, so shakes are ignored on
                            // this screen.
                            AppUtils.showMessage(getContext(), getString(R.string.noti_get_config_error_new));
                        }
                    }
                });
    }

    private void showShakeDialog() {
        new MascotDialog(getActivity(), new com.mq.myvtg.dialog.MascotDialog.OnCloseListener() {
            @Override
            public void onClose(MascotDialog dialog) {
                super.onClose(dialog);
                dialog.dismiss();
                shakeReady = true;
                introPending = false;
            }
        }).show();
    }

    /**
     * Shows the result dialog after 200 ms on a new Handler, passing the win flag, the message and
     * the close listener that restores state.
     */
    private void showDialog(final boolean isWin, final String msg, final OnCloseListener onCloseListener) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new LuckyGiftDialog(getActivity(), isWin, msg, onCloseListener).show();
            }
        }, 200);
    }

    private void onShakeDetected() {
        if (isNetworkAvailable()) spin();
        else AppUtils.showMessage(getActivity(), getString(R.string.msg_no_internet_connection));
    }

    /**
     * shakeReady is cleared first so further shakes are ignored until a dialog close or a failure
     * path sets it again.
     */
    private void spin() {
        shakeReady = false;
        if (!isNetworkAvailable()) {
            AppUtils.showMessage(getContext(), getString(R.string.msg_no_internet_connection));
            shakeReady = true;
            return;
        }
        // With no turns, no request is sent; for example, turnsLeft 0 shows the losing dialog and
        // shaking resumes when it closes.
        if (turnsLeft <= 0) {
            showDialog(false, "", new OnCloseListener() {
                @Override
                public void onClose(LuckyGiftDialog dialog) {
                    stopSound();
                    dialog.dismiss();
                    shakeReady = true;
                }
            });
            return;
        }

        // Vibration, blocked buttons, the spinning flag and the looping spin sound all start
        // before the animation, and only the listener below or NewGiftCallback releases them.
        vibrate(1500);
        disableButtons();
        spinning = true;
        startSpinSound();

        // The listener runs when the wheel stops on the index that NewGiftCallback later passes to
        // wheel.setResult; -1 is the value every failure path passes.
        wheel.start(new SpinnerAnimator.RotationListener() {
            @Override
            public void onFinished(int turn, String msg) {
                if (turn == -1) {
                    stopSound();
                    spinning = false;
                    // Error code 2 zeroes the counter and shows the losing dialog, re-enabling
                    // buttons on close; any other failure re-enables them at once and shows the
                    // config error message.
                    if (lastErrorCode == 2) {
                        turnsLeft = 0;
                        remainingShakes.setText(getString(R.string.lucky_text_view_shake_time, String.valueOf(turnsLeft)));
                        showDialog(false, "", new OnCloseListener() {
                            @Override
                            public void onClose(LuckyGiftDialog dialog) {
                                enableButtons();
                                dialog.dismiss();
                                shakeReady = true;
                            }
                        });
                    } else {
                        enableButtons();
                        shakeReady = true;
                        AppUtils.showMessage(getContext(), getString(R.string.noti_get_config_error_new));
                    }
                } else {
                    playDoneSound();
                    OnCloseListener onCloseListener = new OnCloseListener() {
                        @Override
                        public void onClose(LuckyGiftDialog dialog) {
                            enableButtons();
                            shakeReady = true;
                            spinning = false;
                            stopSound();
                            dialog.dismiss();
                        }
                    };
                    // Index 7, which giftTurns maps from LUCKY, shows the dialog with isWin false;
                    // every other index shows it as a win with the server's message.
                    if (turn == 7)
                        showDialog(false, msg, onCloseListener);
                    else
                        showDialog(true, msg, onCloseListener);
                }
            }
        });

        // The gift request is sent after the animation starts, so the wheel keeps turning while
        // the server picks the prize, until NewGiftCallback sets the result.
        HashMap<String, Object> request = new HashMap<>();
        request.put("gameCode", "LUCKYGAME_2018");
        request.put("language", session.language.toUpperCase());
        request.put("subType", session.getPhoneNumber());
        callApiWithErrorHandler("wsGetNewGift", request, ModelGetNewGift.class, true, new NewGiftCallback(this));
    }

    /**
     * Removing the click listeners makes the five buttons inert during a spin; enableButtons
     * reattaches this fragment as their listener.
     */
    private void disableButtons() {
        Logger.debug("disableButton");
        backButton.setOnClickListener(null);
        ruleButton.setOnClickListener(null);
        historyButton.setOnClickListener(null);
        shareButton.setOnClickListener(null);
        callCenterLayout.setOnClickListener(null);
    }

    private void enableButtons() {
        backButton.setOnClickListener(this);
        ruleButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        callCenterLayout.setOnClickListener(this);
    }

    private void startSpinSound() {
        stopSound();
        player = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.lucky_spin);
        player.setLooping(true);
        player.start();
    }

    private void playDoneSound() {
        stopSound();
        player = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.lucky_done);
        player.setLooping(false);
        player.start();
    }

    /**
     * Stops and releases the current player; stop is wrapped because MediaPlayer.stop can throw in
     * some player states.
     */
    final void stopSound() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.release();
        }
    }

    /**
     * Returns the wheel index for a gift code, or -1 for a code not in giftTurns; the spin
     * listener handles -1 the same way as a failed request.
     */
    int getGiftTurns(String giftCode) {
        if (giftTurns.containsKey(giftCode)) return giftTurns.get(giftCode);
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and bound only when the base class holds no root view yet.
        if (rootView != null)
            return rootView;
        View view = inflater.inflate(R.layout.frgmt_lucky, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The turn count is requested in onCreate, before the view exists; its callback writes to
        // remainingShakes when it arrives.
        fetchTurnCount();
    }

    @Override
    protected boolean handleBackPressed() {
        // During a spin the back press is consumed, so leaving the screen waits until a result
        // dialog or a failure path clears spinning.
        if (spinning) return true;
        return super.handleBackPressed();
    }

    private void requestShare() {
        // The share runs only from the permission callback.
        if (isNetworkAvailable()) {
            // Write permission is needed because the screenshot is saved to external storage
            // before sharing.
            checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new Runnable() {
                        @Override
                        public void run() {
                            shareImage();
                        }
                    }, null);
        } else AppUtils.showMessage(getActivity(), getString(R.string.msg_no_internet_connection));
    }

    /**
     * Sharing targets only the Facebook app; when it is not installed, or startActivity throws,
     * the not-installed message is shown.
     */
    private void shareImage() {
        if (isPackageInstalled("com.facebook.katana", getActivity().getPackageManager())) {
            // Installs a VM policy with no detections before file URIs are put into the intent.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            ArrayList<Uri> files = new ArrayList<Uri>();
            File item = captureScreen();
            // A failed capture (null) shares without the picture.
            if (item != null)
                files.add(Uri.fromFile(item));
            try {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                // The stream list is sent as ACTION_SEND_MULTIPLE with any MIME type, and the list
                // is empty when the capture failed.
                share.setType("*/*");
                share.setPackage("com.facebook.katana");
                startActivity(share);
                return;
            } catch (Exception e) {
            }
        }
        AppUtils.showMessage(getActivity(), getString(R.string.msg_facebook_not_install));
    }

    /**
     * Saves a screenshot of the whole window as a quality-100 JPEG in the external storage root,
     * named by epoch milliseconds (e.g. 1234567890123.jpg); any Throwable is logged and null is
     * returned.
     */
    private File captureScreen() {
        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        try {
            String imageFile = Environment.getExternalStorageDirectory().toString() + "/" + now.getTime() + ".jpg";

            View rootView = getActivity().getWindow().getDecorView().getRootView();
            // The drawing cache is enabled only long enough to copy it into a new Bitmap, so the
            // copy stays usable after the cache is turned off.
            rootView.setDrawingCacheEnabled(true);
            Bitmap imageBitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);

            File file = new File(imageFile);
            // The stream is closed even when writing fails.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                int quality = 100;
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            }
            return file;

        } catch (Throwable e) {
            Logger.debug("Throwable: " + e.getMessage());
        }
        return null;
    }

    private void vibrate(int time) {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(time);
    }

    @SuppressLint("StringFormatMatches")
    private void bindViews(View view) {
        // Sizes the wheels from the display; on a 1080x1920 screen the big wheel is 1152 px tall
        // and the first wheel image is 540 px wide.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        bigWheel = (ImageView) view.findViewById(R.id.image_big_wheel);
        ImageView wheel1 = (ImageView) view.findViewById(R.id.image_lucky_wheel_1);
        wheel2 = (ImageView) view.findViewById(R.id.image_lucky_wheel_2);

        bigWheel.getLayoutParams().height = height * 3 / 5;
        wheel1.getLayoutParams().width = width / 2;
        textAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.lucky_text);

        // The rn language uses its own label image at 2/7 of the height, 548 px on a 1920 px
        // screen, rotated by -6 degrees; other languages use the English image at 1/5, 384 px.
        if (session.language.equals("rn")) {
            wheel2.setImageResource(R.drawable.lucky_wheel_2_fr_2);
            wheel2.getLayoutParams().height = height * 2 / 7;
            wheel2.setRotation(-6);
        } else {
            wheel2.setImageResource(R.drawable.lucky_wheel_2_en);
            wheel2.getLayoutParams().height = height / 5;
        }

        TextView headerName = (TextView) view.findViewById(R.id.tv_header_name);
        // Any exception while reading the subscriber name is swallowed, and the header keeps its
        // layout text.
        try {
            headerName.setText(session.subMainInfo.name);
        } catch (Exception e) {
        }
        ((TextView) view.findViewById(R.id.tv_header_phone_number)).setText(session.getPhoneNumber());

        backButton = (LinearLayout) view.findViewById(R.id.btn_back);
        historyButton = (LinearLayout) view.findViewById(R.id.btn_history);
        ruleButton = (LinearLayout) view.findViewById(R.id.btn_rule);
        shareButton = (LinearLayout) view.findViewById(R.id.btn_share);
        callCenterLayout = (LinearLayout) view.findViewById(R.id.layout_call_center);
        remainingShakes = (TextView) view.findViewById(R.id.tv_remaining_shake_time);
        // Shows whatever turnsLeft holds when the view is built; the turn-count response
        // overwrites it.
        remainingShakes.setText(getString(R.string.lucky_text_view_shake_time, turnsLeft));
        // The wheel has 12 segments, matching the highest index in giftTurns.
        wheel = new SpinnerAnimator(12, bigWheel);

        enableButtons();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSensor();
    }

    @Override
    public void onClick(View v) {
        BaseFragment fragment;
        // Only the five views wired in enableButtons reach here: rules and history are pushed as
        // new fragments, and the call-center layout dials a fixed number.
        switch (v.getId()) {
            case R.id.btn_back:
                goBack();
                break;
            case R.id.btn_rule:
                fragment = new LuckyRulesFragment();
                pushFragment(fragment);
                break;
            case R.id.btn_history:
                fragment = new LuckyHistoryFragment();
                pushFragment(fragment);
                break;
            case R.id.layout_call_center:
                DeviceUtils.dialNumber(getActivity(), "100");
                break;
            case R.id.btn_share:
                requestShare();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the label animation each time the screen becomes visible.
        wheel2.startAnimation(textAnimation);
        // Registers only when initSensor found an accelerometer; otherwise sensorRegistered keeps
        // its previous value, and the not-supported message is shown while it is false.
        if (accelerometer != null)
            sensorRegistered = sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
        if (!sensorRegistered)
            AppUtils.showMessage(getContext(), getString(R.string.msg_not_support_shake));
    }

    @Override
    public void onPause() {
        // Unregistering is wrapped because sensorManager can be null when the service was
        // unavailable; the sound is stopped so it does not keep playing off screen.
        try {
            sensorManager.unregisterListener(shakeDetector);
        } catch (Exception e) {
        }
        stopSound();
        super.onPause();
    }
}
