/*
 * Lets the user pick an amount on a seek bar and type a phone number, checks the number, asks for
 * confirmation and then shows a success notice. setupViews first reads the initial texts of the
 * amount, min and max labels from the layout as plain integers and rewrites them as formatted
 * money. After that, each seek bar change rewrites the amount label as progress times 1000. The
 * confirmation message quotes the amount label's current text, so the dialog shows whatever that
 * label last displayed.
 */
package com.mq.myvtg.fragment.changeservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.dialog.NotificationDialog;
import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

public class TransferMoneyFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    private View rootView;
    private SeekBar seekBarAmount;
    private TextView tvAmount;
    private TextView tvMin;
    private TextView tvMax;
    private EditText edtPhone;
    private Button btnTransfer;

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frgmt_chuyen_tien_detail, container, false);
        setupViews();
        initHeader(rootView);
        return rootView;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_chuyentien_detail);
    }

    private void setupViews(){
        seekBarAmount = (SeekBar) rootView.findViewById(R.id.sb_tien_ung);
        seekBarAmount.setOnSeekBarChangeListener(this);

        tvAmount = (TextView) rootView.findViewById(R.id.tv_so_tien_can_chuyen);
        // The layout's initial text must be a bare integer. Integer.parseInt throws
        // NumberFormatException on anything else, including empty text, and the view would then
        // fail to build. The same holds for the min and max labels below.
        tvAmount.setText(AppUtils.formatMoney(getActivity(), Integer.parseInt(tvAmount.getText().toString())));
        tvMin = (TextView) rootView.findViewById(R.id.tv_min);
        tvMin.setText(AppUtils.formatMoney(getActivity(), Integer.parseInt(tvMin.getText().toString())));
        tvMax = (TextView) rootView.findViewById(R.id.tv_max);
        tvMax.setText(AppUtils.formatMoney(getActivity(), Integer.parseInt(tvMax.getText().toString())));

        edtPhone = (EditText) rootView.findViewById(R.id.edt_number);

        btnTransfer = (Button) rootView.findViewById(R.id.btn_chuyen_tien);
        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String phone = edtPhone.getText().toString();
                // Empty input gets its own message before the length and digit checks run.
                if(phone.equals("")) {
                    Toast.makeText(getActivity(), "Nhập số thuê bao chuyển tiền!", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // A wrong length is sent to the same catch as non-numeric text, so both show
                    // one message. For example, "12345678" has 8 characters and is rejected, while
                    // "0912345678" has 10 and goes on to parsing.
                    if(phone.length() < 9 || phone.length() > 11) throw new NumberFormatException();
                    // 10-11 digit numbers may not fit in an int
                    Long.parseLong(phone);
                } catch(NumberFormatException nfe) {
                    Toast.makeText(getActivity(), "Số thuê bao không hợp lệ!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The amount comes from the label's formatted text rather than from the seek bar,
                // so the dialog shows exactly what the user sees.
                String confirmTransMessage = getResources().getString(R.string.dlg_transfer01) + " " + tvAmount.getText().toString() + " " + getResources().getString(R.string.dlg_transfer02) + " " + phone + "?";
                final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.setMessage(confirmTransMessage).
                        setPositiveButton(getResources().getString(R.string.dlg_transfer_y), null).
                        setNegativeButton(getResources().getString(R.string.dlg_transfer_n), null).
                        setListener(new ConfirmDialog.ConfirmDialogListener(){
                            @Override
                            public void onConfirm(ConfirmDialog dialog) {
                                // The success notice follows directly from confirming. Nothing
                                // else runs in this handler.
                                confirmDialog.dismiss();
                                NotificationDialog dlg = new NotificationDialog(getActivity());
                                dlg.setStatus(NotificationDialog.StatusType.Success);
                                dlg.setMessage(getResources().getString(R.string.noti_transfer_success));
                                dlg.show();
                            }

                        }).show();
            }
        });
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both user drags and programmatic changes, because fromUser is ignored. For
        // example, progress 25 passes 25000 to formatMoney.
        tvAmount.setText(AppUtils.formatMoney(getActivity(), progress * 1000));
    }

    /**
     * Left empty because only progress changes matter, but SeekBar.OnSeekBarChangeListener
     * requires both touch callbacks.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
