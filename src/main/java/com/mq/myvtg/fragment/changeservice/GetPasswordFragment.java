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

    /**
     * Holds the inflated layout; setupViews() reads it, so it must be set before setupViews()
     * runs.
     */
    private View rootView;
    private Button btnGetPassword;

    @Override
    protected boolean showBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters: rootView is assigned first because setupViews() looks up the button
        // through this field.
        rootView = inflater.inflate(R.layout.frgmt_chuyen_tien_2, container, false);
        setupViews();
        setupBaseViews(rootView);
        return rootView;
    }

    @Override
    protected String getTitle() {

        return a(R.string.label_chuyentien_detail);
    }

    private void setupViews(){
        btnGetPassword = (Button) rootView.findViewById(R.id.btn_lay_mk);
        btnGetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String getpassmessage =j().getString(R.string.dlg_get_password);
                final ConfirmDialog confirmDialog = new ConfirmDialog(i());
                confirmDialog.setMessage(getpassmessage).
                        setPositiveButton(j().getString(R.string.dlg_get_password_y), null).
                        setNegativeButton(j().getString(R.string.dlg_get_password_n), null).
                        setListener(new ConfirmDialog.ConfirmDialogListener(){
                            @Override
                            public void onPositiveClick(ConfirmDialog dialog) {
                                // Dismisses the confirmation before switching to
                                // TransferMoneyFragment, then shows the success notice over the
                                // new screen.
                                confirmDialog.dismiss();
                                ((BaseActivity)i()).showFragment(new TransferMoneyFragment());
                                NotificationDialog dlg = new NotificationDialog(i());
                                dlg.setStatus(NotificationDialog.StatusType.Success);
                                dlg.setMessage(j().getString(R.string.noti_get_passord_success));

                                dlg.show();
                            }

                        }).show();

            }
        });

    }

    @Override
    public void q() {
        super.q();

        // Reports this screen to Analytics as "Ishare" every time q() runs, after the base class's
        // q().
        Analytics.trackScreen("Ishare");
    }
}
