/*
 * Robolectric tests that log a subscriber in, open the account detail screen from the home card
 * and compare its three balance rows with the home screen and the test gateway. openDetail taps
 * the card and checks the fragment type, rows lays the list out so its rows get view holders, and
 * row reads one text from a laid-out row.
 */
package com.mq.myvtg.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.fragment.MoreFragmentTest;
import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

import gateway.Subscriber;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountDetailFragmentTest extends AppTestBase {

    /**
     * Measuring with zero specs and laying out at 1000 by 3000 px gives each row a view holder;
     * without a layout, findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView rows(ActivityHome home) {
        RecyclerView list = currentFragment(home).getView().findViewById(R.id.recycleview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * Lays the list out again on each call, so the text is read from the current binding; a
     * position that got no holder fails the lookup.
     */
    private static String row(ActivityHome home, int position, int id) {
        View item = rows(home).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static void openDetail(ActivityHome home) {
        click(home, R.id.layout01);
        idleFor(300);
        assertTrue(currentFragment(home) instanceof AccountDetailFragment);
    }

    @Test
    public void detailListsTheBalancesTheHomeScreenShows() throws InterruptedException {
        ActivityHome home = loginToHome("79000001", "123456");
        Subscriber sub = gateway.subscriber("79000001");
        // Waiting until the home main balance equals the gateway value makes the texts captured
        // next the loaded figures rather than an earlier text.
        waitFor(() -> text(home, R.id.txt_tk_chinh).equals(AppUtils.formatMoney(home, sub.mainAcc)));
        String main = text(home, R.id.txt_tk_chinh), promo = text(home, R.id.txt_tk_km);

        openDetail(home);
        waitFor(() -> rows(home).getAdapter().getItemCount() == 3);
        assertEquals(home.getString(R.string.header_title_home_detail), text(home, R.id.title_line1));
        assertEquals("Main account", row(home, 0, R.id.txt_name));
        // The detail rows repeat the home texts with the currency suffix added; row 2 is the data
        // volume in MB.
        assertEquals(main + " FBu", row(home, 0, R.id.txt_value));
        assertEquals(promo + " FBu", row(home, 1, R.id.txt_value));
        assertEquals(AppUtils.formatMoney(home, sub.dataVolume) + " MB", row(home, 2, R.id.txt_value));

        // The answer asks for nothing more: a later change on the gateway waits for a pull.
        sub.mainAcc = 777;
        // About 500 ms of real time, with the main looper idled in between, gives any timer or
        // late answer the chance to change the row.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idleFor(50);
        }
        assertEquals(main + " FBu", row(home, 0, R.id.txt_value));
    }

    @Test
    public void detailIsKeptPerLanguage() {
        ActivityHome home = loginToHome("79000002", "654321");
        openDetail(home);
        waitFor(() -> rows(home).getAdapter().getItemCount() == 3);
        home.onBackPressed();
        idleFor(300);

        // With the network off, the reopened detail can only come from what the first visit kept,
        // and its first row still shows a name.
        network(false);
        openDetail(home);
        idleFor(300);
        assertEquals("Advance payment", row(home, 0, R.id.txt_name));
        home.onBackPressed();
        idleFor(300);

        // Offline, the copy kept in "rn" shows; after the switch to "en" it is not used.
        click(home, R.id.tab_more);
        MoreFragmentTest.tapMenu(home, MoreFragmentTest.LANGUAGE);
        MoreFragmentTest.confirm();
        // Confirming the language starts the home activity again; building that started intent
        // gives the screen in the new language.
        ActivityHome reopened = Robolectric.buildActivity(ActivityHome.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        openDetail(reopened);
        idleFor(300);
        assertEquals(0, rows(reopened).getAdapter().getItemCount());
    }
}
