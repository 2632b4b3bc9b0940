/*
 * Lists the subscriber's data packages and lets the user buy extra data volume. Each resume calls
 * loadData, which fetches wsGetDataAccountDetail for the session's sub type. handleResponse then
 * either hands the packages to DataPackageAdapter or, when there are none, shows a dialog that
 * leads to DataPackageFragment or back. Adapter callbacks open a package's detail screen or call
 * wsDoBuyData, and a successful buy shows a toast, navigates and reloads. The static
 * populateVolumeLevels builds a stepped volume selector into a LinearLayout, and every selector it
 * builds shares one static selectedIndex.
 */
package com.mq.myvtg.fragment.changeservice;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mq.myvtg.adapter.DataPackageAdapter;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.base.BaseFragment.ApiCallback;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.navigation.ActivityNavigator;
import com.mq.myvtg.model.ModelDataAccountDetail;
import com.mq.myvtg.model.ModelDataVolumeLevel;
import com.mq.myvtg.model.ModelMainPackage;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.NavigationState;
import com.mq.myvtg.util.PackageService;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;
import java.util.List;

public class BuyDataFragment extends BaseRefreshFragment {
    /**
     * Last non-null account detail received; replaced on each load that returns one.
     */
    private ModelDataAccountDetail accountDetail = null;
    private RecyclerView dataList;
    private DataPackageAdapter adapter;
    /**
     * True until the first loadData call, which keeps the base class's loading indicator; later
     * calls switch to the swipe-refresh spinner.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment keeps its view across back-stack returns, so the list and adapter are built
        // only once.
        if (rootView != null) return rootView;
        View view = inflater.inflate(R.layout.frgmt_muathem_detail, container, false);
        initHeader(view);
        initSwipeRefresh(view);
        dataList = (RecyclerView) view.findViewById(R.id.listDataPackages);
        dataList.setLayoutManager(new LinearLayoutManager(view.getContext(),
                LinearLayoutManager.VERTICAL, false));

        DataPackageAdapter.OnPackageActionListener listener = new DataPackageAdapter.OnPackageActionListener() {
            @Override
            public void onPackageClick(ModelMainPackage mainPackage) {
                openPackageDetail(mainPackage);
            }

            @Override
            public void onBuyVolume(ModelDataVolumeLevel level, ModelMainPackage mainPackage) {
                purchaseData(level, mainPackage);
            }
        };
        adapter = new DataPackageAdapter(listener);

        adapter.setSession(session);
        dataList.setAdapter(adapter);
        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_muathem_title);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean handleResponse(boolean success, Object response, String key) {
        // The cast assumes the API returned a ModelDataAccountDetail or null.
        ModelDataAccountDetail detail = (ModelDataAccountDetail) response;
        // This null check runs before super.handleResponse, so a null response shows the
        // no-package dialog even when the base class then reports the response as handled and
        // returns true.
        if (detail == null) {
            showNoPackageDialog();
        }
        if (super.handleResponse(success, response, key)) return true;
        // Clears the flag set by a non-first loadData.
        if (refreshing) {
            refreshing = false;
        }

        if (detail != null) {
            accountDetail = detail;
            // A null or empty package list shows the same dialog as a null response, and the
            // adapter keeps whatever it showed before.
            if (accountDetail.dataPackages == null || accountDetail.dataPackages.size() == 0) {
                showNoPackageDialog();
            } else {
                adapter.setPackages(accountDetail.dataPackages);
            }
        }
        return false;
    }

    /**
     * Bắt đầu việc load dữ liệu
     */
    @Override
    protected void loadData() {
        super.loadData();

        // Example: the first onResume keeps the base loading view; a later resume, or the reload
        // after a purchase, hides it, sets refreshing and shows the swipe spinner, and
        // handleResponse resets that flag.
        if (firstLoad) {
            firstLoad = false;
        } else {
            hideLoading();
            refreshing = true;
            swipeRefresh.setRefreshing(true);
        }

        HashMap<String, Object> params = new HashMap<>();
        // The request carries only the session's sub type.
        params.put("subType", session.getSubType());
        callApi("wsGetDataAccountDetail", params,
                ModelDataAccountDetail.class, new ApiCallback(){
            @Override
            public void onResponse(boolean success, Object response) {
                // A null key is passed; handleResponse does not read it and only forwards it to
                // the base class.
                handleResponse(success, response, null);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops any swipe spinner and clears the flag; onResume starts a fresh loadData anyway.
        stopRefreshing();
        refreshing = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("BuyData");

        // Runs on every resume, so the list is fetched again each time the screen becomes visible.
        loadData();
    }

    private void purchaseData(final ModelDataVolumeLevel level, ModelMainPackage mainPackage) {
        // A null level is ignored; mainPackage is dereferenced without a check.
        if (level == null) return;
        // Sent as a Register action with the package code and the chosen level's price and volume;
        // the zero level from addZeroLevel would send price 0 and volume 0.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("actionType", PackageService.RegistrationAction.Register);
        params.put("packageCode", mainPackage.code);
        params.put("price", level.price);
        params.put("volume", level.volume);
        // The overlay stays up until onPurchaseResult hides it, on success or failure.
        AppUtils.showLoading(getActivity());

        callApi("wsDoBuyData", params, null, new ApiCallback() {
            @Override
            public void onResponse(boolean success, Object response) {
                // Passes no message: callApi has already shown a refusal's own message.
                onPurchaseResult(success, null, level);
            }
        });
    }

    /**
     * A package without a code is ignored, since the detail screen is keyed only by that code.
     */
    private void openPackageDetail(ModelMainPackage mainPackage) {
        if (mainPackage == null || mainPackage.code == null) return;
        pushFragment(new SubscribedPackageDetailFragment().setPackageCode(mainPackage.code));
    }

    /**
     * Clears the container, then inflates one cell per level in list order with its volume and
     * price, and wires each cell to redraw the stepped highlight and report the tapped level. The
     * levels list must hold at least one entry, since its first element is read before the loop,
     * and it is changed in place. Cell j in the container must match levels index j, which holds
     * because the container is emptied first.
     */
    public static void populateVolumeLevels(final Context context, final List<ModelDataVolumeLevel> levels,
            final LinearLayout container, final OnVolumeSelectedListener listener) {
        if (container != null) {
            container.removeAllViews();
        }
        // A leading zero level is inserted only when the first volume isn't already zero, so
        // calling again with the same list adds no second one. Example: volumes [500, 1000] become
        // [0, 500, 1000], giving three cells.
        if (levels.get(0).volume != 0) {
            addZeroLevel(levels);
        }

        for (int i = 0; i < levels.size(); i ++) {
            ModelDataVolumeLevel level = levels.get(i);
            View v = LayoutInflater.from(context).inflate(R.layout.cell_mua_them_data_level, container, false);
            TextView tvVolume = (TextView) v.findViewById(R.id.txt_volume);
            TextView tvPrice = (TextView) v.findViewById(R.id.txt_price);
            tvVolume.setText(AppUtils.formatMoney(context, level.volume));
            tvPrice.setText(AppUtils.formatMoney(context, level.price));
            // The first cell starts selected. The left line of the first cell and the right line
            // of the last are hidden, so lines appear only between cells.
            if (i == 0) {
                v.setSelected(true);
                v.findViewById(R.id.line_left).setVisibility(View.GONE);
            }
            if (i == levels.size() - 1) {
                v.findViewById(R.id.line_right).setVisibility(View.GONE);
            }

            // The tag carries the cell's index, read back in the click handler.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(true);
                    // selectedIndex is static, so the last tap in any selector built here
                    // overwrites it.
                    selectedIndex = (Integer) v.getTag();
                    int colorN = ContextCompat.getColor(context, R.color.tab_text_color_n);
                    int colorS = ContextCompat.getColor(context, R.color.orange);

                    // Highlight every level up to the selected one
                    for (int j = 0; j < levels.size(); j ++) {
                        View cell = container.getChildAt(j);
                        View lineLeft = cell.findViewById(R.id.line_left);
                        View lineRight = cell.findViewById(R.id.line_right);

                        // Cells before the tapped one are selected with both lines orange; cells
                        // after it are unselected and grey; the tapped cell gets an orange left
                        // line and a grey right line. Example: three cells, tap index 1: cell 0
                        // fully orange, cell 1 orange then grey, cell 2 grey and unselected.
                        if (j < selectedIndex) {
                            lineLeft.setBackgroundColor(colorS);
                            lineRight.setBackgroundColor(colorS);
                            cell.setSelected(true);
                        } else if (j > selectedIndex) {
                            lineLeft.setBackgroundColor(colorN);
                            lineRight.setBackgroundColor(colorN);
                            cell.setSelected(false);
                        } else {
                            lineLeft.setBackgroundColor(colorS);
                            lineRight.setBackgroundColor(colorN);
                        }
                    }

                    // Tapping the first cell hands the listener the inserted zero level.
                    listener.onVolumeSelected(levels.get(selectedIndex));
                }
            });
            container.addView(v);
        }
    }

    /**
     * Inserts at index 0, so every existing level shifts up by one and the caller's list grows.
     */
    private static void addZeroLevel(List<ModelDataVolumeLevel> levels) {
        ModelDataVolumeLevel level0 = new ModelDataVolumeLevel();
        level0.volume = 0;
        level0.price = 0;
        levels.add(0, level0);
    }

    /**
     * Hides the overlay shown by purchaseData. A failure with a null message returns without
     * showing anything more.
     */
    private void onPurchaseResult(boolean success, String message, ModelDataVolumeLevel level) {
        AppUtils.hideLoading();
        if (!success) {
            if (message != null) {
                AppUtils.showError(getActivity(), message);
            }
            return;
        } else {
            // Example: a level with volume 500 gives the success text followed by " 500MB".
            AppUtils.showToast(getActivity(), getResources().getString(R.string.noti_purchase_success)
                    + " " + level.volume + "MB");
            ActivityNavigator.navigate("ACTIVITY_HOME", 6, 0);
            // firstLoad is already false here, so this reload takes the swipe-refresh path.
            loadData();
        }
    }

    private void showNoPackageDialog() {
        // Any exception while building or showing the dialog, or inside its button handlers, is
        // swallowed, so the dialog may simply not appear.
        try {
            String message = getString(R.string.msg_no_data_packet_info);
            new ConfirmDialog(getActivity())
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.label_btn_close), null)
                    .setPositiveButton(getString(R.string.label_ok), null)
                    .setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm(ConfirmDialog dialog) {
                            try {
                                if (dialog != null){
                                    dialog.dismiss();
                                }
                                // OK dismisses the dialog, pops one back-stack entry when more
                                // than one exists, then opens DataPackageFragment; Close and
                                // cancel both leave through goBack.
                                popBackStackIfNeeded();
                                pushFragment(new DataPackageFragment());
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onNegativeClick(ConfirmDialog dialog) {
                            super.onNegativeClick(dialog);
                            try {
                                goBack();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onCancel(ConfirmDialog dialog) {
                            super.onCancel(dialog);
                            try {
                                goBack();
                            } catch (Exception e){
                            }
                        }
                    })
                    .show();
        } catch (Exception e){
        }
    }
    private void popBackStackIfNeeded() {
        // The popping flag is raised only for the duration of the pop; popBackStackImmediate runs
        // synchronously, so code reacting during the pop sees it set. The last back-stack entry is
        // never popped.
        NavigationState.popping=true;
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStackImmediate();
        }
        NavigationState.popping=false;
    }

    public interface OnVolumeSelectedListener {
        void onVolumeSelected(ModelDataVolumeLevel level);
    }

    /**
     * Index of the last tapped cell across all selectors, -1 until the first tap; written only by
     * the click handlers in populateVolumeLevels.
     */
    private static int selectedIndex = -1;
}
