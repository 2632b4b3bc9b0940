/*
 * Covers the news list, offers, 3G/4G experience links, customer care and email support screens,
 * reached from the More menu or home tiles. It checks paging on scroll, search filtering, detail
 * pagers, cached lists when the gateway is unreachable, and the intents started. names() gives a
 * RecyclerView an explicit layout so its rows exist, tapRow scrolls to a row and clicks it, and
 * page() finds a pager page by its fragment tag. The home field is set by openFromMore or
 * loginToHome and read by the helpers.
 */
package com.mq.myvtg.fragment.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.adapter.NewsAdapter;
import com.mq.myvtg.adapter.PromotionAdapter;
import com.mq.myvtg.fragment.changeservice.CardRechargeFragment;
import com.mylumitel.selfcare.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class NewsOffersCareTest extends AppTestBase {
    private ActivityHome home;

    /** Logs in and taps the More menu row at that index (1 news, 2 3G/4G, 4 customer care). */
    private Fragment openFromMore(int row) {
        home = loginToHome("79000001", "123456");
        click(home, R.id.tab_more);
        Fragment more = currentFragment(home);
        // The More list is tapped only once its adapter is set; before that it has no rows to
        // click.
        waitFor(() -> list(more, R.id.recycleview).getAdapter() != null);
        tapRow(more, R.id.recycleview, row);
        idleFor(500);
        return currentFragment(home);
    }

    private static RecyclerView list(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** Lays the list out in a 1080x800 window and returns the shown rows' names. */
    private static String names(Fragment fragment, int listId) {
        RecyclerView list = list(fragment, listId);
        // The list has no child views until it is measured and laid out. A fixed 1080x800 pass
        // creates the rows that fit in that window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_name);
            // Rows without a txt_name view are skipped, so any non-data row does not add a name.
            if (name != null)
                names.append(names.length() > 0 ? "|" : "").append(name.getText());
        }
        return names.toString();
    }

    private static void tapRow(Fragment fragment, int listId, int row) {
        // The first layout gives the scroll real sizes, and the second binds the target row so its
        // view holder is not null when clicked.
        names(fragment, listId);
        list(fragment, listId).scrollToPosition(row);
        names(fragment, listId);
        list(fragment, listId).findViewHolderForAdapterPosition(row).itemView.performClick();
        // Running the main looper lets work posted by the click, such as a fragment transaction or
        // dialog, happen before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(Fragment fragment, String query) {
        // The header's right button opens the search box, and the new text in edt_search filters
        // the list.
        fragment.getView().findViewById(R.id.btn_header_right).performClick();
        ((EditText) fragment.getView().findViewById(R.id.edt_search)).setText(query);
    }

    /** The view with that id on the pager's page at that position, once the page has loaded. */
    private static TextView page(Fragment pager, int position, int id) {
        // Pages are looked up by the tag FragmentPagerAdapter gives them, android:switcher:<pager
        // id>:<position>. The result is null while the page or its view is not yet created.
        Fragment page = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return page == null || page.getView() == null ? null : page.getView().findViewById(id);
    }

    private static String header(Fragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.title_line1)).getText().toString();
    }

    private void pressDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newsPagesAsItScrollsFiltersAndOpensTheArticlePager() {
        Fragment news = openFromMore(1);
        assertTrue(news instanceof NewsFragment);
        NewsAdapter rows = (NewsAdapter) list(news, R.id.rv_news).getAdapter();
        waitFor(() -> rows.getItems().size() == 10);
        // The first page has 10 items, but the adapter counts 11 rows, so one row is not an item.
        assertEquals(11, rows.getItemCount());
        assertTrue(names(news, R.id.rv_news).startsWith("4G now in Gitega|New stores open"));

        list(news, R.id.rv_news).scrollBy(0, 100000);
        // After scrolling, the 11th item loads, and the count stays at 11 with no extra row.
        waitFor(() -> rows.getItems().size() == 11 && rows.getItemCount() == 11);
        assertTrue(names(news, R.id.rv_news).endsWith("Welcome to the app"));

        search(news, "Lucky");
        // Only "Lucky wheel is back" matches the query, and the empty query brings back all 11
        // rows.
        waitFor(() -> "Lucky wheel is back".equals(names(news, R.id.rv_news)));
        search(news, "");
        waitFor(() -> list(news, R.id.rv_news).getAdapter().getItemCount() == 11);

        tapRow(news, R.id.rv_news, 2);
        Fragment pager = currentFragment(home);
        assertTrue(pager instanceof NewsDetailFragment);
        // Tapping row 2 opens the pager at position 2, and the header shows that page's title.
        waitFor(() -> page(pager, 2, R.id.tv_new_detail_title) != null);
        assertEquals("Holiday opening hours", page(pager, 2, R.id.tv_new_detail_title).getText().toString());
        assertEquals("Holiday opening hours", header(pager));

        ((ViewPager) pager.getView().findViewById(R.id.viewpager)).setCurrentItem(3);
        // After moving to item 3, its neighbour page 4 is already built by ViewPager's default
        // offscreen limit of one, while the header follows item 3.
        waitFor(() -> page(pager, 4, R.id.tv_new_detail_title) != null);
        assertEquals("Network maintenance", page(pager, 4, R.id.tv_new_detail_title).getText().toString());
        assertEquals("Music service renewed", header(pager));

        // Recreated with its activity, the pager's pages come back without their data.
        homeController.recreate();
        idleFor(500);
        assertTrue(currentFragment(homeController.get()) instanceof NewsDetailFragment);
    }

    @Test
    public void newsAndOffersComeBackFromTheCacheWhenTheGatewayIsDown() {
        Fragment news = openFromMore(1);
        waitFor(() -> list(news, R.id.rv_news).getAdapter().getItemCount() == 11);
        home.onBackPressed();
        click(home, R.id.tab_home);
        click(home, R.id.funct_11);
        idleFor(500);
        Fragment offers = currentFragment(home);
        waitFor(() -> list(offers, R.id.recycleview).getAdapter().getItemCount() == 3);
        home.onBackPressed();
        idleFor(500);
        // Both lists were loaded once while the gateway ran, so after it stops they can only come
        // from the cache.
        gateway.stop();

        click(home, R.id.funct_11);
        idleFor(500);
        Fragment offersAgain = currentFragment(home);
        // The offers return from the cache in the same order as online.
        waitFor(() -> "Double top-up|Weekend data|Night calls".equals(names(offersAgain, R.id.recycleview)));
        home.onBackPressed();
        click(home, R.id.tab_more);
        tapRow(currentFragment(home), R.id.recycleview, 1);
        idleFor(500);
        Fragment newsAgain = currentFragment(home);
        // The news list also comes back from the cache, starting with the same newest two titles.
        waitFor(() -> names(newsAgain, R.id.rv_news).startsWith("4G now in Gitega|New stores open"));
    }

    @Test
    public void offersListFiltersOpensThePagerAndItsTopUp() {
        home = loginToHome("79000001", "123456");
        click(home, R.id.funct_11);
        idleFor(500);
        Fragment offers = currentFragment(home);
        assertTrue(offers instanceof OffersFragment);
        waitFor(() -> "Double top-up|Weekend data|Night calls".equals(names(offers, R.id.recycleview)));
        assertEquals(3, list(offers, R.id.recycleview).getAdapter().getItemCount());

        search(offers, "night");
        waitFor(() -> "Night calls".equals(names(offers, R.id.recycleview)));
        search(offers, "");
        waitFor(() -> list(offers, R.id.recycleview).getAdapter().getItemCount() == 3);

        names(offers, R.id.recycleview);
        // The buy button on the first row opens the top-up choice dialog, which shows the
        // scratch-card label.
        list(offers, R.id.recycleview).getChildAt(0).findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.label_napcuoc_thecao), dialogText(R.id.tv_scratch));
        pressDialog(R.id.btn_close);

        tapRow(offers, R.id.recycleview, 1);
        Fragment pager = currentFragment(home);
        assertTrue(pager instanceof PromotionDetailFragment);
        // Tapping row 1 builds pages 1 and 2, and only page 1's offer shows the recharge button.
        waitFor(() -> page(pager, 2, R.id.tv_ten_km) != null && page(pager, 1, R.id.tv_ten_km) != null);
        assertEquals("Weekend data", page(pager, 1, R.id.tv_ten_km).getText().toString());
        assertEquals(View.GONE, page(pager, 2, R.id.btn_dk_km).getVisibility());
        TextView topUp = page(pager, 1, R.id.btn_dk_km);
        assertEquals(View.VISIBLE, topUp.getVisibility());
        assertEquals(home.getString(R.string.label_btn_offer_recharge), topUp.getText().toString());

        topUp.performClick();
        // Choosing the scratch-card option in the dialog opens CardRechargeFragment.
        pressDialog(R.id.ll_nap_tien_the_cao);
        idleFor(500);
        assertTrue(currentFragment(home) instanceof CardRechargeFragment);
    }

    @Test
    public void offersFromTheCacheOfflineGoOnAtTheNextPage() throws Exception {
        // The seed gets 9 more offers dated 31 to 39 days back, making 12 in all, and the first
        // page loads 10 of them.
        restartGateway(seed -> {
            for (int i = 1; i <= 9; i++)
                ((ArrayNode) seed.get("offers")).addObject().put("code", "X" + i).put("daysAgo", 30 + i).put("name", "Offer " + i);
        });
        home = loginToHome("79000001", "123456");
        click(home, R.id.funct_11);
        idleFor(500);
        waitFor(() -> ((PromotionAdapter) list(currentFragment(home), R.id.recycleview).getAdapter()).getAllItems().size() == 10);
        home.onBackPressed();
        idleFor(500);

        network(false);
        click(home, R.id.funct_11);
        idleFor(500);
        Fragment offers = currentFragment(home);
        PromotionAdapter rows = (PromotionAdapter) list(offers, R.id.recycleview).getAdapter();
        // Offline, the 10 cached offers come back.
        waitFor(() -> rows.getAllItems().size() == 10);
        network(true);
        names(offers, R.id.recycleview);
        list(offers, R.id.recycleview).scrollBy(0, 100000);
        // With the network back, scrolling loads the next page, giving 10 + 2 = 12.
        waitFor(() -> rows.getAllItems().size() == 12);
    }

    @Test
    public void experienceLinksFilterAndOpenTheirLink() {
        Fragment experience = openFromMore(2);
        assertTrue(experience instanceof ExperienceFragment);
        waitFor(() -> "4G speed test|HD video".equals(names(experience, R.id.rv_app)));
        search(experience, "video");
        waitFor(() -> "HD video".equals(names(experience, R.id.rv_app)));

        tapRow(experience, R.id.rv_app, 0);
        assertEquals(Uri.parse("https://example.com/4g/video"), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void customerCareCallsOpensLinksAndTheChatApp() throws Exception {
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dialer);
        // A dialer activity with a tel ACTION_DIAL filter is registered before the care screen
        // opens, so the dial intent has a handler.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dialer, dial);
        Fragment care = openFromMore(4);
        assertTrue(care instanceof CustomerCareFragment);
        assertEquals(5, list(care, R.id.recycleview).getAdapter().getItemCount());

        tapRow(care, R.id.recycleview, 0);
        assertEquals(home.getString(R.string.msg_confirm_call_cskh), dialogText(R.id.message));
        pressDialog(R.id.btn_positive);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Confirming the dialog starts ACTION_DIAL for the care number resource.
        assertEquals("tel:" + home.getString(R.string.number_cskh), call.getDataString());

        tapRow(care, R.id.recycleview, 1);
        assertEquals(home.getString(R.string.url_faq), shadowOf(home).getNextStartedActivity().getDataString());
        tapRow(care, R.id.recycleview, 3);
        assertEquals(home.getString(R.string.url_fanpage), shadowOf(home).getNextStartedActivity().getDataString());

        String chat = home.getString(R.string.package_name_mocha);
        tapRow(care, R.id.recycleview, 4);
        // The chat app is not installed yet, so tapping it asks to install. Confirming starts an
        // intent whose data names the app's package.
        assertEquals(home.getString(R.string.msg_confirm_install_mocha), dialogText(R.id.message));
        pressDialog(R.id.btn_positive);
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().contains(chat));

        PackageInfo info = new PackageInfo();
        info.packageName = chat;
        shadowOf(home.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = chat;
        launcher.activityInfo.name = chat + ".Main";
        // Once the package is installed with a launcher activity, the same row starts that app
        // instead of asking.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(chat), launcher);
        tapRow(care, R.id.recycleview, 4);
        assertEquals(chat, shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        tapRow(care, R.id.recycleview, 2);
        idleFor(500);
        assertTrue(currentFragment(home) instanceof EmailSupportFragment);
    }

    @Test
    public void emailSupportChecksItsFieldsAndSendsToTheOutbox() {
        Fragment care = openFromMore(4);
        assertEquals(home.getString(R.string.cell_cskh_item_faq), names(care, R.id.recycleview).split("\\|")[0]);
        tapRow(care, R.id.recycleview, 1);
        idleFor(500);
        Fragment email = currentFragment(home);
        assertTrue(email instanceof EmailSupportFragment);

        // Each case holds the sender, the content and the name of the expected string resource,
        // which getIdentifier turns into the message text.
        String[][] cases = {{"", "Hello", "msg_enter_email"}, {"me@", "Hello", "msg_wrong_email"}, {"me@example.com", "", "msg_enter_email_content"}};
        for (String[] c : cases) {
            type(home, R.id.input_email_from, c[0]);
            type(home, R.id.input_email_content, c[1]);
            click(home, R.id.btn_send);
            assertEquals(home.getString(home.getResources().getIdentifier(c[2], "string", home.getPackageName())), dialogText(R.id.message));
            pressDialog(R.id.btn_ok);
        }
        // None of the rejected sends reach the gateway.
        assertTrue(gateway.emails().isEmpty());

        type(home, R.id.input_email_content, "The app is great");
        click(home, R.id.btn_send);
        waitFor(() -> home.getString(R.string.msg_success_default).equals(dialogText(R.id.message)));
        Map<String, Object> mail = gateway.emails().get(0);
        assertEquals("me@example.com", mail.get("fromAddr"));
        // The gateway receives the sender, the subject built from the hint template formatted with
        // 1.1.3, the content and the logged-in number.
        assertEquals(String.format(home.getString(R.string.hint_cskh_email_subject), "1.1.3"), mail.get("subject"));
        assertEquals("The app is great", mail.get("content"));
        assertEquals("79000001", mail.get("msisdn"));
        // After a successful send the content field is cleared and the sender is kept.
        assertEquals("", text(home, R.id.input_email_content));
        assertEquals("me@example.com", text(home, R.id.input_email_from));
    }
}
