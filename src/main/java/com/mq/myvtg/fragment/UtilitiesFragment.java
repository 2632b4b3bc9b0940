/*
 * Shows a vertical list of utility functions and routes each tapped item to a screen, a dialog or
 * a message. Two adapters share one RecyclerView. functionAdapter holds the full list, and
 * searchAdapter filters a copy of its items. The search watcher swaps between them as the query
 * changes between blank and non-blank. refreshList builds searchAdapter lazily from
 * functionAdapter's items, so it relies on setupList having run first. openFunction maps a label
 * resource id to a fragment, and for most items it first checks that the matching function config
 * exists and is enabled.
 */
package com.mq.myvtg.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mq.myvtg.adapter.FunctionAdapter;
import com.mq.myvtg.adapter.SearchAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.config.AppConfigManager;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.fragment.changeservice.CallChargeFragment;
import com.mq.myvtg.fragment.changeservice.ChangeSimFragment;
import com.mq.myvtg.fragment.changeservice.BuyDataFragment;
import com.mq.myvtg.fragment.changeservice.CardRechargeFragment;
import com.mq.myvtg.fragment.changeservice.DataPackageFragment;
import com.mq.myvtg.fragment.changeservice.FindStoreFragment;
import com.mq.myvtg.fragment.changeservice.GetPasswordFragment;
import com.mq.myvtg.fragment.changeservice.IshareHistoryFragment;
import com.mq.myvtg.fragment.changeservice.LockOutgoingCallFragment;
import com.mq.myvtg.fragment.changeservice.NumberPurchaseFragment;
import com.mq.myvtg.fragment.changeservice.RefillHistoryFragment;
import com.mq.myvtg.fragment.changeservice.RestoreIsdnFragment;
import com.mq.myvtg.model.FunctionConfig;
import com.mq.myvtg.model.ModelAppConfig;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.PackageService;
import com.mq.myvtg.util.PhoneRules;
import com.mq.myvtg.util.ScreenAnimations;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab fragment with no back button; its header button uses the search background drawable.
 */
public class UtilitiesFragment extends BaseFragment {

    /**
     * Kept so onResume can animate it against the list's scrolling.
     */
    private View header;
    private RecyclerView listView;
    /**
     * Owns the full item list; searchAdapter's items are copied from it in refreshList.
     */
    private FunctionAdapter functionAdapter;

    /**
     * Created lazily in refreshList, so it stays null until that has run.
     */
    private SearchAdapter searchAdapter;
    /**
     * Set true by every text change and reset to false in clearSearch.
     */
    private boolean searching = false;
    /**
     * Last query typed, untrimmed, as passed to the filter.
     */
    private String searchText = "";

    @Override
    protected boolean hasBackButton() {
        return false;
    }

    @Override
    protected int getButtonBackground() {
        return R.drawable.bg_btn_state_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the base class already holds a view, it is returned as is, so the list and both
        // adapters are not rebuilt when the view is recreated.
        if (rootView != null) {
            return rootView;
        }

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.frgmt_utilities, container, false);

        header = v.findViewById(R.id.header);

        setupList(v);

        initHeader(v);
        return v;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_tab_02);
    }

    private void setupList(View v) {

        // The adapter reports each click as a label, a string resource id, which openFunction
        // switches on.
        functionAdapter = new FunctionAdapter(getActivity(),
                new FunctionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int label) {
                openFunction(label);
            }
        }, getResources());

        listView = v.findViewById(R.id.list_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
            LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(mLayoutManager);
        // Any touch on the list hides the keyboard; returning false leaves the event unconsumed,
        // so scrolling and item clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
               hideKeyboard();
                return false;
            }
        });
        listView.setAdapter(functionAdapter);
    }

    @Override
    protected TextWatcher createSearchWatcher() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including deletions back to an empty field.
                searching = true;
                searchText = s.toString();

                // The check uses the trimmed text, so a whitespace-only query such as "  " shows
                // the full list, while "sim" switches to the filtered adapter.
                if (searchText.trim().equals("")) {
                    listView.setAdapter(functionAdapter);
                } else {
                    listView.setAdapter(searchAdapter);
                }

                // The filter still runs on a blank query, so searchAdapter is reset for the next
                // search; the null check covers edits made before refreshList has created it.
                if (searchAdapter != null) {
                    searchAdapter.getFilter().filter(searchText);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    @Override
    protected void refreshList() {
        // Built once; later calls reuse the same adapter and only refresh its items.
        if (searchAdapter == null) {
            searchAdapter = new SearchAdapter(new FunctionAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int label) {
                    openFunction(label);
                }
            });
        }

        // Items are copied only while no search is active, so a running filter is not replaced
        // underneath the user. clearSearch below runs in both cases.
        if (!isSearchActive()) {
            searchAdapter.setItems(
                    functionAdapter.getItems()
            );
        }

        clearSearch();
    }

    @Override
    protected void clearSearch() {
        // The local flag is reset before the base class clears its own search state.
        searching = false;
        super.clearSearch();
    }

    @Override
    public void onShow() {
        // The header is refreshed and the function items are reloaded every time the tab becomes
        // visible.
        super.onShow();
        refreshHeader();
        functionAdapter.reload(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list jumps back to the top only when animations are on and it already has rows, so
        // the header animation starts from a known position.
        if (ScreenAnimations.animationsEnabled && listView != null && listView.getChildCount() > 0) {
            listView.scrollToPosition(0);
        }
        ScreenAnimations.animateHeader(listView, header);

        Analytics.trackScreen("Utilities");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resolves a label to a destination. Disabled functions, dialog flows and unknown labels
     * return early, so pushFragment only runs after a case has assigned a non-null fragment.
     */
    private void openFunction(int label) {
        BaseFragment fragment = null;

        switch (label) {
            case R.string.label_util_item_charge_history_card:
                fragment = new RefillHistoryFragment();
                break;

            case R.string.label_util_item_chuyentien: //ishare
                // A missing config entry is treated the same as a disabled one: the user sees the
                // not-supported message and nothing opens. The cases below follow the same pattern
                // with their own config keys.
                FunctionConfig fc_ishare = AppConfigManager.getInstance().getFunctionConfig("i_share");
                if (fc_ishare == null || !fc_ishare.enable) {
                    AppUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                    return;
                }
                fragment = new GetPasswordFragment();
                break;

            case R.string.label_util_item_doidata:
                FunctionConfig fc_changedataplan = AppConfigManager.getInstance().getFunctionConfig("data_plans");
                if (fc_changedataplan == null || !fc_changedataplan.enable) {
                    AppUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                    return;
                }
                fragment = new DataPackageFragment();
                break;

            case R.string.label_util_item_doisim:
                FunctionConfig fc_changesim = AppConfigManager.getInstance().getFunctionConfig("change_sim");
                if (fc_changesim == null || !fc_changesim.enable) {
                    AppUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                    return;
                }
                fragment = new ChangeSimFragment();
                break;

            case R.string.label_util_item_doiso:
                FunctionConfig fc_changenumber = AppConfigManager.getInstance().getFunctionConfig("change_number");
                if (fc_changenumber == null || !fc_changenumber.enable) {
                    AppUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                    return;
                }
                fragment = new NumberPurchaseFragment().setType(PackageService.ServiceType.DoiSo);
                break;

            case R.string.label_util_item_napcuoc:
                FunctionConfig fc_payoffline = AppConfigManager.getInstance().getFunctionConfig("recharge");
                if (fc_payoffline == null || !fc_payoffline.enable) {
                    AppUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                    return;
                }
                // The recharge setting picks between a dialog, opened with a null argument, and
                // the full card recharge screen.
                if (PhoneRules.rechargeViaDialog) {
                    showRechargeDialog(null);
                    return;
                } else {
                    fragment = new CardRechargeFragment();
                }
                break;

            case R.string.label_util_item_ishare_history:
                fragment = new IshareHistoryFragment();
                break;

            case R.string.label_util_item_khoagoidi:
                FunctionConfig fc_lockoutgoing = AppConfigManager.getInstance().getFunctionConfig("lock_sim");
                if (fc_lockoutgoing == null || !fc_lockoutgoing.enable) {
                    AppUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                    return;
                }
                fragment = new LockOutgoingCallFragment();
                break;

            case R.string.label_util_item_khoiphucso:
                FunctionConfig fc_restorenumber = AppConfigManager.getInstance().getFunctionConfig("restore_number");
                if (fc_restorenumber == null || !fc_restorenumber.enable) {
                    AppUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                    return;
                }
                fragment = new RestoreIsdnFragment();
                break;

            case R.string.label_util_item_muadata:
                FunctionConfig fc_buydata = AppConfigManager.getInstance().getFunctionConfig("data_purchase");
                if (fc_buydata == null || !fc_buydata.enable) {
                    AppUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                    return;
                }
                // Buying data requires a session whose account has a non-empty data package name.
                // Otherwise a confirm dialog offers to open the data package screen. Close has no
                // listener and only dismisses.
                if (session == null
                        || session.subAccountInfo == null
                        || session.subAccountInfo.dataPkgName == null
                        || session.subAccountInfo.dataPkgName.isEmpty()) {
                    Analytics.trackScreen("NotifyEmptyDataPurchase");
                    new ConfirmDialog(getActivity())
                            .setMessage(getString(R.string.notify_empty_data_purchase))
                            .setNegativeButton(getString(R.string.label_btn_close), null)
                            .setPositiveButton(getString(R.string.label_btn_confirm_agree), null)
                            .setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm(ConfirmDialog dialog) {
                                    dialog.dismiss();
                                    // Pushed from the dialog callback because this method has
                                    // already returned by the time the user confirms.
                                    pushFragment(new DataPackageFragment());
                                }
                            }).show();
                    return;
                }
                fragment = new BuyDataFragment();
                break;

            case R.string.label_util_item_muaso:
                FunctionConfig fc_buynumber = AppConfigManager.getInstance().getFunctionConfig("number_purchase");
                if (fc_buynumber == null || !fc_buynumber.enable) {
                    AppUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                    return;
                }
                fragment = new NumberPurchaseFragment().setType(PackageService.ServiceType.MuaSo);
                break;

            case R.string.label_util_item_tracuoc:
                FunctionConfig fc_callcharge = AppConfigManager.getInstance().getFunctionConfig("charge_his");
                if (fc_callcharge == null || !fc_callcharge.enable) {
                    AppUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                    return;
                }
                fragment = new CallChargeFragment();
                break;

            // transferAirtime shows its own messages and pushes its own fragment, so the method
            // returns here instead of breaking.
            case R.string.label_util_item_ungtien: //transfer air time
                transferAirtime();
                return ;

            case R.string.label_util_item_timcuahang:
                FunctionConfig fc_findstore = AppConfigManager.getInstance().getFunctionConfig("find_a_store");
                if (fc_findstore == null || !fc_findstore.enable) {
                    AppUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                    return;
                }
                fragment = new FindStoreFragment();
                break;

            // Labels not handled above are ignored silently.
            default:
                return;
        }

        pushFragment(fragment);
    }

    /**
     * Looks through the configured home items for the first enabled entry with functType 1. From
     * that entry it builds a VasFunctionFragment with a localized title and the entry's service
     * code. The screen opens only for prepaid sessions; other sessions get the air-time message.
     * hasService becomes true once an entry is found, whether or not the session is prepaid, so
     * the generic message appears only when airtime is disabled, the config is missing or no entry
     * matches.
     */
    private void transferAirtime() {
        boolean hasService = false;
        FunctionConfig fc_airtime = AppConfigManager.getInstance().getFunctionConfig("airtime");
        if(fc_airtime != null && fc_airtime.enable){
            List<ModelAppConfig.FunctItem> listItem = new ArrayList<>();
            ModelAppConfig config = AppConfigManager.getInstance().getAppConfig();
            if(config != null && config.home != null && config.home.size() > 0){
                for(int i = 0; i < config.home.size(); i++){
                    ModelAppConfig.FunctItem functItem = config.home.get(i);
                    if(functItem != null && functItem.isEnable && functItem.functType == 1){
                        VasFunctionFragment vasFragment  = new VasFunctionFragment();
                        // The device language is mapped to a code through HomeFragment.Language
                        // before the item's title is read in that language.
                        String sPageTitle = functItem.uri.getTitile(HomeFragment.Language.fromCode(DeviceUtils.getCurrentLang(getActivity())).getCode());
                        vasFragment.setPageTitle(sPageTitle);
                        String sServiceCode = functItem.uri.serviceCode;
                        vasFragment.setServiceCode(sServiceCode);
                        if(session.isPrepaid()) {
                            pushFragment(vasFragment);
                        }
                        else {
                            AppUtils.showMessage(getContext(), getString(R.string.noti_not_supported_debit_air_time));
                        }
                        hasService = true;
                        // Only the first matching home item is used.
                        break;
                    }
                }
            }
        }
        if(!hasService) {
            AppUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
        }
    }
}
