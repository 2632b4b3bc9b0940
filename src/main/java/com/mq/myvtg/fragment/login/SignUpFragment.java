/*
 * Reads a phone number and checks that it is non-empty and that the network is up. It then sends
 * the normalized number to wsSignUp through the session, showing a loading indicator until the
 * answer arrives and a success or error message afterwards.
 */
package com.mq.myvtg.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mq.myvtg.api.ResponseCallback;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.InputUtils;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

/**
 * Asks the gateway for a self-care account for a phone number; the gateway sends the password
 * by SMS, and the screen shows its answer.
 */
public class SignUpFragment extends BaseFragment {

    private EditText inputPhoneNo;

    @Override
    protected String getTitle() {
        return getString(R.string.label_signup);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When rootView is already set, it is returned unchanged and nothing is inflated or wired
        // again.
        if (rootView != null)
            return rootView;

        View view = inflater.inflate(R.layout.frgmt_signup, container, false);
        initHeader(view);
        inputPhoneNo = view.findViewById(R.id.input_phone_no);
        InputUtils.setMaxLength(inputPhoneNo, 11);
        view.findViewById(R.id.btn_signup).setOnClickListener(v -> signUp());
        return view;
    }

    private void signUp() {
        hideKeyboard();
        // Only an empty field is rejected here; whitespace-only input passes and is trimmed below.
        if (inputPhoneNo.getText().length() == 0) {
            AppUtils.showWarning(getActivity(), getString(R.string.msg_warning_enter_phone_number));
            return;
        }
        if (!isNetworkAvailable()) {
            AppUtils.showMessage(getActivity(), noNetworkMessage);
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // Trimmed first, so surrounding spaces never reach normalizePhone.
        params.put("msisdn", InputUtils.normalizePhone(inputPhoneNo.getText().toString().trim()));
        AppUtils.showLoading(getActivity());
        session.sendRequest(getActivity(), "wsSignUp", params, new ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                // Both outcomes hide the loading indicator before showing a message, so it does
                // not stay on screen after an answer.
                AppUtils.hideLoading();
                AppUtils.showSuccess(getActivity(), getString(R.string.msg_signup_success));
            }

            @Override
            protected void onFailure(String logMessage, String userMessage, int statusCode) {
                AppUtils.hideLoading();
                // Only userMessage is shown; the log message and status code are not displayed.
                AppUtils.showError(getActivity(), userMessage);
            }
        });
    }
}
