/*
 * Shows a splash panel, then a login form with phone number and password fields, and starts one of
 * three flows from its buttons. Password login goes through the hosting ActivityFirst. An OTP
 * request is answered in the overridden onOtpResult. The forgot-password exchange runs through
 * session.forgotPassword, then an OtpDialog, then a second call carrying the typed code. The view
 * tree is inflated once and cached in rootView, so later onCreateView calls return it as is.
 * initLanguageSwitch runs from onActivityCreated, once the views exist, and rebinds every label
 * whenever the language toggles between "en" and "rn".
 */
package com.mq.myvtg.fragment.login;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.myvtg.activity.ActivityFirst;
import com.mq.myvtg.api.ResponseCallback;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.MyVTGApp;
import com.mq.myvtg.dialog.OtpDialog;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.InputUtils;
import com.mq.myvtg.util.PasswordEncoder;
import com.mylumitel.selfcare.app.R;

import java.util.Locale;

public class LoginFragment extends BaseFragment {

    private View layoutSplash;
    private View layoutLogin;
    private TextView labelPhoneNo;
    private TextView labelPassword;
    private EditText inputPhoneNo;
    private EditText inputPassword;
    private LinearLayout btnLogin;
    private Button btnSignup;
    private TextView labelSignup;
    private TextView textOr;
    private Button btnForgotPwd;
    private ImageView imgLoading;
    private ImageView imgClearPhone;
    private ImageView imgClearPwd;
    private TextView textNextLanguage;
    private TextView textCurrentLanguage;
    private LinearLayout getOtpLayout;
    private AnimationDrawable loadingAnimation;
    /**
     * Null until initLanguageSwitch first runs, which forces the first language setup. After that
     * it holds the stored language or a value chosen by the toggle.
     */
    private String currentLanguage = null;
    private boolean loading = false;
    /**
     * True when the last sendOtpRequest carried an empty code, which is the first forgot-password
     * step. It picks the success message and decides whether the OTP dialog opens.
     */
    private boolean isOtpRequest = true;

    /**
     * Shared by the four buttons registered in bindControls, so each branch is chosen by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // loading is set only by requestOtp and cleared only in onOtpResult. While an OTP
            // request is in flight, every button click is ignored.
            if (loading)
                return;

            hideKeyboard();
            switch (v.getId()) {
                case R.id.btn_get_opt:
                    // Getting an OTP needs only the phone number; the password field is not
                    // checked.
                    if (isPhoneEmpty())
                        return;
                    requestOtp();
                    return;

                case R.id.btn_login:
                    if (isPhoneEmpty() || isPasswordEmpty())
                        return;
                    // The phone is normalized here, while the password goes in as typed, because
                    // login encodes it itself.
                    login(InputUtils.normalizePhone(inputPhoneNo.getText().toString()),
                            inputPassword.getText().toString());
                    return;

                case R.id.btn_forgot_pwd:
                    // An empty code marks the first forgot-password step, which asks the server to
                    // send a code. The dialog later calls sendOtpRequest again with the code the
                    // user entered.
                    sendOtpRequest("");
                    return;

                case R.id.btn_signup:
                    pushFragment(new SignUpFragment());
                    return;

                default:
                    return;
            }
        }
    };

    /**
     * The get-OTP button found in bindControls. requestOtp hides it while a request runs, and
     * onOtpResult shows it again.
     */
    private View getOtpView;

    /**
     * Cleared after the first full splash, so a later view creation without the instant flag takes
     * the plain 1700 ms reveal branch instead.
     */
    private boolean splashPending = true;

    // ==================== Logic ====================

    private void login(String phoneNo, String password) {
        // Only the encoded password is passed on; the phone number arrives already normalized from
        // the click handler.
        String encryptedPassword = PasswordEncoder.encode(password);

        ((ActivityFirst) getActivity()).login(phoneNo, encryptedPassword, (success, model, message) -> {
            if (success) {
                // Saves the normalized number so prefillPhoneNumber and the splash callbacks can
                // read it on the next launch.
                DeviceUtils.setCurrentUserName(getActivity(), InputUtils.normalizePhone(inputPhoneNo.getText().toString().trim()));
                // Cleared after a successful login. onStart checks for null before touching it.
                session = null;
                ((ActivityFirst) getActivity()).openMain();
            }
        });
    }


    // ==================== Language ====================

    private void initLanguageSwitch() {
        String lang = DeviceUtils.getCurrentLang(getActivity());

        // The views are looked up only once, so repeated calls reuse the same references.
        if (textCurrentLanguage == null)
            textCurrentLanguage = layoutLogin.findViewById(R.id.textCurrentLanguage);
        if (textNextLanguage == null)
            textNextLanguage = layoutLogin.findViewById(R.id.textNextLanguage);

        // The flag sits on the left for "en" and on the right for any other value.
        if (lang.equalsIgnoreCase("en"))
            setCurrentLanguageLeft();
        else
            setCurrentLanguageRight();

        // The app language is set and the labels rebound only on the first call or when the stored
        // language differs from currentLanguage, so calling this again with nothing changed does
        // not redo that work.
        if (currentLanguage == null || !currentLanguage.equalsIgnoreCase(lang)) {
            currentLanguage = lang;
            updateLanguageLabel(lang);
            textNextLanguage.setText(getLanguageName(lang));
            ((MyVTGApp) getActivity().getApplication()).setLanguage(lang);
            // Rebinding reads every label string again after the language change, so the visible
            // texts follow the new language.
            bindLoginViews(layoutLogin);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A strict toggle: "en" becomes "rn", and any other value becomes "en".
                if (currentLanguage.equalsIgnoreCase("en")) {
                    currentLanguage = "rn";
                    setCurrentLanguageRight();
                } else {
                    currentLanguage = "en";
                    setCurrentLanguageLeft();
                }

                updateLanguageLabel(currentLanguage);
                textNextLanguage.setText(getLanguageName(currentLanguage));
                ((MyVTGApp) getActivity().getApplication()).setLanguage(currentLanguage);
                bindLoginViews(layoutLogin);
            }
        };

        RelativeLayout relativeSwitchLanguage =
                layoutLogin.findViewById(R.id.relativeSwitchLanguage);
        relativeSwitchLanguage.setOnClickListener(clickListener);
    }

    private void setCurrentLanguageLeft() {
        // With no alignment rule, the 24 dp flag container takes the RelativeLayout default
        // position at the top left. The 26 dp left padding keeps the text clear of it.
        RelativeLayout flagContainer =
                layoutLogin.findViewById(R.id.relativeCurrentLanguage);

        flagContainer.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        AppUtils.dpToPx(24),
                        AppUtils.dpToPx(24)
                )
        );

        textNextLanguage.setPadding(
                AppUtils.dpToPx(26), 0,
                AppUtils.dpToPx(8), 0
        );
    }

    private void setCurrentLanguageRight() {
        RelativeLayout flagContainer =
                layoutLogin.findViewById(R.id.relativeCurrentLanguage);

        // The mirror of setCurrentLanguageLeft: the flag is aligned to the right edge of
        // relativeNextLanguage, and the 26 dp padding moves to the right side.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        AppUtils.dpToPx(24),
                        AppUtils.dpToPx(24)
                );

        layoutParams.addRule(
                RelativeLayout.ALIGN_RIGHT,
                R.id.relativeNextLanguage
        );

        flagContainer.setLayoutParams(layoutParams);

        textNextLanguage.setPadding(
                AppUtils.dpToPx(8), 0,
                AppUtils.dpToPx(26), 0
        );
    }

    // ==================== Input ====================

    private void prefillPhoneNumber() {
        // If nothing was saved the field stays as it was, and the selection below puts the cursor
        // at index 0.
        String savedPhone = DeviceUtils.getCurrentUserName(getActivity());

        if (savedPhone != null)
            inputPhoneNo.setText(InputUtils.normalizePhone(savedPhone));

        inputPhoneNo.setSelection(inputPhoneNo.getText().length());
    }

    private void addInputWatchers() {
        inputPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the field has text, so clearing the field
                // through the icon hides the icon again.
                imgClearPhone.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                imgClearPwd.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private boolean isPhoneEmpty() {
        // Only the length is checked, so a field holding just spaces passes. A true result means a
        // warning has already been shown.
        if (inputPhoneNo.getText().length() == 0) {
            AppUtils.showWarning(getActivity(), getString(R.string.msg_warning_enter_phone_number));
            return true;
        }
        return false;
    }

    private boolean isPasswordEmpty() {
        if (inputPassword.getText().length() == 0) {
            AppUtils.showWarning(getActivity(), getString(R.string.msg_warning_enter_password));
            return true;
        }
        return false;
    }

    private void requestOtp() {
        // Without a network only a message appears, and loading and the button state stay as they
        // were.
        if (isNetworkAvailable()) {
            loading = true;
            // The OTP button is hidden and the spinner shown until onOtpResult restores them.
            getOtpView.setVisibility(View.GONE);
            loadingAnimation.start();
            imgLoading.setVisibility(View.VISIBLE);
            // Calls the overload that takes the normalized phone; its outcome comes back through
            // onOtpResult.
            requestOtp(InputUtils.normalizePhone(inputPhoneNo.getText().toString()));
        } else {
            AppUtils.showMessage(getActivity(), noNetworkMessage);
        }
    }

    // ==================== Splash ====================

    private void showSplashThenLogin() {
        // The Handler is created on the calling thread, so the delayed reveal runs on that
        // thread's looper.
        Handler handler = new Handler();
        // The splash stays for 1700 ms. The delayed branch in onCreateView uses the same value.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception from styling the window is swallowed, so the splash still gives
                // way to the login panel.
                try {
                    AppUtils.applyWindowStyle(getActivity().getWindow(), true);
                } catch (Exception e) {
                }
                layoutSplash.setVisibility(View.GONE);
                layoutLogin.setVisibility(View.VISIBLE);

                String savedPhone = DeviceUtils.getCurrentUserName(getActivity());
                if (savedPhone != null)
                    onSplashDone(savedPhone);
            }
        }, 1700);
    }

    private void setGetOtpText(int otpRes) {
        TextView tvOtp = getOtpView.findViewById(R.id.textButtonGetOtp);
        TextView tvGuide = getOtpView.findViewById(R.id.textButtonGetOtpGuide);

        // Each text view may be absent from the button layout, so each update is skipped when its
        // lookup returns null.
        if (tvOtp != null) tvOtp.setText(otpRes);
        if (tvGuide != null) tvGuide.setText(R.string.label_btn_get_opt_new_guide);
    }

    private void setLoginText(int loginRes) {
        TextView tvLogin = btnLogin.findViewById(R.id.textButtonLogin);
        if (tvLogin != null) tvLogin.setText(loginRes);
    }

    /**
     * onCreateView must call this before bindControls. prefillPhoneNumber calls setText, which
     * fires the phone watcher, and the watcher uses imgClearPhone.
     */
    private void bindClearButtons(View view) {
        imgClearPhone = view.findViewById(R.id.img_clear_phone);
        imgClearPwd = view.findViewById(R.id.img_clear_pwd);

        imgClearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPhoneNo.setText("");
            }
        });

        imgClearPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPassword.setText("");
            }
        });
    }

    /**
     * Every view is looked up again and its text reset from resources, so calling this after a
     * language change refreshes all login labels.
     */
    private void bindLoginViews(View view) {
        labelPhoneNo = view.findViewById(R.id.label_phone_no);
        labelPhoneNo.setText(R.string.label_phone_number);

        labelPassword = view.findViewById(R.id.label_password);
        labelPassword.setText(R.string.label_password_new);

        btnForgotPwd = view.findViewById(R.id.btn_forgot_pwd);
        btnForgotPwd.setText(R.string.label_forgot_password);

        labelSignup = view.findViewById(R.id.label_signup);
        labelSignup.setText(R.string.label_do_not_have_account);

        textOr = view.findViewById(R.id.txt_or);
        textOr.setText(getResources().getString(R.string.label_or));

        btnSignup = view.findViewById(R.id.btn_signup);
        btnSignup.setText(R.string.label_signup);

        // btnLogin is assigned only here, and both setLoginText and the password field's Done
        // action rely on it. That is why initLanguageSwitch's first call, which always reaches
        // this method, must run before either is used.
        btnLogin = view.findViewById(R.id.btn_login);
        setLoginText(R.string.label_btn_login);

        getOtpLayout = view.findViewById(R.id.btn_get_opt);
        setGetOtpText(R.string.label_btn_get_opt_new);
    }

    private void initSplash(View layoutSplash) {

    }

    private void bindControls(View view) {
        int[] controlIds = new int[]{
                R.id.btn_get_opt,
                R.id.btn_login,
                R.id.btn_forgot_pwd,
                R.id.btn_signup
        };

        // Each control id gets the shared clickListener. The signup and forgot-password entries
        // are cast to Button so their text can be underlined.
        for (int id : controlIds) {
            View v = view.findViewById(id);
            v.setOnClickListener(clickListener);

            if (id == R.id.btn_signup || id == R.id.btn_forgot_pwd) {
                Button b = (Button) v;
                b.setPaintFlags(b.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else if (id == R.id.btn_get_opt) {
                getOtpView = v;
                getOtpView.setVisibility(View.VISIBLE);
            }
        }

        inputPhoneNo = view.findViewById(R.id.input_phone_no);
        inputPhoneNo.setHint(getString(R.string.phone_number_hint));
        // The phone field allows at most 11 characters and the password field at most 8.
        InputUtils.setMaxLength(inputPhoneNo, 11);

        inputPassword = view.findViewById(R.id.input_pwd);
        inputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key clicks the login button, so it goes through the same
                // loading and empty-field checks as a tap.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnLogin.performClick();
                    return true;
                }
                return false;
            }
        });

        // The watchers are added before prefillPhoneNumber, so a saved number makes the phone
        // clear icon appear right away.
        addInputWatchers();
        InputUtils.setMaxLength(inputPassword, 8);

        imgLoading = view.findViewById(R.id.img_loading);
        // The loading image's drawable is the animation that requestOtp starts.
        loadingAnimation = (AnimationDrawable) imgLoading.getDrawable();
        DeviceUtils.tintIcon(getResources(), imgLoading);

        prefillPhoneNumber();

        View scroll = view.findViewById(R.id.scrollContainer);
        if (scroll != null)
            scroll.setOnTouchListener((v, event) -> {
                hideKeyboard();
                return false;
            });
        layoutLogin.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });
    }


    private void updateLanguageLabel(String lang) {
        // "rn" (in any case) shows "KIR"; every other value shows "EN".
        String label = lang.equalsIgnoreCase("rn") ? "KIR" : "EN";
        textCurrentLanguage.setText(label);
    }

    private String getLanguageName(String lang) {
        Configuration conf = getResources().getConfiguration();
        // Builds a temporary Resources with the opposite locale, so the label names the language
        // the toggle would switch to. For example, "en" reads label_langue_name in "rn". The
        // comparison is case-sensitive.
        conf.locale = new Locale(lang.equals("en") ? "rn" : "en");

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Resources resource = new Resources(getContext().getAssets(), metrics, conf);
        String name = resource.getString(R.string.label_langue_name);

        // Puts the shared configuration's locale back to the current language after reading the
        // name.
        conf.locale = new Locale(lang.equals("en") ? "en" : "rn");
        resource.updateConfiguration(conf, metrics);

        return name;
    }

    private void onSplashDone(String activeUserName) {
    }

    // ==================== Fragment Lifecycle ====================

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // After the first inflation the cached root is returned at once, which skips the splash
        // logic and all view binding.
        if (rootView != null) {
            AppUtils.applyWindowStyle(getActivity().getWindow(), true);
            return rootView;
        }

        View view = inflater.inflate(R.layout.frgmt_login_01_version_02, container, false);

        layoutSplash = view.findViewById(R.id.layout_splash);
        layoutLogin = view.findViewById(R.id.layout_login);

        initSplash(layoutSplash);
        bindClearButtons(view);
        // Controls are bound inside layoutLogin, while the clear buttons above were looked up in
        // the whole view.
        bindControls(layoutLogin);

        // With the instant flag the splash is hidden on the next message loop pass, a delay of 0
        // ms.
        if (instant) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may have been left before this runs.
                    if (getActivity() == null)
                        return;
                    AppUtils.applyWindowStyle(getActivity().getWindow(), true);
                    layoutSplash.setVisibility(View.GONE);
                    layoutLogin.setVisibility(View.VISIBLE);

                    String savedPhone = DeviceUtils.getCurrentUserName(getActivity());
                    if (savedPhone != null)
                        onSplashDone(savedPhone);
                }
            }, 0);
        } else {
            AppUtils.applyWindowStyle(getActivity().getWindow(), true);

            // The first normal creation runs showSplashThenLogin, which shows the splash and
            // reveals the login panel after 1700 ms.
            if (splashPending) {
                layoutSplash.setVisibility(View.VISIBLE);
                layoutLogin.setVisibility(View.GONE);

                showSplashThenLogin();
                splashPending = false;
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left within the 1700 ms.
                        if (getActivity() == null)
                            return;
                        AppUtils.applyWindowStyle(getActivity().getWindow(), true);
                        layoutSplash.setVisibility(View.GONE);
                        layoutLogin.setVisibility(View.VISIBLE);

                        String savedPhone = DeviceUtils.getCurrentUserName(getActivity());
                        if (savedPhone != null)
                            onSplashDone(savedPhone);
                    }
                }, 1700);
            }
        }


        view.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });

        // Cached so the early return above can reuse this tree.
        rootView = view;
        return view;
    }

    @Override
    protected void onOtpResult(boolean success, String message) {
        // Clears the flag that blocks clicks and puts back the button that requestOtp hid.
        loading = false;
        getOtpView.setVisibility(View.VISIBLE);
        imgLoading.setVisibility(View.GONE);

        if (!success) {
            // A null message on failure shows nothing. The no-network text is shown as a plain
            // message, and any other text as an error.
            if (message != null) {
                if (message.equals(noNetworkMessage)) {
                    AppUtils.showMessage(getActivity(), message);
                } else {
                    AppUtils.showError(getActivity(), message);
                }
            }
            return;
        }

        // On success the OTP entry screen opens for the same normalized number that was requested.
        pushFragment(new OtpFragment()
                .setMsisdn(InputUtils.normalizePhone(inputPhoneNo.getText().toString())));
    }

    // ==================== OTP Flow ====================

    public void showOtpResult(boolean isSuccess, String msg) {
        AppUtils.hideLoading();

        if (msg != null) {
            if (isSuccess)
                AppUtils.showMessage(getActivity(), msg);
            else
                AppUtils.showError(getActivity(), msg);
        }

        // The code dialog opens only after a successful first step with an empty code. A
        // successful second step just shows its message and stops.
        if (!isSuccess || !isOtpRequest)
            return;

        Handler handler = new Handler();
        // The dialog appears 300 ms later. Its entered code goes back into sendOtpRequest, which
        // clears isOtpRequest, so the reply shows the password-success message and no new dialog
        // opens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new OtpDialog(getActivity(), new OtpDialog.OtpListener() {
                    @Override
                    public void onOtpEntered(OtpDialog dialog, String otp) {
                        if (dialog != null)
                            dialog.dismiss();
                        sendOtpRequest(otp);
                    }
                }).show();
            }
        }, 300);
    }

    @Override
    public void onStart() {
        super.onStart();

        // login sets session to null on success, so the listener is cleared only while a session
        // still exists.
        if (session != null)
            session.listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because it looks up views inside layoutLogin, which exists only after onCreateView
        // has run.
        initLanguageSwitch();
    }

    public void sendOtpRequest(String otp) {
        // Repeats the check from isPhoneEmpty, because the forgot-password button reaches this
        // method without going through that helper.
        if (inputPhoneNo.getText().toString().length() == 0) {
            AppUtils.showWarning(getActivity(), getString(R.string.msg_warning_enter_phone_number));
            return;
        }

        if (!isNetworkAvailable()) {
            AppUtils.showMessage(getActivity(), noNetworkMessage);
            return;
        }

        // Shows the shared loading indicator, which showOtpResult hides again on both success and
        // failure.
        AppUtils.showLoading(getActivity());

        // otp must not be null. An empty string means the first step, and any other code means the
        // second.
        isOtpRequest = otp.equals("");

        session.forgotPassword(getActivity(),
                InputUtils.normalizePhone(inputPhoneNo.getText().toString().trim()),
                otp,
                new ResponseCallback() {
                    @Override
                    protected void onSuccess(Object response) {
                        // Reads isOtpRequest when the reply arrives, so the message follows the
                        // most recent sendOtpRequest call.
                        showOtpResult(true, isOtpRequest ?
                                getString(R.string.msg_forgot_pass_get_otp_success) :
                                getString(R.string.msg_forgot_pass_get_pass_success));
                    }

                    @Override
                    protected void onFailure(String logMessage, String userMessage, int statusCode) {
                        showOtpResult(false, userMessage);
                    }
                });
    }

    // ==================== Public Args ====================

    private boolean instant;

    /**
     * Read in onCreateView, so it must be set before the view is created. Returns this so calls can be
     * chained.
     */
    public LoginFragment setInstant(boolean instant) {
        this.instant = instant;
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        cleanUp();
        resumed = false;
    }

}
