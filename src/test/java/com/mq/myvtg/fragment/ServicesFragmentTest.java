/*
 * Tests the Services tab using the row, rows, label and page helpers from DataPackageFragmentTest.
 * It covers the list of recommended groups, search, the subscribed filter and its empty page. It
 * also registers and unregisters sub-packages, both from a group's package list and from a
 * package's own page. Each change is checked in the UI and in the gateway's subscriber record,
 * including the main balance.
 */
package com.mq.myvtg.fragment;

import static com.mq.myvtg.fragment.changeservice.DataPackageFragmentTest.page;
import static com.mq.myvtg.fragment.changeservice.DataPackageFragmentTest.row;
import static com.mq.myvtg.fragment.changeservice.DataPackageFragmentTest.rows;
import static com.mq.myvtg.fragment.changeservice.DataPackageFragmentTest.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.fragment.serviceDetail.ServiceDetailFragment;
import com.mylumitel.selfcare.app.R;

import org.junit.Test;

public class ServicesFragmentTest extends AppTestBase {
    private static final String ANNA = "79000001";
    private ActivityHome home;
    /**
     * The Services tab list, reused after returning from detail pages so the filters can be
     * checked again.
     */
    private RecyclerView list;

    /** Logs in, opens the Services tab and waits for its recommended groups. */
    private void openServices(String msisdn, String password) {
        home = loginToHome(msisdn, password);
        click(home, R.id.tab_services);
        list = home.findViewById(R.id.recycleview);
        // Six rows is what the tab shows for the first subscriber before any filter.
        waitFor(() -> rows(list) == 6);
    }

    /** Opens service row i and returns the package list of its detail page. */
    private RecyclerView openService(int i) {
        // performClick returns true only when a click listener is set, so this also checks that
        // the row is clickable.
        assertTrue(row(list, i).performClick());
        idleFor(500);
        assertTrue(currentFragment(home) instanceof ServiceDetailFragment);
        // The page's list is the page content itself, which the pager gives the id inner_view.
        View page = page(home, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        // The detail page's content is created after the fragment opens, so the test waits until
        // the list exists.
        waitFor(() -> page.findViewById(R.id.inner_view) != null);
        return page.findViewById(R.id.inner_view);
    }

    private String string(int id) {
        return home.getString(id);
    }

    private void back() {
        home.onBackPressed();
        idleFor(500);
    }

    @Test
    public void servicesTabShowsGroupsSearchAndSubscribed() {
        openServices(ANNA, "123456");
        assertEquals("Entertainment", label(row(list, 0), R.id.txt_name));
        assertEquals("Music", label(row(list, 1), R.id.txt_name));

        click(home, R.id.btn_header_right);
        // "foot" narrows the list to two rows, with Football in the second.
        type(home, R.id.edt_search, "foot");
        idleFor(100);
        waitFor(() -> rows(list) == 2);
        assertEquals("Football", label(row(list, 1), R.id.txt_name));
        click(home, R.id.btn_search_cancel);
        idleFor(100);
        waitFor(() -> rows(list) == 6);

        // The subscribed filter shows only the groups this subscriber already has: Music, at
        // first.
        click(home, R.id.btn_subscribed);
        waitFor(() -> rows(list) == 1);
        assertEquals("Music", label(row(list, 0), R.id.txt_name));
        assertEquals(View.GONE, home.findViewById(R.id.empty_page_registered_service_layout).getVisibility());
    }

    @Test
    public void subscribedTabShowsTheEmptyPageWithoutServices() {
        openServices("79000002", "654321");
        click(home, R.id.btn_subscribed);
        waitFor(() -> home.findViewById(R.id.empty_page_registered_service_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));
    }

    @Test
    public void subPackagesRegisterAndUnregisterFromTheListAndTheirPage() {
        openServices(ANNA, "123456");
        RecyclerView packages = openService(2);
        View games = row(packages, 1);
        assertEquals(string(R.string.cell_service_package_register), label(games, R.id.btn_action));
        assertTrue(games.findViewById(R.id.btn_action).performClick());
        waitFor(() -> string(R.string.label_btn_services_subscribed).equals(label(row(packages, 1), R.id.btn_action)));
        // The gateway records one GAME_D subscription. The main balance is checked with a zero
        // delta, so the charge must be exact.
        assertEquals(Integer.valueOf(1), gateway.subscriber(ANNA).services.get("GAME_D"));
        assertEquals(49850, gateway.subscriber(ANNA).mainAcc, 0);

        back();
        click(home, R.id.btn_subscribed);
        // After the games package is registered, the subscribed filter shows two groups.
        waitFor(() -> rows(list) == 2);
        RecyclerView subscribed = openService(1);
        View pkg = row(subscribed, 1);
        assertEquals(string(R.string.cell_service_package_unregister), label(pkg, R.id.btn_action));
        // Tapping the row instead of its button opens the package's own page; row 1 opens pager
        // page 0.
        assertTrue(pkg.performClick());
        idleFor(500);
        View page = page(home, 0);
        waitFor(() -> page.findViewById(R.id.btn_register) != null);
        assertEquals("Games daily", label(page, R.id.tv_service_des));
        assertEquals(string(R.string.cell_service_package_unregister), label(page, R.id.btn_register));
        assertTrue(page.findViewById(R.id.btn_register).performClick());
        // Unregistering from the page flips the button back to register, and the gateway drops
        // GAME_D.
        waitFor(() -> string(R.string.cell_service_package_register).equals(label(page, R.id.btn_register)));
        assertFalse(gateway.subscriber(ANNA).services.containsKey("GAME_D"));

        back();
        back();
        // Two backs close the package page and then the group; with GAME_D gone, the subscribed
        // list returns to the single Music group.
        waitFor(() -> rows(list) == 1);
        assertEquals("Music", label(row(list, 0), R.id.txt_name));

        RecyclerView music = openService(0);
        assertTrue(row(music, 1).findViewById(R.id.btn_action).performClick());
        waitFor(() -> string(R.string.cell_service_package_register).equals(label(row(music, 1), R.id.btn_action)));
        assertFalse(gateway.subscriber(ANNA).services.containsKey("MUSIC_D"));
        // Row 2 opens pager page 1, one page below its row, as row 1 opened page 0 above.
        assertTrue(row(music, 2).performClick());
        idleFor(500);
        View weekly = page(home, 1);
        waitFor(() -> weekly.findViewById(R.id.btn_register) != null);
        assertEquals(string(R.string.cell_service_package_register), label(weekly, R.id.btn_register));
        assertTrue(weekly.findViewById(R.id.btn_register).performClick());
        waitFor(() -> string(R.string.label_btn_services_subscribed).equals(label(weekly, R.id.btn_register)));
        assertEquals(Integer.valueOf(1), gateway.subscriber(ANNA).services.get("MUSIC_W"));
        // 49350 is 500 below the 49850 left after the games package, so the weekly music package
        // took one exact debit.
        assertEquals(49350, gateway.subscriber(ANNA).mainAcc, 0);
    }
}
