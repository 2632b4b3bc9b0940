/*
 * Password change form with old, new and confirmation fields plus the user's name. A button click
 * validates the fields in a fixed order, then encodes the old and new passwords and sends them
 * through session.changePassword. While the request is pending the form is locked and an animation
 * replaces the change button; showResult reports the outcome and unlocks the form.
 */
package com.mq.myvtg.fragment.news;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mq.myvtg.api.ResponseCallback;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.InputUtils;
import com.mq.myvtg.util.PasswordEncoder;
import com.mylumitel.selfcare.app.R;

public class ChangePasswordFragment extends BaseFragment {

    private TextView txtName;
    private Button btnDoChange, btnDoClose;
    private EditText edtOldPwd, edtNewPwd, edtRePwd;
    private ImageView imgLoading;

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getCloseButtonBg() {
        return R.drawable.bg_btn_state_close;
    }

    public View inflateView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(layoutId, container, false);

        initHeader(rootView);

        btnDoChange = (Button) rootView.findViewById(R.id.btn_change_pwd);
        btnDoClose = (Button) rootView.findViewById(R.id.btn_close);
        btnDoChange.setOnClickListener(clickListener);
        btnDoClose.setOnClickListener(clickListener);

        txtName = (TextView) rootView.findViewById(R.id.txt_name);
        String name = DeviceUtils.getCurrentUserName(getContext());
        if (name != null) {
            txtName.setText(name);
        }

        edtOldPwd = (EditText) rootView.findViewById(R.id.input_old_pwd);
        edtNewPwd = (EditText) rootView.findViewById(R.id.input_new_pwd);
        edtRePwd = (EditText) rootView.findViewById(R.id.input_confirm_pwd);

        // Any edit of the new password empties the confirmation field, so the confirmation must be
        // retyped after every change.
        edtNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                edtRePwd.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Set max length for password
        InputUtils.setMaxLength(edtNewPwd, 8);
        // Each of the three password fields is capped at 8 characters.
        InputUtils.setMaxLength(edtRePwd, 8);
        InputUtils.setMaxLength(edtOldPwd, 8);

        // Hide keyboard if touch outside any edit text box.
        LinearLayout content_layout = (LinearLayout) rootView.findViewById(R.id.ll_layout);
        ScrollView sc_layout = (ScrollView) rootView.findViewById(R.id.sc_layout);
        // Both touch listeners return false, so the touch still reaches the layout and scrolling
        // keeps working after the keyboard is hidden.
        content_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        sc_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        // changePassword casts this view's drawable to AnimationDrawable, so the layout must give
        // it an animation drawable or a ClassCastException is thrown.
        imgLoading = (ImageView) rootView.findViewById(R.id.img_loading);

        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        return inflateView(R.layout.frgmt_change_pwd, inflater, container);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_change_pwd);
    }

    /**
     * Field initializers run when the fragment is constructed, so this listener exists before
     * inflateView attaches it to the buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_change_pwd:
                    attemptChange();
                    break;

                case R.id.btn_close:
                    goBack();
                    break;

            }
        }
    };

    private void attemptChange() {

        if (!validateInputs()) {
            return;
        }

        // The confirmation text is sent as the new password; validateInputs has already checked it
        // equals the new password field. The name is read from the label, which keeps the layout's
        // text when no stored user name was found.
        this.changePassword(edtOldPwd.getText().toString(),
                edtRePwd.getText().toString(),
                txtName.getText().toString());
    }

    public void changePassword(final String oldPwd, final String newPwd, final String name) {

        // Without a network only a message is shown; nothing is locked, so no showResult call is
        // needed to undo it.
        if (!isNetworkAvailable()) {
            AppUtils.showMessage(getContext(), noNetworkMessage);
            return;
        }

        // Set view state
        btnDoChange.setVisibility(View.INVISIBLE);
        imgLoading.setVisibility(View.VISIBLE);
        ((AnimationDrawable) imgLoading.getDrawable()).start();
        edtOldPwd.setEnabled(false);
        edtNewPwd.setEnabled(false);
        edtRePwd.setEnabled(false);
        btnDoClose.setEnabled(false);

        // Only the encoded values are passed to changePassword.
        String oldPassword = PasswordEncoder.encode(oldPwd);
        String newPassword = PasswordEncoder.encode(newPwd);

        session.changePassword(getContext(), oldPassword, newPassword, name, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                showResult(true, getString(R.string.msg_change_pwd_success));
            }

            @Override
            protected void onFailure(String logMessage, String userMessage, int statusCode) {
                showResult(false, userMessage);
            }
        });
    }


    /**
     * Checks run in order (old empty, old valid, new empty, new valid, new equals old,
     * confirmation empty, confirmation mismatch) and stop at the first failure. For example, old
     * "pass1234" and new "pass1234" stop at the same-password check: new and confirmation are
     * emptied and focus moves to the new field.
     */
    public boolean validateInputs() {
        // Reset errors
        clearErrors();

        // check for a valid old password
        if (InputUtils.isEmptyAndFocus(edtOldPwd)) {
            AppUtils.showError(getContext(), getString(R.string.msg_change_pwd_enter_old_pass));
            return false;
        }

        if (!InputUtils.isValidInput(getContext(), edtOldPwd)) {
            return false;
        }

        // check for a valid new password
        if (InputUtils.isEmptyAndFocus(edtNewPwd)) {
            AppUtils.showError(getContext(), getString(R.string.msg_change_pwd_enter_new_pass));
            return false;
        }

        if (!InputUtils.isValidInput(getContext(), edtNewPwd)) {
            return false;
        }

        if (edtOldPwd.getText().toString().equals(edtNewPwd.getText().toString())) {
            AppUtils.showError(getContext(), getString(R.string.msg_change_pwd_same_pass));
            edtNewPwd.setText("");
            edtRePwd.setText("");
            edtNewPwd.requestFocus();
            return false;
        }

        // check password confirm
        if (InputUtils.isEmptyAndFocus(edtRePwd)) {
            AppUtils.showError(getContext(), getString(R.string.msg_change_pwd_confirm_new_pass));
            return false;
        }

        if (!edtNewPwd.getText().toString().equals(edtRePwd.getText().toString())) {
            AppUtils.showError(getContext(), getString(R.string.msg_change_pwd_wrong_confirm));
            edtRePwd.setText("");
            edtRePwd.requestFocus();
            return false;
        }

        return true;
    }

    public void showResult(boolean isSuccess, String message) {
        // A null message only skips the toast; the form is still unlocked below.
        if (message != null) {
            if (isSuccess) {
                AppUtils.showSuccess(getContext(), message);
            } else {
                AppUtils.showError(getContext(), message);
            }
        }

        // Fields are emptied only on success, so after a failure the user can correct and resend
        // without retyping everything.
        if (isSuccess) {
            edtOldPwd.setText("");
            edtNewPwd.setText("");
            edtRePwd.setText("");
        }

        // Change view state
        imgLoading.setVisibility(View.GONE);
        btnDoChange.setVisibility(View.VISIBLE);
        btnDoClose.setEnabled(true);
        edtNewPwd.setEnabled(true);
        edtOldPwd.setEnabled(true);
        edtRePwd.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("Change Password");
        // The header is rebuilt on every resume.
        refreshHeader();
    }

}
