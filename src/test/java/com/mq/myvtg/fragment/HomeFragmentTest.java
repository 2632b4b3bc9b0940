/*
 * Tests HomeFragment against the test gateway. They cover prepaid and postpaid balances,
 * pull-to-refresh, and the copy of the subscriber kept for offline use. They also check the nine
 * configured tiles and their screens or refusal messages, the missing-config error, the
 * auto-advancing news banner, and the recharge chooser. Most tests call open to log in and wait
 * until the tiles are drawn. The tile, tap, back and screen helpers all work on the current home
 * field.
 */
package com.mq.myvtg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.api.AppConfig;
import com.mq.myvtg.model.ModelSubAccountInfo;
import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

import gateway.Subscriber;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeFragmentTest extends AppTestBase {
    /**
     * Set by open, and reassigned by the offline part of the first test; every helper acts on
     * whichever activity it holds at the time.
     */
    private ActivityHome home;

    private void open(String msisdn, String password) {
        home = loginToHome(msisdn, password);
        // The first tile's icon becomes visible only after the config has loaded, so later tile
        // lookups find populated views.
        waitFor(() -> home.findViewById(R.id.funct_01_icon).getVisibility() == View.VISIBLE);
    }

    /** Home tile n (1-9), or its title with suffix "_label". */
    private int tile(int n, String suffix) {
        // Builds the id name from a single digit, e.g. n=3 with suffix "_label" gives
        // funct_03_label. Because of the fixed "0", only 1 to 9 work here, and getIdentifier
        // returns 0 when no such id exists.
        return home.getResources().getIdentifier("funct_0" + n + suffix, "id", home.getPackageName());
    }

    private void tap(int id) {
        click(home, id);
        // The 300 ms idle lets the fragment transaction or dialog started by the click finish
        // before the caller asserts.
        idleFor(300);
    }

    private void back() {
        home.onBackPressed();
        idleFor(300);
    }

    private String screen() {
        // Screens are compared by simple class name, so these tests need no import for each
        // fragment class.
        return currentFragment(home).getClass().getSimpleName();
    }

    private String str(int id) {
        return home.getString(id);
    }

    @Test
    public void homeShowsTheSubscriberReloadsOnPullAndKeepsACopyForOffline() throws Exception {
        open("79000001", "123456");
        Subscriber sub = gateway.subscriber("79000001");
        assertEquals("Data Weekly 1 GB", text(home, R.id.txt_goi_cuoc_data));
        assertEquals(str(R.string.label_tra_truoc_tk_chinh), text(home, R.id.label_tk_chinh));
        assertEquals(str(R.string.label_tra_truoc_tk_km), text(home, R.id.label_tk_km));

        // Edits the gateway's record in place; the app sees the new values only after the next
        // fetch, which the pull triggers.
        sub.name = "Anna Marsh-Cole";
        sub.mainAcc = 1234;
        sub.dataVolume = 99;
        pullToRefresh(home);
        // Waits on the main balance, since the refresh answers asynchronously.
        waitFor(() -> text(home, R.id.txt_tk_chinh).equals(AppUtils.formatMoney(home, 1234)));
        assertEquals("Anna Marsh-Cole", text(home, R.id.tv_user_name));
        assertEquals(AppUtils.formatData(home, 99), text(home, R.id.txt_data_con_lai));

        // A kept copy without a data volume shows none left.
        ModelSubAccountInfo kept = ModelSubAccountInfo.loadFromCache(home);
        kept.dataVolume = null;
        kept.saveToCache(home);
        // An unreachable gateway forces the new activity to fill Home from the kept copy.
        AppConfig.getInstance().gatewayUrl = "http://127.0.0.1:1";
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        idleFor(1000);
        assertEquals("Anna Marsh-Cole", text(home, R.id.tv_user_name));
        assertEquals(AppUtils.formatMoney(home, 1234), text(home, R.id.txt_tk_chinh));
        // A missing data volume is shown the same way as formatData(0).
        assertEquals(AppUtils.formatData(home, 0), text(home, R.id.txt_data_con_lai));
    }

    @Test
    public void postpaidHomeShowsChargesAndDebtAndADataPlanBoughtElsewhereOnReturn() {
        open("79000002", "654321");
        Subscriber sub = gateway.subscriber("79000002");
        // For postpaid, the two balance fields show prePost and debPost under postpaid labels,
        // instead of the prepaid main and promo accounts.
        assertEquals(str(R.string.label_tra_sau_tk_chinh), text(home, R.id.label_tk_chinh));
        assertEquals(str(R.string.label_tra_sau_tk_km), text(home, R.id.label_tk_km));
        assertEquals(AppUtils.formatMoney(home, sub.prePost), text(home, R.id.txt_tk_chinh));
        assertEquals(AppUtils.formatMoney(home, sub.debPost), text(home, R.id.txt_tk_km));
        assertEquals("Business Post", text(home, R.id.txt_goi_cuoc_goi_chinh_alone));

        // Tile 7 is refused for this postpaid subscriber, and the gateway's own message is shown.
        tap(R.id.funct_07);
        assertEquals("Inguzanyo ni iy'abakoresha amakarata gusa", dialogText(R.id.message));
        // With no data plan, tile 3 asks the user to buy one; the positive button leads to
        // DataPackageFragment.
        tap(R.id.funct_03);
        assertEquals(str(R.string.notify_empty_data_purchase), dialogText(R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        idleFor(300);
        assertEquals("DataPackageFragment", screen());
        RecyclerView plans = home.findViewById(R.id.recycleview_doi_goi);
        // Waits for both the items and a bound holder at position 0, because the register button
        // lives inside that holder.
        waitFor(() -> plans.getAdapter().getItemCount() > 0 && plans.findViewHolderForAdapterPosition(0) != null);
        plans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_register).performClick();
        // Confirms the purchase; the test then waits until the gateway has recorded the D_DAY plan
        // for this subscriber.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        waitFor(() -> sub.dataPlans.containsKey("D_DAY"));
        idleFor(300);
        back();
        // Returning to Home reloads it, so the new plan name and a debt field of 12500 must appear
        // without a manual refresh.
        waitFor(() -> text(home, R.id.txt_goi_cuoc_data).equals("Data Daily 200 MB"));
        assertEquals(AppUtils.formatMoney(home, 12500), text(home, R.id.txt_tk_km));
    }

    @Test
    public void tilesShowTheConfiguredFunctionsAndOpenTheirScreens() throws Exception {
        open("79000001", "123456");
        ArrayNode config = (ArrayNode) seed().get("appConfig").get("home");
        for (int i = 0; i < 9; i++) {
            // Every tile label comes from the config's localTitle, except the fourth tile (index
            // 3), which uses the app's own label_mobile_internet string.
            String title = i == 3 ? str(R.string.label_mobile_internet) : config.get(i).get("localTitle").asText();
            assertEquals(title, text(home, tile(i + 1, "_label")));
        }
        // With the full seed, tile 11 stays hidden; the blocked-tiles test shows it once the gifts
        // and the ninth tile are removed.
        assertEquals(View.GONE, home.findViewById(R.id.funct_11).getVisibility());
        // Entry i is the screen tile i+1 opens. null marks tile 2, which opens a dialog instead of
        // a screen, so the loop skips both the check and the back press for it.
        String[] screens = {"CallCharge", null, "BuyData", "DataPackage", "NumberPurchase", "NumberPurchase",
                "VasFunction", "ServiceDetail", "FindStore"};
        for (int i = 0; i < 9; i++) {
            tap(tile(i + 1, ""));
            if (screens[i] == null)
                continue;
            assertEquals(screens[i] + "Fragment", screen());
            back();
        }
        // Tile 12 opens the lucky game while the seed has gifts.
        tap(R.id.funct_12);
        assertEquals("LuckyGameFragment", screen());
    }

    @Test
    public void blockedTilesSayWhyAndTheOffersTileShowsWithoutLucky() throws Exception {
        // Edits the seed before the gateway restarts. The first tile becomes inactive with its own
        // message, and the seventh gets isActive 3. Gifts are emptied, and the tile list is cut to
        // eight.
        restartGateway(seed -> {
            ObjectNode charges = (ObjectNode) seed.get("appConfig").get("home").get(0);
            charges.put("isActive", 0).put("localMsg", "Ntibiraboneka");
            ((ObjectNode) seed.get("appConfig").get("home").get(6)).put("isActive", 3);
            seed.putArray("gifts");
            ArrayNode tiles = (ArrayNode) seed.get("appConfig").get("home");
            // With nine tiles this removes only index 8, leaving eight.
            while (tiles.size() > 8) // fewer than the nine tiles
                tiles.remove(8);
        });
        open("79000002", "654321");

        tap(R.id.funct_01);
        assertEquals("Ntibiraboneka", dialogText(R.id.message));
        tap(R.id.funct_07);
        // An isActive value of 3 gives the app's not-supported-debit message instead of the
        // config's text, and Home stays on top.
        assertEquals(str(R.string.noti_not_supported_debit_air_time), dialogText(R.id.message));
        assertEquals("HomeFragment", screen());
        // After these seed changes, the lucky tile is hidden and tile 11 opens the offers list in
        // its place.
        assertEquals(View.GONE, home.findViewById(R.id.funct_12).getVisibility());
        tap(R.id.funct_11);
        assertEquals("OffersFragment", screen());
    }

    @Test
    public void withoutAConfigHomeSaysSoAndShowsNoTiles() throws Exception {
        restartGateway(seed -> seed.remove("appConfig"));
        // Uses loginToHome directly instead of open, because open waits for a tile icon that never
        // becomes visible without a config.
        home = loginToHome("79000001", "123456");
        waitFor(() -> dialogText(R.id.message) != null);
        assertEquals(str(R.string.noti_get_config_error_new), dialogText(R.id.message));
        assertEquals(View.GONE, home.findViewById(R.id.funct_01_icon).getVisibility());
    }

    @Test
    public void hotNewsBannerAdvancesAndOpensItsItemOrList() {
        open("79000001", "123456");
        ViewPager pager = home.findViewById(R.id.viewpager);
        // The seed has three hot news items, and the indicator gets one child per page.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.indicator)).getChildCount());
        int first = pager.getCurrentItem();
        idleFor(2100);
        // The 2100 ms idle covers one auto-advance. The modulo handles wrap-around: if first is 2,
        // the next page is 0.
        assertEquals((first + 1) % 3, pager.getCurrentItem());

        // Items 0, 1 and 2 are a service, a promotion and a news item, each with its own detail
        // screen and full list.
        String[] items = {"ServiceDetailFragment", "PromotionDetailFragment", "NewsDetailFragment"};
        String[] lists = {"ServicesFragment", "OffersFragment", "NewsFragment"};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            // Each banner page is tagged with its position, which lets the test click the page now
            // showing.
            pager.findViewWithTag(i).performClick();
            idleFor(300);
            assertEquals(items[i], screen());
            back();
            pager.setCurrentItem(i, false);
            tap(R.id.btn_see_all);
            assertEquals(lists[i], screen());
            // ServicesFragment is also the Services tab's screen, so the test returns through the
            // Home tab instead of back.
            if (i == 0)
                tap(R.id.tab_home);
            else
                back();
        }
    }

    @Test
    public void rechargeOffersTheCardAndSaysTheOthersAreNotSupported() {
        open("79000001", "123456");
        tap(R.id.funct_02);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("RechargeDialog", chooser.getClass().getSimpleName());
        // For the e-money and online options, no message is shown 1000 ms after the click, but the
        // not-supported message is up by 2100 ms. So the message appears within that window.
        for (int option : new int[]{R.id.ll_nap_tien_emoney, R.id.ll_nap_tien_online}) {
            chooser.findViewById(option).performClick();
            idleFor(1000);
            assertNull(dialogText(R.id.message));
            idleFor(1100);
            assertEquals(str(R.string.noti_not_supported), dialogText(R.id.message));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
        // The card option closes the chooser and pushes the card recharge screen.
        chooser.findViewById(R.id.ll_nap_tien_the_cao).performClick();
        idleFor(300);
        assertFalse(chooser.isShowing());
        assertEquals("CardRechargeFragment", screen());
    }
}
