/*
 * Tests the Utilities tab, which lists fourteen functions built from the app config. Each function
 * opens its screen, shows the recharge chooser or says it is not supported. Search narrows the
 * list, and buying data without a plan leads to the plan list. open waits for AppConfigManager to
 * hold a config before it switches tabs.
 */
package com.mq.myvtg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.config.AppConfigManager;
import com.mq.myvtg.dialog.RechargeDialog;
import com.mylumitel.selfcare.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UtilitiesFragmentTest extends AppTestBase {
    private ActivityHome home;

    private RecyclerView open(String msisdn, String password) {
        home = loginToHome(msisdn, password);
        // The utilities list is built from the app config, so the tab opens only after the config
        // has arrived.
        waitFor(() -> AppConfigManager.getInstance().getAppConfig() != null);
        click(home, R.id.tab_utilities);
        return home.findViewById(R.id.list_view);
    }

    /**
     * Lays the list out by hand, because without a layout pass no holder is bound and the lookup
     * returns null.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private String tapRow(RecyclerView list, int i) {
        // Clears Robolectric's record of dialogs first, so the text returned comes only from a
        // dialog shown by this tap.
        ShadowDialog.reset();
        row(list, i).performClick();
        idleFor(300);
        return dialogText(R.id.message);
    }

    private String rowText(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.txt_name)).getText().toString();
    }

    @Test
    public void eachFunctionOpensItsScreenOrSaysItIsNotSupported() throws Exception {
        // The gateway's config turns the money transfer off.
        restartGateway(seed -> ((ObjectNode) seed.get("appConfig").get("functions").get(0)).put("enable", false));
        RecyclerView list = open("79000001", "123456");
        // Each entry gives the simple name of the screen, without "Fragment", that row i opens.
        // null means the recharge chooser appears, and "" means the not-supported message.
        String[] screens = {"CallCharge", "RefillHistory", null, "BuyData", "DataPackage", "", "IshareHistory",
                "VasFunction", "NumberPurchase", "NumberPurchase", "RestoreIsdn", "ChangeSim", "LockOutgoingCall", "FindStore"};
        assertEquals(screens.length, list.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            String message = tapRow(list, i);
            if ("".equals(screens[i])) {
                assertEquals(home.getString(R.string.noti_not_supported), message);
            } else if (screens[i] == null) {
                assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeDialog);
                // The chooser is dismissed so the next row's tap starts with no dialog open.
                ShadowDialog.getLatestDialog().dismiss();
            } else {
                assertEquals(screens[i] + "Fragment", currentFragment(home).getClass().getSimpleName());
                home.onBackPressed();
                idleFor(300);
            }
        }
    }

    @Test
    public void searchFiltersTheListAndBuyingDataWithoutAPlanAsksToPickOne() {
        RecyclerView list = open("79000002", "654321");
        // For the postpaid subscriber, row 7 answers with the debit-air-time refusal instead of a
        // screen.
        assertEquals(home.getString(R.string.noti_not_supported_debit_air_time), tapRow(list, 7));

        click(home, R.id.btn_header_right);
        // "interineti" matches exactly two rows: buy data first, then change data plan.
        type(home, R.id.edt_search, "interineti");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(home.getString(R.string.label_util_item_muadata), rowText(list, 0));
        assertEquals(home.getString(R.string.label_util_item_doidata), rowText(list, 1));

        // With no data plan, buy data asks the user to pick one, and the positive button opens the
        // plan list.
        assertEquals(home.getString(R.string.notify_empty_data_purchase), tapRow(list, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        idleFor(300);
        assertEquals("DataPackageFragment", currentFragment(home).getClass().getSimpleName());
    }
}
