/*
 * Drives the data-plan screens from the home tiles against the test gateway, checking what the
 * lists, dialogs and home summary show and what the gateway's subscriber record holds afterwards.
 * openTile logs in, opens a tile and stores the activity in home, which the instance helpers rows,
 * row and s read, so it must run before them. The static helpers find list rows after a forced
 * layout, read labels, press dialog buttons and fetch pager pages. Each test then changes gateway
 * balances, plans or network state to reach the refused and offline paths.
 */
package com.mq.myvtg.fragment.changeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.base.BasePagerFragment;
import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

import gateway.Subscriber;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DataPackageFragmentTest extends AppTestBase {
    /**
     * Subscriber number used by most tests, logged in with password 123456 each time.
     */
    private static final String ANNA = "79000001";
    /**
     * The plans list on the Data plans screen; rows(PLANS) and row(PLANS, i) look it up in home on
     * every call.
     */
    private static final int PLANS = R.id.recycleview_doi_goi;
    private ActivityHome home;

    /** Logs in and taps a home tile: funct_03 is "Buy data", funct_04 "Data plans" in the seeded config. */
    private void openTile(String msisdn, String password, int tile) {
        home = loginToHome(msisdn, password);
        // Clicking before the tile has its listener would do nothing, so the tap waits until the
        // home screen has wired it.
        waitFor(() -> home.findViewById(tile).hasOnClickListeners());
        click(home, tile);
        idleFor(500);
    }

    private int rows(int listId) {
        return rows(home.findViewById(listId));
    }

    private View row(int listId, int i) {
        return row(home.findViewById(listId), i);
    }

    private String s(int id) {
        return home.getString(id);
    }

    public static int rows(RecyclerView list) {
        // Gives zero instead of a NullPointerException while the list or its adapter does not
        // exist yet, so waitFor conditions can be polled from the moment the screen opens.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Row i of the list after a layout pass, once it has that many rows. */
    public static View row(RecyclerView list, int i) {
        // A RecyclerView only creates view holders in a layout pass, so the list is measured and
        // laid out at a fixed 1080 by 4000 pixels; without it findViewHolderForAdapterPosition
        // returns null and reading itemView throws. The 4000 height leaves room for the rows these
        // tests read.
        waitFor(() -> rows(list) > i);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    public static String label(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks a button of the newest dialog and lets the answer arrive. */
    public static void dialogButton(int id) {
        // The assertion fails if the button has no click listener, since performClick returns
        // false then.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
        idleFor(300);
    }

    /** The view of pager page i of the current pager screen after swiping to it. */
    public static View page(FragmentActivity activity, int i) {
        // setCurrentItem with smoothScroll false switches at once, with no animation for the idle
        // to wait out. The page is found under the tag FragmentPagerAdapter gives its pages,
        // "android:switcher:" plus the pager id and position, in the child fragment manager of the
        // current BasePagerFragment.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(i, false);
        idleFor(300);
        return ((BasePagerFragment) currentFragment(activity)).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + i).getView();
    }

    /**
     * Row 1 is the registered weekly plan and shows the subscribed label, while row 0 offers a
     * change. Typing "month" into the header search narrows three rows to one. The last part
     * reopens the tile with the network off and still expects all three rows.
     */
    @Test
    public void plansListMarksRegisteredFiltersAndIsKeptInCache() {
        openTile(ANNA, "123456", R.id.funct_04);
        waitFor(() -> rows(PLANS) == 3);
        View week = row(PLANS, 1);
        assertEquals("Data Weekly 1 GB", label(week, R.id.txt_name));
        assertEquals(s(R.string.label_btn_services_subscribed), label(week, R.id.btn_register));
        assertEquals(s(R.string.label_btn_doigoi), label(row(PLANS, 0), R.id.btn_register));

        click(home, R.id.btn_header_right);
        type(home, R.id.edt_search, "month");
        waitFor(() -> rows(PLANS) == 1);
        assertEquals("Data Monthly 5 GB", label(row(PLANS, 0), R.id.txt_name));

        // Offline, the plans come back from the cache saved for this language.
        home.onBackPressed();
        idleFor(500);
        network(false);
        click(home, R.id.funct_04);
        idleFor(500);
        waitFor(() -> rows(PLANS) == 3);
    }

    /**
     * An empty dataPlans array is seeded before the gateway restarts, so subscriber 79000002
     * opening Buy data gets the empty-purchase notice, and its positive button leads to the plans
     * screen showing its empty page and no rows.
     */
    @Test
    public void postpaidWithoutPlansIsLedToTheEmptyPlansPage() throws Exception {
        restartGateway(seed -> seed.putArray("dataPlans"));
        openTile("79000002", "654321", R.id.funct_03);
        assertEquals(s(R.string.notify_empty_data_purchase), dialogText(R.id.message));
        dialogButton(R.id.btn_positive);
        assertTrue(currentFragment(home) instanceof DataPackageFragment);
        waitFor(() -> home.findViewById(R.id.empty_page_data_plans_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(PLANS));
    }

    /**
     * Registering row 0 is confirmed in a dialog that names the plan; once the gateway accepts,
     * the row's button flips to the subscribed label, the gateway counts D_DAY once and the main
     * balance is 49500. The home summary then shows that balance, the plan name and 1700 of
     * remaining data, each formatted by AppUtils.
     */
    @Test
    public void registerFromTheListChargesAndShowsOnHome() {
        openTile(ANNA, "123456", R.id.funct_04);
        View day = row(PLANS, 0);
        assertTrue(day.findViewById(R.id.btn_register).performClick());
        assertEquals(home.getString(R.string.msg_confirm_change_data_package, "Data Daily 200 MB"), dialogText(R.id.message));
        dialogButton(R.id.btn_positive);
        waitFor(() -> s(R.string.label_btn_services_subscribed).equals(label(row(PLANS, 0), R.id.btn_register)));
        Subscriber anna = gateway.subscriber(ANNA);
        assertEquals(Integer.valueOf(1), anna.dataPlans.get("D_DAY"));
        assertEquals(49500, anna.mainAcc, 0);

        home.onBackPressed();
        waitFor(() -> text(home, R.id.txt_tk_chinh).equals(AppUtils.formatMoney(home, 49500)));
        assertTrue(text(home, R.id.txt_goi_cuoc_data).contains("Data Daily 200 MB"));
        assertEquals(AppUtils.formatData(home, 1700), text(home, R.id.txt_data_con_lai));

        // A balance too low is refused with the gateway's message.
        anna.mainAcc = 100;
        // The balance was lowered straight in the gateway record, so the reopened list is
        // unchanged and the third plan's register button still reaches the confirm dialog.
        click(home, R.id.funct_04);
        idleFor(1000);
        assertTrue(row(PLANS, 2).findViewById(R.id.btn_register).performClick());
        dialogButton(R.id.btn_positive);
        waitFor(() -> "Your balance is not enough".equals(dialogText(R.id.message)));
        assertFalse(anna.dataPlans.containsKey("D_MONTH"));
    }

    /**
     * The network is cut before the first plan is opened, so page 0 of the detail pager shows its
     * error container until tv_try is pressed online. Page 1 is also loaded through its retry
     * button, and its change button stays invisible.
     */
    @Test
    public void detailPagerLoadsEachPlanOnceRetriesAndRegisters() {
        openTile(ANNA, "123456", R.id.funct_04);
        network(false);
        assertTrue(row(PLANS, 0).performClick());
        idleFor(500);
        assertTrue(currentFragment(home) instanceof DataPackageDetailFragment);
        View first = page(home, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.error_container).getVisibility());

        network(true);
        assertTrue(first.findViewById(R.id.tv_try).performClick());
        waitFor(() -> first.findViewById(R.id.tv_chi_tiet_ten_goi) != null);
        assertEquals("Data Daily 200 MB", label(first, R.id.tv_chi_tiet_ten_goi));
        View second = page(home, 1);
        assertTrue(second.findViewById(R.id.tv_try).performClick());
        waitFor(() -> second.findViewById(R.id.btn_doi_goi) != null);
        assertEquals(View.INVISIBLE, second.findViewById(R.id.btn_doi_goi).getVisibility());

        // Loaded pages are not asked for again: offline, swiping back still shows them.
        waitFor(() -> page(home, 2).findViewById(R.id.tv_chi_tiet_ten_goi) != null);
        // page(home, 2) is called inside waitFor, so each poll swipes to it again; only once that
        // page has a name is the network cut and page 0 revisited.
        network(false);
        View back = page(home, 0);
        assertEquals("Data Daily 200 MB", label(back, R.id.tv_chi_tiet_ten_goi));
        network(true);

        // A refused change leaves the button for another try.
        gateway.subscriber(ANNA).mainAcc = 0;
        // With a zero balance the gateway refuses and shows its own message; the change button
        // must still be enabled afterwards.
        assertTrue(back.findViewById(R.id.btn_doi_goi).performClick());
        dialogButton(R.id.btn_positive);
        waitFor(() -> "Your balance is not enough".equals(dialogText(R.id.message)));
        assertTrue(back.findViewById(R.id.btn_doi_goi).isEnabled());
        // From this 50000, the 49500 checked below is a 500 charge for the daily plan.
        gateway.subscriber(ANNA).mainAcc = 50000;

        assertTrue(back.findViewById(R.id.btn_doi_goi).performClick());
        assertEquals(home.getString(R.string.msg_confirm_change_data_package, "Data Daily 200 MB"), dialogText(R.id.message));
        dialogButton(R.id.btn_positive);
        // After confirming, the button is relabelled as processing rather than subscribed.
        waitFor(() -> s(R.string.label_services03_btn_processing).equals(label(back, R.id.btn_doi_goi)));
        assertEquals(Integer.valueOf(1), gateway.subscriber(ANNA).dataPlans.get("D_DAY"));
        assertEquals(49500, gateway.subscriber(ANNA).mainAcc, 0);
    }

    /** Picks volume level i (0 is the empty level) of the first package and buys it. */
    private void buy(int level) {
        // The index counts children of layout_levels, so buy(1) picks the first real volume level;
        // the buy button then sends the purchase.
        View pkg = row(R.id.listDataPackages, 0);
        ViewGroup levels = pkg.findViewById(R.id.layout_levels);
        assertTrue(levels.getChildAt(level).performClick());
        assertTrue(pkg.findViewById(R.id.btn_buy).performClick());
        idleFor(300);
    }

    /**
     * Level 1 is announced by a toast ending in " 100MB" and leaves a 49500 balance and 1600 of
     * data. At a 1000 balance level 3 is refused with the gateway message and the volume stays
     * 1600, which the home summary shows after going back.
     */
    @Test
    public void buyExtraDataChargesAndAddsTheVolume() {
        openTile(ANNA, "123456", R.id.funct_03);
        assertEquals("Data Weekly 1 GB", label(row(R.id.listDataPackages, 0), R.id.txt_name));
        buy(1);
        waitFor(() -> (s(R.string.noti_purchase_success) + " 100MB").equals(ShadowToast.getTextOfLatestToast()));
        Subscriber anna = gateway.subscriber(ANNA);
        assertEquals(49500, anna.mainAcc, 0);
        assertEquals(1600, anna.dataVolume, 0);

        anna.mainAcc = 1000;
        buy(3);
        waitFor(() -> "Your balance is not enough".equals(dialogText(R.id.message)));
        assertEquals(1600, anna.dataVolume, 0);

        home.onBackPressed();
        waitFor(() -> text(home, R.id.txt_data_con_lai).equals(AppUtils.formatData(home, 1600)));
    }

    /**
     * Clicking the name in the first package row opens the current plan's detail with a visible
     * cancel button. The confirm text is the unsubscribe prompt, the plan name and a question
     * mark; after confirming, the gateway drops D_WEEK and the cancel button is disabled.
     */
    @Test
    public void cancelTheCurrentPlanThenNoPackageLeadsToThePlans() {
        openTile(ANNA, "123456", R.id.funct_03);
        assertTrue(row(R.id.listDataPackages, 0).findViewById(R.id.txt_name).performClick());
        idleFor(500);
        waitFor(() -> text(home, R.id.tv_name).equals("Data Weekly 1 GB"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_huy).getVisibility());

        click(home, R.id.btn_huy);
        assertEquals(s(R.string.dlg_message_unsub) + " Data Weekly 1 GB?", dialogText(R.id.message));
        dialogButton(R.id.btn_positive);
        waitFor(() -> !gateway.subscriber(ANNA).dataPlans.containsKey("D_WEEK"));
        assertFalse(home.findViewById(R.id.btn_huy).isEnabled());

        // Back on Buy data, the reload finds no package and offers the plans list.
        home.onBackPressed();
        // The dialog is matched by its message text, and its positive button must land on
        // DataPackageFragment.
        waitFor(() -> s(R.string.msg_no_data_packet_info).equals(dialogText(R.id.message)));
        dialogButton(R.id.btn_positive);
        assertTrue(currentFragment(home) instanceof DataPackageFragment);
    }
}
