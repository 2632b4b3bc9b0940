/*
 * Shows a screen with one button that asks for confirmation, then has the host activity switch to
 * TransferMoneyFragment and shows a success notice. onCreateView stores the inflated view in
 * rootView before setupViews runs, because setupViews finds the button through that field.
 */
package com.mq.myvtg.fragment.changeservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mq.myvtg.base.BaseActivity;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.dialog.NotificationDialog;
import com.mq.myvtg.util.Analytics;
import com.mylumitel.selfcare.app.R;

//Lấy lại mật khẩu
public class GetPasswordFragment extends BaseFragment {

    private View rootView;
    private Button btnGetPassword;

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView must be assigned before setupViews is called, since setupViews reads it to find
        // the button and would throw a NullPointerException if it were still null.
        rootView = inflater.inflate(R.layout.frgmt_chuyen_tien_2, container, false);
        setupViews();
        initHeader(rootView);
        return rootView;
    }

    @Override
    protected String getTitle() {

        return getString(R.string.label_chuyentien_detail);
    }

    private void setupViews(){
        btnGetPassword = (Button) rootView.findViewById(R.id.btn_lay_mk);
        btnGetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both the dialog text and its button labels come from string resources, so they
                // follow the device locale.
                String getpassmessage =getResources().getString(R.string.dlg_get_password);
                final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.setMessage(getpassmessage).
                        setPositiveButton(getResources().getString(R.string.dlg_get_password_y), null).
                        setNegativeButton(getResources().getString(R.string.dlg_get_password_n), null).
                        setListener(new ConfirmDialog.ConfirmDialogListener(){
                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                // Dismisses through the captured confirmDialog rather than the
                                // dialog argument; both refer to the same dialog here.
                                confirmDialog.dismiss();
                                ((BaseActivity)getActivity()).showFragment(new TransferMoneyFragment());
                                // The notice is built after the fragment switch is requested.
                                // Nothing else runs between confirming and showing success.
                                NotificationDialog dlg = new NotificationDialog(getActivity());
                                dlg.setStatus(NotificationDialog.StatusType.Success);
                                dlg.setMessage(getResources().getString(R.string.noti_get_passord_success));

                                dlg.show();
                            }

                        }).show();

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen to Analytics as "Ishare" every time onResume runs, after the base
        // class's onResume().
        Analytics.trackScreen("Ishare");
    }
}
