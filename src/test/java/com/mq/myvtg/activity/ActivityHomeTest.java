/*
 * Robolectric tests for the ActivityHome shell: they log in as a subscriber held by the test
 * gateway and check what the Home screen and the tab bar show. The first test compares the Home
 * fields with that subscriber's gateway record, then recreates the activity and checks it still
 * has a single root screen. The second visits every tab, waits for its content to load, and checks
 * that a screen pushed over a tab hides the tab bar until back is pressed.
 */
package com.mq.myvtg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.fragment.AppsFragment;
import com.mq.myvtg.fragment.HomeFragment;
import com.mq.myvtg.fragment.MoreFragment;
import com.mq.myvtg.fragment.ServicesFragment;
import com.mq.myvtg.fragment.UtilitiesFragment;
import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

import gateway.Subscriber;

import org.junit.Test;

public class ActivityHomeTest extends AppTestBase {

    /**
     * Returns the adapter's item count, or 0 while the list has no adapter, so a polling condition
     * can run before the fragment binds its data without throwing a NullPointerException.
     */
    private static int rows(ActivityHome home, int listId) {
        RecyclerView list = home.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void passwordLoginOpensHomeWithTheSubscriber() {
        ActivityHome home = loginToHome("79000001", "123456");
        Subscriber sub = gateway.subscriber("79000001");
        // Subscriber data arrives asynchronously, so the test waits for the name before comparing
        // fields; without the wait the assertions would race the load.
        waitFor(() -> text(home, R.id.tv_user_name).length() > 0);

        assertTrue(currentFragment(home) instanceof HomeFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tab_bar).getVisibility());
        assertEquals(sub.name, text(home, R.id.tv_user_name));
        assertEquals(sub.mainPlan, text(home, R.id.txt_goi_cuoc_goi_chinh));
        // Expected values go through the same AppUtils formatters the screen uses, so the checks
        // do not depend on how money or data amounts are formatted.
        assertEquals(AppUtils.formatMoney(home, sub.mainAcc), text(home, R.id.txt_tk_chinh));
        assertEquals(AppUtils.formatMoney(home, sub.proAcc), text(home, R.id.txt_tk_km));
        assertEquals(AppUtils.formatData(home, sub.dataVolume), text(home, R.id.txt_data_con_lai));

        // Recreated, as after a configuration change, Home is still the one root screen.
        homeController.recreate();
        idleFor(500);
        // A count of exactly one shows that recreating the activity did not push Home a second
        // time.
        assertEquals(1, homeController.get().getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, homeController.get().findViewById(R.id.tab_bar).getVisibility());
    }

    @Test
    public void eachTabShowsItsContentAndTheBarHidesOnPushedScreens() {
        ActivityHome home = loginToHome("79000002", "654321");

        click(home, R.id.tab_utilities);
        assertTrue(currentFragment(home) instanceof UtilitiesFragment);
        // Fourteen rows is also the number of functions that UtilitiesFragmentTest checks one by
        // one.
        waitFor(() -> rows(home, R.id.list_view) == 14);

        click(home, R.id.tab_services);
        assertTrue(currentFragment(home) instanceof ServicesFragment);
        waitFor(() -> rows(home, R.id.recycleview) > 0);

        click(home, R.id.tab_apps);
        assertTrue(currentFragment(home) instanceof AppsFragment);
        waitFor(() -> rows(home, R.id.rv_app) > 0);

        click(home, R.id.tab_more);
        assertTrue(currentFragment(home) instanceof MoreFragment);
        waitFor(() -> "Peter Cole".equals(text(home, R.id.tv_user_name)));
        assertEquals("79000002", text(home, R.id.tv_mobile_no));

        // On the More tab, layout01 pushes a screen (AccountDetailFragment in MoreFragmentTest);
        // the bar must be gone while that screen is on top and visible again after back.
        click(home, R.id.layout01);
        idleFor(500);
        assertEquals(View.GONE, home.findViewById(R.id.tab_bar).getVisibility());
        home.onBackPressed();
        idleFor(500);
        assertTrue(currentFragment(home) instanceof MoreFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tab_bar).getVisibility());

        click(home, R.id.tab_home);
        assertTrue(currentFragment(home) instanceof HomeFragment);
        assertEquals("Peter Cole", text(home, R.id.tv_user_name));
    }
}
