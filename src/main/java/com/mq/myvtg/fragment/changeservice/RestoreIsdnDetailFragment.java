/*
 * Shows what restoring a number costs against the user's main balance, and offers either paying or
 * recharging. onCreateView reads the balance from the session, then initViews takes the total, fee
 * and price from the numbers already written in the layout's text views. It rewrites them as money
 * and compares the balance with the total. That comparison sets canRecharge, and onClick uses it
 * to choose between a confirmation dialog followed by a success notice, or pushing the card
 * recharge screen.
 */
package com.mq.myvtg.fragment.changeservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.dialog.NotificationDialog;
import com.mq.myvtg.dialog.RestoreNumberDialog;
import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

/**
 * Serves as the click listener for both its buttons, dispatching on the view id.
 */
public class RestoreIsdnDetailFragment extends BaseFragment implements View.OnClickListener {
    private int balance = 0;
    private TextView currentNumber, restoredNumber, totalDeal, serviceFee, numPrice, balanceText, needMoreText;
    private RelativeLayout dealLayout, shortageLayout;
    private Button closeButton, rechargeButton;
    private View root;
    /**
     * True when the balance covers the total; it chooses the action of the recharge button.
     */
    private boolean canRecharge = false;

    // provides the default value for balance
    private int getMainBalance() {
        // The main balance the home screen last read; none counts as zero.
        return session.subAccountInfo == null ? 0 : session.subAccountInfo.mainAcc.intValue();
    }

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
        root = inflater.inflate(R.layout.frgmt_khoi_phuc_so_detail, container, false);
        // Must be read before initViews, which compares it with the total.
        balance = getMainBalance();
        initViews();
        initHeader(root);
        return root;
    }

    private void initViews() {
        currentNumber = (TextView) root.findViewById(R.id.tv_current_number);
        restoredNumber = (TextView) root.findViewById(R.id.tv_restored_number);
        totalDeal = (TextView) root.findViewById(R.id.tv_total_deal);
        // Parsed before the text is replaced with formatted money, which might not parse again.
        // The layout text must be a plain integer, or this throws NumberFormatException.
        int total = Integer.valueOf(totalDeal.getText().toString());
        totalDeal.setText(AppUtils.formatMoney(getActivity(),
                Integer.parseInt(totalDeal.getText().toString())));
        serviceFee = (TextView) root.findViewById(R.id.tv_service_fee);
        serviceFee.setText(AppUtils.formatMoney(getActivity(),
                Integer.parseInt(serviceFee.getText().toString())));
        numPrice = (TextView) root.findViewById(R.id.tv_num_price);
        numPrice.setText(AppUtils.formatMoney(getActivity(),
                Integer.parseInt(numPrice.getText().toString())));
        balanceText = (TextView) root.findViewById(R.id.tv_balance);
        balanceText.setText(AppUtils.formatMoney(getActivity(), balance));
        needMoreText = (TextView) root.findViewById(R.id.tv_need_more);

        dealLayout = (RelativeLayout) root.findViewById(R.id.rl_tkg);
        shortageLayout = (RelativeLayout) root.findViewById(R.id.rl_con_thieu);

        closeButton = (Button) root.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        rechargeButton = (Button) root.findViewById(R.id.btn_recharge);
        rechargeButton.setOnClickListener(this);

        // With balance 5000 and total 3000, the deal and shortage rows are hidden and the button
        // reads pay. With balance 2000, the shortage of 1000 is shown instead.
        if (balance >= total) {
            dealLayout.setVisibility(View.GONE);
            shortageLayout.setVisibility(View.GONE);
            rechargeButton.setText(getContext().getResources().getText(R.string.label_pay).toString());
            canRecharge = true;
        } else {
            int more = total - balance;
            needMoreText.setText(AppUtils.formatMoney(getActivity(), more));
            canRecharge = false;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_recharge:
                if (canRecharge) {

                    final String currentNumStr = currentNumber.getText().toString();
                    final String restoredNumberStr = restoredNumber.getText().toString();

                    final RestoreNumberDialog restoreDialog = new RestoreNumberDialog(getActivity());
                    restoreDialog.setCurrentNumber(currentNumStr);
                    restoreDialog.setRestoredNumber(restoredNumberStr);
                    restoreDialog.setPositiveButton("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The confirm dialog is closed before the success notice opens.
                            restoreDialog.dismiss();
                            final NotificationDialog dialog = new NotificationDialog(getActivity());
                            dialog.setStatus(NotificationDialog.StatusType.Success);
                            dialog.setMessage("Thực hiện khôi phục số thành công");
                            dialog.show();
                        }
                    });
                    restoreDialog.setNegativeButton("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancel just closes the dialog, with no other effect.
                            restoreDialog.cancel();
                        }
                    });
                    restoreDialog.show();
                } else {
                    // A balance below the total sends the user to card recharge instead.
                    pushFragment(new CardRechargeFragment());
                }
                break;

            case R.id.btn_close:
                goBack();
                break;

            default:
                break;
        }

    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_util_item_khoiphucso);
    }
}
