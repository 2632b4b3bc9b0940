/*
 * Tests the More tab: the subscriber header and each menu row's screen, toast or intent. They also
 * cover the language switch, which restarts Home, and logout, whether chosen by the user or forced
 * by a 401 answer from the gateway. The public static tapMenu and confirm helpers, along with the
 * row constants, drive the menu.
 */
package com.mq.myvtg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityFirst;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.base.Session;
import com.mq.myvtg.fragment.account.AccountDetailFragment;
import com.mq.myvtg.fragment.news.ChangePasswordFragment;
import com.mq.myvtg.fragment.news.CustomerCareFragment;
import com.mq.myvtg.fragment.news.ExperienceFragment;
import com.mq.myvtg.fragment.news.NewsFragment;
import com.mq.myvtg.fragment.news.PersonalInfoFragment;
import com.mq.myvtg.util.DeviceUtils;
import com.mylumitel.selfcare.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreFragmentTest extends AppTestBase {
    /** Rows of the More menu, in the order it shows them. */
    public static final int PERSONAL = 0, NEWS = 1, EXPERIENCE = 2, LOYALTY = 3, CARE = 4, LANGUAGE = 5,
            RATING = 6, PASSWORD = 7, LOGOUT = 8;

    private ActivityHome openMore(String msisdn, String password) {
        ActivityHome home = loginToHome(msisdn, password);
        click(home, R.id.tab_more);
        // The header is ready once its name matches the gateway's record for this number.
        waitFor(() -> gateway.subscriber(msisdn).name.equals(text(home, R.id.tv_user_name)));
        return home;
    }

    /** Taps a row of the More menu. */
    public static void tapMenu(ActivityHome home, int row) {
        // Lays out the list at 1000 by 5000 so that all nine rows have bound holders before one is
        // looked up by position.
        RecyclerView list = home.findViewById(R.id.recycleview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idleFor(500);
    }

    /**
     * Checks the exact class, not a subclass. It then presses back and requires MoreFragment to be
     * on top again, so consecutive calls each start from the menu.
     */
    private void assertOpens(ActivityHome home, Runnable tap, Class<? extends Fragment> screen) {
        tap.run();
        idleFor(500);
        assertEquals(screen, currentFragment(home).getClass());
        home.onBackPressed();
        idleFor(500);
        assertTrue(currentFragment(home) instanceof MoreFragment);
    }

    /**
     * Logout must start ActivityFirst with instant set to true, finish Home and clear the session
     * token. The test then starts ActivityFirst from that same intent to check that the login form
     * is visible.
     */
    private void assertBackAtLogin(ActivityHome home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityFirst.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("instant", false));
        assertTrue(home.isFinishing());
        assertNull(Session.getInstance().token);
        ActivityFirst first = Robolectric.buildActivity(ActivityFirst.class, next).setup().get();
        idleFor(100);
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_login).getVisibility());
    }

    @Test
    public void moreShowsTheSubscriberAndEachEntryOpensItsScreen() {
        ActivityHome home = openMore("79000001", "123456");
        assertEquals("79000001", text(home, R.id.tv_mobile_no));

        // The header arrow and the account area are shortcuts alongside the menu rows.
        assertOpens(home, () -> click(home, R.id.btn_arrow), PersonalInfoFragment.class);
        assertOpens(home, () -> click(home, R.id.layout01), AccountDetailFragment.class);
        assertOpens(home, () -> tapMenu(home, PERSONAL), PersonalInfoFragment.class);
        assertOpens(home, () -> tapMenu(home, NEWS), NewsFragment.class);
        assertOpens(home, () -> tapMenu(home, EXPERIENCE), ExperienceFragment.class);
        assertOpens(home, () -> tapMenu(home, CARE), CustomerCareFragment.class);
        assertOpens(home, () -> tapMenu(home, PASSWORD), ChangePasswordFragment.class);

        tapMenu(home, LOYALTY);
        // Loyalty opens no screen; it only shows a not-supported toast.
        assertEquals(home.getString(R.string.noti_not_supported), ShadowToast.getTextOfLatestToast());

        tapMenu(home, RATING);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rating opens a market URI built from the app's own package name.
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }

    @Test
    public void changeLanguageReopensHomeInTheOtherLanguage() {
        ActivityHome home = openMore("79000002", "654321");
        // "Ibindi" is the label before the switch; the reopened activity must show "More" and
        // report "en".
        assertEquals("Ibindi", text(home, R.id.tab_more));
        tapMenu(home, LANGUAGE);
        assertEquals("Urashaka guhindura ururimi?", dialogText(R.id.message));
        confirm();

        // Confirming finishes this activity and starts a new ActivityHome, which the test builds
        // from the recorded intent.
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        ActivityHome reopened = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        assertEquals("en", DeviceUtils.getCurrentLang(reopened));
        assertEquals("More", text(reopened, R.id.tab_more));
        click(reopened, R.id.tab_more);
        waitFor(() -> "Peter Cole".equals(text(reopened, R.id.tv_user_name)));
        tapMenu(reopened, LANGUAGE);
        assertEquals("Do you want to change the language?", dialogText(R.id.message));
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        ActivityHome home = openMore("79000001", "123456");
        tapMenu(home, LOGOUT);
        assertEquals(home.getString(R.string.msg_confirm_logout), dialogText(R.id.message));
        confirm();
        assertBackAtLogin(home);
    }

    @Test
    public void aRequestAnswered401LogsOut() {
        ActivityHome home = openMore("79000001", "123456");
        // The gateway drops this subscriber's sessions, so the next request the account area makes
        // is rejected. That must end at the same login state as a manual logout.
        gateway.expireSessions("79000001");
        click(home, R.id.layout01);
        waitFor(home::isFinishing);
        assertBackAtLogin(home);
    }

    /** Taps the positive button of the confirmation shown. */
    public static void confirm() {
        // Clicks the newest dialog, so the confirmation must be the last dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        idleFor(500);
    }
}
