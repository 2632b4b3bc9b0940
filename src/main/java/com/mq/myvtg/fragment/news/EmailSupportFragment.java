/*
 * Email-to-support form with sender, subject and content fields. submit checks the sender and
 * content, fills in a default subject, and passes the values to sendEmail. That method posts them
 * to the wsDoSendEmail service through the session with a loading overlay. A failed send may be
 * repeated through shouldRetry up to three times, and showResult hides the overlay and reports the
 * outcome.
 */
package com.mq.myvtg.fragment.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mq.myvtg.api.ServiceCallbackAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.InputUtils;
import com.mq.myvtg.util.Logger;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;

public class EmailSupportFragment extends BaseFragment {
    private EditText edtSubject, edtFrom, edtContent;

    /**
     * Counts re-sends of the current message; because it is a field, every nested callback shares
     * it. It is reset to 0 on success, on final failure and when offline.
     */
    private int retryCount = 0;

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

        int[] ids = new int[]{
                R.id.btn_close,
                R.id.btn_send
        };

        for (int id : ids) {
            rootView.findViewById(id).setOnClickListener(clickListener);
        }
        edtSubject = (EditText) rootView.findViewById(R.id.input_email_subject);
        String subject = getString(R.string.hint_cskh_email_subject);
        // The fixed "1.1.3" is formatted into the hint string, and submit sends that hint as the
        // subject when the field is left empty.
        edtSubject.setHint(String.format(subject, "1.1.3"));
        edtFrom = (EditText) rootView.findViewById(R.id.input_email_from);
        edtContent = (EditText) rootView.findViewById(R.id.input_email_content);

        // Returns false so the touch is not consumed after the keyboard is hidden.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        return inflateView(R.layout.frgmt_cskh_email, inflater, container);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_cskh_email_us);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden before any button action, including closing.
            hideKeyboard();
            switch (v.getId()) {
                case R.id.btn_close:
                    goBack();
                    break;

                case R.id.btn_send:
                    submit();
                    break;

                default:
                    break;
            }
        }
    };

    public void sendEmail(final String fromAddr, final String subject, final String content) {
        if (!isNetworkAvailable()) {
            // Offline sends never show the loading overlay; showResult only reports the error.
            showResult(false, noNetworkMessage);
            retryCount = 0;
            return;
        }

        // Every send, retries included, calls showLoading again; showResult is where it is hidden.
        AppUtils.showLoading(getContext());

        // Params for the web service call
        final HashMap<String, Object> params = new HashMap<>();
        params.put("fromAddr", fromAddr);
        params.put("subject", subject);
        params.put("content", content);

        session.sendRequest(getContext(), "wsDoSendEmail", params, new ServiceCallbackAdapter() {
            @Override
            protected void onSuccess(Object data) {
                retryCount = 0;
                showResult(true, null);
            }

            @Override
            protected void onFailure(String logMessage, String message, int statusCode) {
                Logger.debug(tag, "WS_DO_SEND_EMAIL failed. " + logMessage);
                // The retries are used up: the next message gets its own.
                retryCount = 0;

                // A 401 goes to onUnauthorized, and no error message is shown.
                if (statusCode == 401) {
                    onUnauthorized();
                } else {
                    showResult(false, message);
                }
            }

            @Override
            public boolean shouldRetry() {
                // Re-sends with the same arguments while the count is below 3: 0→1, 1→2, 2→3 give
                // three re-sends after the first attempt, and the fourth call returns false.
                if (retryCount >= 3) {
                    return false;
                }

                retryCount++;
                sendEmail(fromAddr, subject, content);
                return true;
            }
        });

    }

    public void submit() {
        // Reset errors
        clearErrors();

        // Check the sender address and the content
        if (InputUtils.isEmptyAndFocus(edtFrom)) {
            AppUtils.showError(getContext(), getString(R.string.msg_enter_email));
            edtFrom.requestFocus();
            return;
        } else if (!InputUtils.isValidEmail(edtFrom.getText().toString().trim())) {
            AppUtils.showError(getContext(), getString(R.string.msg_wrong_email));
            edtFrom.requestFocus();
            return;
        } else if (InputUtils.isEmptyAndFocus(edtContent)) {
            AppUtils.showError(getContext(), getString(R.string.msg_enter_email_content));
            edtContent.requestFocus();
            return;
        }

        final String fromAddr, subject;
        fromAddr = edtFrom.getText().toString().trim();
        subject = edtSubject.getText().toString();
        // The sender is trimmed, but subject and content are sent as typed; an empty subject is
        // replaced by the hint text.
        sendEmail(fromAddr,
                (subject.equals("")) ? edtSubject.getHint().toString() : subject,
                edtContent.getText().toString());
    }

    public void showResult(boolean isSuccess, String message) {
        AppUtils.hideLoading();
        // On success only the content is emptied, so sender and subject stay filled for another
        // message.
        if (isSuccess) {
            AppUtils.showSuccess(getContext(), message);
            edtContent.setText("");
        } else if (message != null) {
            AppUtils.showError(getContext(), message);
        }
    }

}
