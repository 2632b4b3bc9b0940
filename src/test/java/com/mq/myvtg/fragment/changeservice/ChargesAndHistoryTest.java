/*
 * Robolectric tests for the charge lookup and the top-up, transfer and call histories, with totals
 * and rows checked against records summed from the test gateway. Each screen opens on a date range
 * dialog, and the test either accepts the preset period or types dates and searches. shown finds
 * the newest visible dialog of a class. typeDates moves the focus as a user would, so the dialog
 * checks each field. list, scrollToEnd and rowText lay the list out 400 px high, so that scrolling
 * to its end asks for the next page and a row is read only once its real content is bound.
 */
package com.mq.myvtg.fragment.changeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.api.AppConfig;
import com.mq.myvtg.dialog.DateRangeDialog;
import com.mq.myvtg.dialog.FilterDialog;
import com.mq.myvtg.dialog.RechargeDialog;
import com.mq.myvtg.fragment.UtilitiesFragment;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DateUtils;
import com.mylumitel.selfcare.app.R;

import gateway.State;
import gateway.Subscriber;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

public class ChargesAndHistoryTest extends AppTestBase {
    /**
     * Positions of rows in the Utilities list.
     */
    private static final int CHARGES = 0, TOP_UPS = 1, RECHARGE = 2, TRANSFERS = 6;

    /** Opens the Utilities row at that position. */
    private static void openUtility(ActivityHome home, int position) {
        click(home, R.id.tab_utilities);
        RecyclerView list = home.findViewById(R.id.list_view);
        // Lays the list out at 1000 by 3000 px so the row at that position has a view holder; no
        // login happens here, so the home screen must already be showing.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleFor(500);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) {
        // Polls, idling 50 ms each turn, until a dialog of that class is showing; the cast holds
        // because find checks the class.
        waitFor(() -> {
            idleFor(50);
            return find(type) != null;
        });
        return (T) find(type);
    }

    /**
     * Walks the shown dialogs from the newest back, skipping any already dismissed, so a reopened
     * dialog wins over an older closed one; returns null when none is showing.
     */
    private static Dialog find(Class<?> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing())
                return dialogs.get(i);
        return null;
    }

    private static String day(Date date) {
        return DateUtils.formatDate(date, "dd/MM/yyyy");
    }

    private static Date daysAgo(int days) {
        // Subtracts whole days of State.DAY from now; used both to fill the date fields and as the
        // lower bound when querying the gateway's records.
        return new Date(System.currentTimeMillis() - days * State.DAY);
    }

    /** Types a date into each field, moving the focus on as a user does. */
    private static void typeDates(Dialog dialog, String from, String to) {
        // Each field loses focus after its text is set, because the focus moves on to the other
        // field; the dialog checks a typed date on that change, which is how the wrong-format
        // notice appears.
        EditText fromField = dialog.findViewById(R.id.ed_from_date), toField = dialog.findViewById(R.id.ed_to_date);
        fromField.requestFocus();
        fromField.setText(from);
        toField.requestFocus();
        toField.setText(to);
        fromField.requestFocus();
    }

    /** Searches the last 60 days, typed in the date dialog. */
    private static void searchLast60Days() {
        Dialog dialog = shown(DateRangeDialog.class);
        typeDates(dialog, day(daysAgo(60)), day(new Date()));
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Waits for an adapter with at least minRows items, where a loading row also counts, and then
     * lays the list out.
     */
    private static RecyclerView list(ActivityHome home, int minRows) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= minRows);
        layout(list);
        return list;
    }

    /** Lays the list out 400 px high, so that a page does not fit. */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
    }

    /** Scrolls the list down to its end, which asks for the next page. */
    private static RecyclerView scrollToEnd(ActivityHome home, int rowsAfter) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // A 100000 px scroll reaches the bottom of the 400 px list, whose scroll handling asks for
        // the next page; rowsAfter is the item count to wait for.
        list.scrollBy(0, 100000);
        return list(home, rowsAfter);
    }

    /** The text of a row's view, once that row is laid out and loaded (not the loading row). */
    private static String rowText(RecyclerView list, int position, int id) {
        // Each try scrolls to the position and lays out again, because at 400 px a far row has no
        // holder until it is in view; a loading row lacks the view id, so the loop waits for real
        // content.
        waitFor(() -> {
            list.scrollToPosition(position);
            layout(list);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            return row != null && row.itemView.findViewById(id) != null;
        });
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Sums the amounts of the gateway's records of that kind from the given date on, giving the
     * total the screen must show once formatted.
     */
    private static double fees(Subscriber sub, String kind, Date from) {
        double sum = 0;
        for (Subscriber.Record r : State.records(sub, kind, from.getTime(), Long.MAX_VALUE))
            sum += r.amount;
        return sum;
    }

    /**
     * The " (n)" suffix that each charge title ends with, n being the number of records of that
     * kind.
     */
    private static String count(Subscriber sub, String kind, Date from) {
        return " (" + State.records(sub, kind, from.getTime(), Long.MAX_VALUE).size() + ")";
    }

    /** Searches the preselected "this week" (the charge screen offers no month periods) and waits for both answers. */
    private static Dialog searchThisWeek(ActivityHome home) {
        Dialog dialog = shown(DateRangeDialog.class);
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_month).getVisibility());
        assertEquals(day(DateUtils.getStartOfWeek()), text(dialog, R.id.ed_from_date));
        dialog.findViewById(R.id.btn_ok).performClick();
        // Both the price row and the detail layout must be visible, meaning both answers have
        // arrived.
        waitFor(() -> home.findViewById(R.id.price_khac).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.ll_layout).getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void dateDialogOffersQuickPeriodsAndRefusesWrongDates() {
        ActivityHome home = loginToHome("79000001", "123456");
        openUtility(home, TOP_UPS);
        // The top-up history presets the start of the month; closing the dialog without a search
        // goes back to Utilities.
        assertEquals(day(DateUtils.getStartOfMonth()), text(shown(DateRangeDialog.class), R.id.ed_from_date));
        shown(DateRangeDialog.class).findViewById(R.id.btn_close).performClick();
        idleFor(500);
        assertTrue(currentFragment(home) instanceof UtilitiesFragment);

        openUtility(home, TOP_UPS);
        Dialog dialog = shown(DateRangeDialog.class);
        dialog.findViewById(R.id.label_today).performClick();
        assertEquals(day(new Date()), text(dialog, R.id.ed_from_date));
        dialog.findViewById(R.id.label_this_week).performClick();
        assertEquals(day(DateUtils.getStartOfWeek()), text(dialog, R.id.ed_from_date));
        assertEquals(day(new Date()), text(dialog, R.id.ed_to_date));
        dialog.findViewById(R.id.label_last_month).performClick();
        assertEquals(day(DateUtils.getStartOfLastMonth()), text(dialog, R.id.ed_from_date));
        assertEquals(day(DateUtils.getEndOfLastMonth()), text(dialog, R.id.ed_to_date));

        ((EditText) dialog.findViewById(R.id.ed_to_date)).setText("");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(home.getString(R.string.msg_tracuoc_search_01), dialogText(R.id.message));
        typeDates(dialog, "2024-01-05", day(new Date()));
        assertEquals(home.getString(R.string.msg_date_format_invalid), dialogText(R.id.message));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(home.getString(R.string.msg_tracuoc_search_01), dialogText(R.id.message));

        // The picker offers no future day, and no end before the start.
        typeDates(dialog, day(daysAgo(10)), day(new Date()));
        dialog.findViewById(R.id.ed_to_date).performClick();
        // Tapping the end field opens a date picker bounded by the start date below and today
        // above.
        DatePickerDialog picker = shown(DatePickerDialog.class);
        assertEquals(day(new Date()), day(new Date(picker.getDatePicker().getMaxDate())));
        assertEquals(day(daysAgo(10)), day(new Date(picker.getDatePicker().getMinDate())));
        Date picked = daysAgo(3);
        // Date counts years from 1900 and months from 0, the same month base that DatePicker uses,
        // so the day picked three days ago lands in the end field.
        picker.updateDate(picked.getYear() + 1900, picked.getMonth(), picked.getDate());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertEquals(day(picked), text(dialog, R.id.ed_to_date));

        // A typed date ends the quick period; a field left unchanged does not.
        dialog.findViewById(R.id.label_this_month).performClick();
        typeDates(dialog, day(DateUtils.getStartOfMonth()), day(new Date()));
        dialog.findViewById(R.id.btn_ok).performClick();
        list(home, 1);
        // Typing the same dates as the quick period keeps the period's name at the start of the
        // title.
        assertTrue(text(home, R.id.title_line2).startsWith(text(dialog, R.id.label_this_month) + " "));
        click(home, R.id.btn_header_right);
        typeDates(shown(DateRangeDialog.class), day(daysAgo(60)), day(new Date()));
        // These dates differ from the quick period, so the title becomes the typed range.
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> text(home, R.id.title_line2).equals(day(daysAgo(60)) + " - " + day(new Date())));
    }

    @Test
    public void chargeLookupTotalsThePeriodForAPrepaidSubscriber() {
        ActivityHome home = loginToHome("79000001", "123456");
        Subscriber sub = gateway.subscriber("79000001");
        idleFor(500);
        // funct_01 on the home screen is a second way into the charge lookup, next to the
        // Utilities row.
        click(home, R.id.funct_01);
        Dialog dialog = searchThisWeek(home);
        Date from = DateUtils.getStartOfWeek();
        double calls = fees(sub, "call", from), sms = fees(sub, "sms", from), other = fees(sub, "other", from);
        assertEquals(home.getString(R.string.label_tracuoc_tong_cuoc_tratruoc), text(home, R.id.label_tongcuoc));
        assertEquals(View.GONE, home.findViewById(R.id.item_thuebaothang).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.item_tk_chinh).getVisibility());
        // For prepaid, the total is the sum of call, SMS and other fees since the start of the
        // week.
        assertEquals(AppUtils.formatMoney(home, calls + sms + other), text(home, R.id.price_tongcuoc));
        assertEquals(AppUtils.formatMoney(home, calls), text(home, R.id.price_goidien));
        assertEquals(AppUtils.formatMoney(home, sms), text(home, R.id.price_sms));
        assertEquals(AppUtils.formatMoney(home, other), text(home, R.id.price_khac));
        assertTrue(text(home, R.id.title_line2).startsWith(text(dialog, R.id.label_this_week)));
        assertTrue(text(home, R.id.titleCallingCharge).endsWith(count(sub, "call", from)));
        assertTrue(text(home, R.id.titleSmsCharge).endsWith(count(sub, "sms", from)));
        assertTrue(text(home, R.id.titleOtherCharge).endsWith(count(sub, "other", from)));
    }

    @Test
    public void postpaidChargesShowTheMonthlyFeeInTheTotal() {
        ActivityHome home = loginToHome("79000002", "654321");
        Subscriber sub = gateway.subscriber("79000002");
        openUtility(home, CHARGES);
        searchThisWeek(home);
        Date from = DateUtils.getStartOfWeek();
        // For postpaid, the total is the monthly fee plus that week's usage.
        double usage = fees(sub, "call", from) + fees(sub, "sms", from) + fees(sub, "other", from);
        assertEquals(home.getString(R.string.label_tracuoc_tong_cuoc_trasau), text(home, R.id.label_tongcuoc));
        assertEquals(View.GONE, home.findViewById(R.id.item_tk_chinh).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.item_thuebaothang).getVisibility());
        assertEquals(AppUtils.formatMoney(home, sub.monthlyFee), text(home, R.id.price_thuebaothang));
        assertEquals(AppUtils.formatMoney(home, sub.monthlyFee + usage), text(home, R.id.price_tongcuoc));
    }

    @Test
    public void callDetailPagesAsTheListScrollsAndSortsFromTheFilter() {
        ActivityHome home = loginToHome("79000001", "123456");
        // The gateway holds 12 calls over these days, and the screen's title count must match.
        List<Subscriber.Record> calls = State.records(gateway.subscriber("79000001"), "call", daysAgo(61).getTime(), Long.MAX_VALUE);
        assertEquals(12, calls.size());
        openUtility(home, CHARGES);
        searchLast60Days();
        waitFor(() -> text(home, R.id.titleCallingCharge).endsWith("(12)"));
        click(home, R.id.item_goidien);
        idleFor(500);
        assertTrue(currentFragment(home) instanceof PostageDetailFragment);

        final RecyclerView list = list(home, 11);
        // Row 0 shows the count; row 1 holds calls.get(11), the last record in the gateway's list,
        // until the oldest-first filter puts calls.get(0) there.
        assertEquals("12", rowText(list, 0, R.id.tv_title));
        assertEquals(calls.get(11).party, rowText(list, 1, R.id.tv_title));
        assertEquals(AppUtils.formatMoney(home, calls.get(11).amount), rowText(list, 1, R.id.tv_fee));
        // Scrolling to the end loads the remaining calls: 13 items, the count row plus the 12
        // calls.
        assertEquals(13, scrollToEnd(home, 13).getAdapter().getItemCount());

        click(home, R.id.btn_header_right);
        shown(FilterDialog.class).findViewById(R.id.label_cu_nhat).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(AppUtils.formatMoney(home, calls.get(0).amount), rowText(list, 1, R.id.tv_fee));
        assertEquals(calls.get(0).party, rowText(list, 1, R.id.tv_title));
    }

    @Test
    public void topUpHistoryPagesAndShowsACardRechargeMadeInTheApp() {
        ActivityHome home = loginToHome("79000001", "123456");
        openUtility(home, RECHARGE);
        shown(RechargeDialog.class).findViewById(R.id.ll_nap_tien_the_cao).performClick();
        idleFor(500);
        // Recharges 5000 in the app first, so the history has a new record to show at the top.
        type(home, R.id.edt_card_code, "345678901234");
        click(home, R.id.btn_nap_cuoc);
        waitFor(() -> dialogText(R.id.message) != null && dialogText(R.id.message).contains("5000"));
        home.onBackPressed();
        idleFor(500);

        openUtility(home, TOP_UPS);
        searchLast60Days();
        RecyclerView list = list(home, 10);
        // The first page holds 10 rows, and the in-app recharge is row 0.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("345678901234", rowText(list, 0, R.id.tv_serial));
        assertEquals(AppUtils.formatMoney(home, 5000), rowText(list, 0, R.id.tv_amount));
        // Scrolling to the end loads the rest, up to the 12 top-ups the gateway holds; the last
        // one has serial 111133334444.
        list = scrollToEnd(home, 12);
        assertEquals(12, State.records(gateway.subscriber("79000001"), "topup", daysAgo(61).getTime(), Long.MAX_VALUE).size());
        assertEquals("111133334444", rowText(list, 11, R.id.tv_serial));
    }

    @Test
    public void transferHistoryPagesAndLeavesWhenCancelledFirst() throws Exception {
        ActivityHome home = loginToHome("79000001", "123456");
        openUtility(home, TRANSFERS);
        // Closing the first dialog without a search leaves the screen.
        shown(DateRangeDialog.class).findViewById(R.id.btn_close).performClick();
        idleFor(500);
        assertTrue(currentFragment(home) instanceof UtilitiesFragment);

        openUtility(home, TRANSFERS);
        searchLast60Days();
        RecyclerView list = list(home, 10);
        assertEquals("79000001", rowText(list, 0, R.id.tv_sender));
        assertEquals("79123456", rowText(list, 0, R.id.tv_receiver));
        assertEquals(AppUtils.formatMoney(home, 200), rowText(list, 0, R.id.tv_amt));

        // A further page that fails drops its loading row; a pull to refresh pages again.
        AppConfig.getInstance().gatewayUrl = "http://127.0.0.1:1";
        RecyclerView rows = list;
        rows.scrollBy(0, 100000);
        // The count first rises to 11 with the loading row, then falls back to 10 when the request
        // fails.
        waitFor(() -> rows.getAdapter().getItemCount() == 11);
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        // The failed adapter is kept so the test can see the refresh replace it.
        RecyclerView.Adapter<?> failed = rows.getAdapter();
        AppConfig.getInstance().gatewayUrl = gateway.url();
        pullToRefresh(home);
        waitFor(() -> rows.getAdapter() != failed);
        list(home, 10);
        // With the gateway restored, the second page loads; row 10 is the eleventh transfer, 150
        // to 79123456.
        list = scrollToEnd(home, 11);
        assertEquals("79123456", rowText(list, 10, R.id.tv_receiver));
        assertEquals(AppUtils.formatMoney(home, 150), rowText(list, 10, R.id.tv_amt));
    }

    /**
     * Reads a text view inside a dialog, used by the date range checks.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
