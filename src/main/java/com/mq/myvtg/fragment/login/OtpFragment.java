/*
 * Shows a full-screen OTP entry screen for the number given through setMsisdn. It lets the user
 * request a fresh code or submit the typed one, and switches the displayed language between "en"
 * and "rn". Resending swaps the resend button for a looping animation and sets a flag that blocks
 * every click until onOtpResult clears it. Submitting hands the number and code to the hosting
 * ActivityFirst. Language setup runs in onActivityCreated because it reads loginLayout, which
 * onCreateView fills.
 */
package com.mq.myvtg.fragment.login;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.myvtg.activity.ActivityFirst;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.MyVTGApp;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.InputUtils;
import com.mq.myvtg.model.ModelUserLogin;
import com.mylumitel.selfcare.app.R;

import java.util.Locale;

public class OtpFragment extends BaseFragment {

    private String msisdn;
    private EditText otpInput;
    private Button resendButton;
    private AnimationDrawable loadingAnimation;
    private ImageView loadingImage;
    private Context context;

    /**
     * While a resend is in flight every click is ignored, so neither a second request nor a login
     * can start until onOtpResult resets resending. A login with an empty field stops after the
     * warning from checkOtpEmpty.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (resending) {
                return;
            }

            int viewId = view.getId();
            switch (viewId) {
                case R.id.btn_resend:
                    resendOtp();
                    break;
                case R.id.btn_login:
                    if (checkOtpEmpty()) {
                        return;
                    }

                    submitOtp(otpInput.getText().toString());
                    break;
            }


        }
    };
    /**
     * True from the moment resendOtp sends a request until onOtpResult runs; clickListener uses it
     * as a click lock.
     */
    private boolean resending = false;
    private TextView nextLanguageText;
    private TextView currentLanguageText;
    /**
     * Code of the language currently shown. It is set from the device in setupLanguageSwitch and
     * flipped by the switch; any value other than "en" is handled as the "rn" case.
     */
    private String language = null;
    private View loginLayout;

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    /**
     * Returns true, after showing a warning, when nothing has been typed, and the caller stops on
     * true. Only emptiness is checked here; the length cap of six comes from onCreateView.
     */
    private boolean checkOtpEmpty() {
        if (otpInput.getText().length() == 0) {
            AppUtils.showWarning(getActivity(), getString(R.string.msg_warning_enter_otp));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Restores the resend button and stops the animation whatever the outcome. An error is shown
     * only for a failure that carries a message; a failure with a null message is silent.
     */
    @Override
    protected void onOtpResult(boolean isSuccess, String message) {
        resending = false;
        loadingAnimation.stop();
        loadingImage.setVisibility(View.GONE);
        resendButton.setVisibility(View.VISIBLE);
        if (!isSuccess && message != null) {
            AppUtils.showError(getActivity(), message);
        }
    }

    /**
     * Without network the UI is left as it was and resending stays false. Otherwise the button
     * becomes INVISIBLE rather than GONE, so it keeps its space while the loading image shows.
     */
    private void resendOtp() {
        if (isNetworkAvailable()) {
            resendButton.setVisibility(View.INVISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            resending = true;
            requestOtp(msisdn);
        } else {
            AppUtils.showMessage(getActivity(), noNetworkMessage);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applied on every call, even when an existing root view is returned straight away.
        AppUtils.applyWindowStyle(getActivity().getWindow(), true);
        if (rootView != null) return rootView;

        View view = inflater.inflate(R.layout.frgmt_login_02_version_02, container, false);
        loginLayout = view.findViewById(R.id.layout_login);

        initHeader(view);
        resendButton = (Button) view.findViewById(R.id.btn_resend);
        AppUtils.setButtonText(resendButton, getString(R.string.label_resend));
        resendButton.setOnClickListener(clickListener);

        LinearLayout btnLogin = (LinearLayout) view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(clickListener);


        loadingImage = (ImageView) view.findViewById(R.id.img_loading);
        // The cast needs the layout's loading image to hold an AnimationDrawable; resendOtp starts
        // it and onOtpResult stops it.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();

        otpInput = (EditText) view.findViewById(R.id.input_otp_code);
        InputUtils.setMaxLength(otpInput, 6);

        context = getContext();

        // Touching the screen hides the keyboard. Returning false lets the touch carry on to
        // normal handling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });

        return view;
    }

    /**
     * Returns this so it can be chained after construction. It must be called before resend or
     * login, since both send msisdn.
     */
    public OtpFragment setMsisdn(String msisdn) {
        this.msisdn = msisdn;
        return this;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupLanguageSwitch();
    }

    /**
     * For example, a device language of "en" gives the English layout and the code "en" in
     * currentLanguageText. nextLanguageText then shows label_langue_name read from "rn" resources.
     */
    private void setupLanguageSwitch() {
        language = DeviceUtils.getCurrentLang(getActivity());
        // Each view is looked up only once and reused on later calls.
        if (currentLanguageText == null) {
            currentLanguageText = (TextView) loginLayout.findViewById(R.id.textCurrentLanguage);
        }
        if (nextLanguageText == null) {
            nextLanguageText = (TextView) loginLayout.findViewById(R.id.textNextLanguage);
        }
        // The comparison ignores case, and every code other than "en" takes the Rundi layout.
        if (language.equalsIgnoreCase("en")) {
            applyEnglishLayout();
        } else {
            applyRundiLayout();
        }
        MyVTGApp app = (MyVTGApp) getActivity().getApplication();
        app.setLanguage(language);
        refreshLabels();
        nextLanguageText.setText(getLanguageName(language));
        currentLanguageText.setText(language);


        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles "en" to "rn" and anything else to "en". The steps after it mirror those
                // at the end of setupLanguageSwitch.
                if (language.equalsIgnoreCase("en")) {
                    language = "rn";
                    applyRundiLayout();
                } else {
                    language = "en";
                    applyEnglishLayout();
                }
                MyVTGApp app = (MyVTGApp) getActivity().getApplication();
                app.setLanguage(language);
                refreshLabels();
                nextLanguageText.setText(getLanguageName(language));
                currentLanguageText.setText(language);
            }
        };
        RelativeLayout relativeSwitchLanguage = (RelativeLayout) loginLayout.findViewById(R.id.relativeSwitchLanguage);
        relativeSwitchLanguage.setOnClickListener(onClickListener);
    }

    /**
     * Replaces the flag container's params with fresh 24 by 24 dp ones that carry no rules, which
     * drops any ALIGN_RIGHT set by applyRundiLayout. The 26 dp left padding clears the 24 dp flag
     * with 2 dp to spare.
     */
    private void applyEnglishLayout() {
        // Flag container at its default position
        RelativeLayout flagContainer = (RelativeLayout) loginLayout.findViewById(R.id.relativeCurrentLanguage);
        RelativeLayout.LayoutParams flagParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(24), AppUtils.dpToPx(24));
        flagContainer.setLayoutParams(flagParams);


        // Leave room for the flag on the left of the language text
        nextLanguageText.setPadding(AppUtils.dpToPx(26), 0, AppUtils.dpToPx(8), 0);

    }

    private void applyRundiLayout() {
        // Flag container aligned to the right edge of the next-language block
        RelativeLayout flagContainer = (RelativeLayout) loginLayout.findViewById(R.id.relativeCurrentLanguage);
        RelativeLayout.LayoutParams flagParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(24), AppUtils.dpToPx(24));
        // Pins the flag's right edge to the right edge of the next-language block. The padding
        // below mirrors the English case, with the 26 dp gap on the right.
        flagParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.relativeNextLanguage);
        flagContainer.setLayoutParams(flagParams);

        // Leave room for the flag on the right of the language text
        nextLanguageText.setPadding(AppUtils.dpToPx(8), 0, AppUtils.dpToPx(26), 0);

    }

    /**
     * Re-sets each label from its string resource so the texts follow the language just chosen. It
     * runs after every language change.
     */
    private void refreshLabels() {

        TextView labelReSendOtp = (TextView) loginLayout.findViewById(R.id.textResendOtpGuide);
        labelReSendOtp.setText(R.string.label_not_receive_opt);


        TextView labelEnterOtp = (TextView) loginLayout.findViewById(R.id.label_otp);
        labelEnterOtp.setText(R.string.label_enter_otp);
        setLoginButtonText(R.string.label_btn_login);
        AppUtils.setButtonText(resendButton, getString(R.string.label_resend));

    }


    /**
     * If the layout has no login text view, the call does nothing.
     */
    private void setLoginButtonText(int text) {
        TextView textButtonLogin = (TextView) loginLayout.findViewById(R.id.textButtonLogin);
        if (textButtonLogin != null) {
            textButtonLogin.setText(text);
        }
    }

    /**
     * Only a successful result is handled. It saves the number as the current user name and opens
     * the main screen; a failed login leaves this screen as it is.
     */
    private void submitOtp(String code) {
        ((ActivityFirst) getActivity()).loginWithOtp(msisdn, code, new ActivityFirst.LoginCallback() {
            @Override
            public void onLoginResult(boolean success, ModelUserLogin userLogin, String message) {
                if (success) {
                    DeviceUtils.setCurrentUserName(getContext(), msisdn);
                    ((ActivityFirst) getActivity()).openMain();
                }
            }
        });

    }

    /**
     * Reads label_langue_name in the opposite language through a separate Resources built for that
     * locale; "en" reads from "rn" and anything else from "en". Along the way it sets the locale
     * field of the Configuration from getResources, first to the opposite language and then to the
     * input one. It also stores the input language in the application again.
     */
    private String getLanguageName(String language) {
        Configuration config = getResources().getConfiguration();
        config.locale = new Locale(language.equals("en") ? "rn" : "en");
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Resources resources = new Resources(getContext().getAssets(), metrics, config);
        String nextLanguage = resources.getString(R.string.label_langue_name);
        config.locale = new Locale(language.equals("en") ? "en" : "rn");
        MyVTGApp app = (MyVTGApp) getActivity().getApplication();
        app.setLanguage(language);
        return nextLanguage;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the inherited isShowing flag once the fragment is no longer visible.
        isShowing = false;
    }
}
