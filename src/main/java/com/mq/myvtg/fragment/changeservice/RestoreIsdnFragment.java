/*
 * Entry screen for restoring a number. updateStatusViews sets the notice and the restore button
 * from status, and only when status is neither 1 nor 2 does it wire the button to open
 * RestoreIsdnDetailFragment.
 */
package com.mq.myvtg.fragment.changeservice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mq.myvtg.base.BaseActivity;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.util.Analytics;
import com.mylumitel.selfcare.app.R;

public class RestoreIsdnFragment extends BaseFragment {
    /**
     * The field starts at 3 and is not changed here, so the enabled branch is the one that runs.
     */
    private int status = 3;
    private TextView introText;
    private TextView numberText;
    private TextView notiText;
    private Button restoreButton;
    private View root;

    private void updateStatusViews() {
        introText = (TextView) root.findViewById(R.id.tv_intro);
        numberText = (TextView) root.findViewById(R.id.tv_number);
        notiText = (TextView) root.findViewById(R.id.tv_noti);
        restoreButton = (Button) root.findViewById(R.id.btn_restore);

        // Statuses 2 and 1 show different notices and both disable the button; any other value
        // enables it.
        if (status == 2) {
            notiText.setText(R.string.label_noti);
            restoreButton.setEnabled(false);
            restoreButton.setClickable(false);
        } else if (status == 1) {
            notiText.setText(R.string.label_not_founded);
            restoreButton.setEnabled(false);
            restoreButton.setClickable(false);
        } else {
            // The click handler casts the host activity to BaseActivity, so this screen must be
            // hosted by one.
            notiText.setVisibility(View.GONE);
            restoreButton.setBackgroundResource(R.drawable.bg_btn_state_acc_info);
            restoreButton.setTextColor(getResources().getColor(R.color.orange));
            restoreButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    ((BaseActivity)getActivity()).showFragment(new RestoreIsdnDetailFragment());
                }
            });
        }
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.frgmt_khoi_phuc_so, container, false);
        // Must run after inflation, since it looks up its views in root.
        updateStatusViews();
        initHeader(root);
        return root;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_util_item_khoiphucso);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the screen on every start, including returns from other screens.
        Analytics.trackScreen("RestoreIsdn");
    }
}
