/*
 * Robolectric tests that drive Utilities tab services against the test gateway. openUtility logs
 * in the prepaid subscriber and taps a Utilities row by its fixed position; the test then clicks
 * views and answers dialogs, idling the main looper after each step so the app's replies arrive.
 * Results are checked on screen and in the gateway's subscriber records, which some tests also
 * preset before login, such as a low main balance. Contact picking reads from the Contacts
 * provider, and the QR scan is fed a bitmap built with ZXing.
 */
package com.mq.myvtg.fragment.changeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.fragment.UtilitiesFragment;
import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

import gateway.Subscriber;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharge, number purchase, SIM change, call lock, restore and transfer, each from the Utilities tab. */
public class ChangeServiceTest extends AppTestBase {
    /**
     * Positions of rows in the Utilities list, which tapRow expects to hold 14 rows; if the menu
     * order changes, these positions move.
     */
    private static final int RECHARGE = 2, TRANSFER = 5, BUY_NUMBER = 8, CHANGE_NUMBER = 9, RESTORE = 10, CHANGE_SIM = 11, LOCK = 12;

    /**
     * Set by openUtility and read by the helpers, so a test calls openUtility before using them.
     */
    private ActivityHome home;

    /** Logs in as the prepaid subscriber and taps the Utilities row at that position. */
    private void openUtility(int row) {
        home = loginToHome("79000001", "123456");
        click(home, R.id.tab_utilities);
        tapRow(row);
    }

    /**
     * Waits for all 14 rows, then lays the list out 4000 px high so the wanted row has a view
     * holder to click.
     */
    private void tapRow(int row) {
        assertTrue(currentFragment(home) instanceof UtilitiesFragment);
        RecyclerView list = home.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 14);
        layout(list, 4000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idleFor(500);
    }

    /**
     * The screen's own result label with the count filled in, so the comparison uses the same
     * localized text.
     */
    private String found(int count) {
        return String.format(home.getString(R.string.label_search_result_count), count);
    }

    private String money(double amount) {
        return AppUtils.formatMoney(home, amount);
    }

    /**
     * Exact specs of 480 px by the given height; a small height such as 150 leaves rows below the
     * bottom edge, so a scroll has somewhere to go.
     */
    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    /** Taps a button of the newest dialog and lets the app answer. */
    private static void dialogClick(int id) {
        // performClick returns true only when a click listener is set, so the assert also fails on
        // a view that is present but not clickable.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
        idleFor(300);
    }

    /** Waits for the newest dialog to show that message, then closes it with OK. */
    private static void expectNotice(String message) {
        // dialogText is polled until it equals the message, so a notice that appears only after a
        // network reply is waited for.
        waitFor(() -> message.equals(dialogText(R.id.message)));
        dialogClick(R.id.btn_ok);
    }

    private void tapAndExpect(int button, String message) {
        click(home, button);
        expectNotice(message);
    }

    private static void enterOtp(String otp) {
        // Waiting for the field means the OTP dialog is the newest dialog before the code is typed
        // into it.
        waitFor(() -> dialogText(R.id.edt_otp_code) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_otp_code)).setText(otp);
        dialogClick(R.id.btn_positive);
    }

    /** The phone's address book: one contact with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns the same single row whatever the URI, projection or selection; the columns
            // mix contact fields with phone data fields (data1 holds the number, mimetype marks a
            // phone item), so either kind of query gets the number.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number", "raw_contact_id", "data1", "mimetype"});
            cursor.addRow(new Object[]{"7", "Lena", "1", "7", "+257 79 000 003", "vnd.android.cursor.item/phone_v2"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        // Not used by the picker.
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cardRechargeAddsTheCardValueToTheNumber() {
        openUtility(RECHARGE);
        dialogClick(R.id.ll_nap_tien_the_cao);
        assertTrue(currentFragment(home) instanceof CardRechargeFragment);
        // The phone field starts filled with the logged-in number.
        assertEquals("79000001", text(home, R.id.edt_phone_number));

        type(home, R.id.edt_phone_number, "");
        tapAndExpect(R.id.btn_nap_cuoc, home.getString(R.string.msg_validate_phone_no));
        // The permission is granted and the provider registered before the contact button is
        // tapped, because the picked result is read from the address book.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        click(home, R.id.btn_open_contact);
        // Plays back the picker's result as the content URI of contact 7; the app must turn "+257
        // 79 000 003" into 79000003, without the country code or spaces.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        idleFor(300);
        assertEquals("79000003", text(home, R.id.edt_phone_number));
        // Each wrong input keeps the form and gets its own notice: empty code, a card already
        // used, then a code that is too short.
        tapAndExpect(R.id.btn_nap_cuoc, home.getString(R.string.msg_validate_card_code));
        type(home, R.id.edt_card_code, "111122223333");
        tapAndExpect(R.id.btn_nap_cuoc, "This card has already been used");
        type(home, R.id.edt_card_code, "999");
        tapAndExpect(R.id.btn_nap_cuoc, "The card number is not valid");

        type(home, R.id.edt_card_code, "345678901234");
        // A valid 12-digit code tops up the picked number rather than the logged-in one, and both
        // fields are emptied afterwards.
        tapAndExpect(R.id.btn_nap_cuoc, "Recharged 5000 FBu to 79000003");
        assertEquals("", text(home, R.id.edt_phone_number));
        assertEquals("", text(home, R.id.edt_card_code));
        Subscriber lena = gateway.subscriber("79000003");
        // On the gateway, 79000003 holds 8000 after the 5000 card, and its newest record carries
        // the card serial and amount.
        assertEquals(8000, lena.mainAcc, 0);
        Subscriber.Record topUp = lena.records.get(lena.records.size() - 1);
        assertEquals("345678901234", topUp.serial);
        assertEquals(5000, topUp.amount, 0);
    }

    @Test
    public void lockOutgoingCallsStaysLocked() {
        openUtility(LOCK);
        // The block button shows only once the lock state has arrived from the gateway.
        waitFor(() -> home.findViewById(R.id.btn_block).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.btn_blocked).getVisibility());

        click(home, R.id.btn_block);
        dialogClick(R.id.btn_positive);
        // After confirming, the screen swaps to the blocked button and the gateway flag is set.
        waitFor(() -> home.findViewById(R.id.btn_blocked).getVisibility() == View.VISIBLE);
        assertTrue(gateway.subscriber("79000001").lockOutgoing);

        home.onBackPressed();
        idleFor(500);
        // Opening the row again reads the state back from the gateway, so the lock outlasts
        // leaving the screen.
        tapRow(LOCK);
        waitFor(() -> home.findViewById(R.id.btn_blocked).getVisibility() == View.VISIBLE
                && text(home, R.id.tv_notification).contains("79000001"));
        assertEquals(View.GONE, home.findViewById(R.id.btn_block).getVisibility());
    }

    @Test
    public void numberChangeSearchesPagesAndClears() {
        openUtility(CHANGE_NUMBER);
        waitFor(() -> "Change number".equals(text(home, R.id.txt_title)));
        assertEquals(home.getString(R.string.label_btn_number_change), text(home, R.id.btn_muaso));
        click(home, R.id.btn_muaso);
        RecyclerView list = home.findViewById(R.id.recycleview);

        // A search with no filters returns a first page of 10 numbers.
        click(home, R.id.btn_search_num);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // At 150 px only a few rows fit, so the scroll to the bottom and the small scroll back
        // fire the list's scroll handling, which loads the next page and brings the list to 12.
        layout(list, 150);
        list.scrollBy(0, 5000);
        list.scrollBy(0, -10);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(found(12), text(home, R.id.txt_search_result));

        idleFor(300);
        home.findViewById(R.id.input_search_container).performClick();
        // A price range of 5000 to 8000 together with the pattern 400 narrows the result to 3
        // numbers.
        type(home, R.id.input_price_min, "5000");
        type(home, R.id.input_price_max, "8000");
        type(home, R.id.input_sdt, "400");
        click(home, R.id.btn_search_num);
        waitFor(() -> found(3).equals(text(home, R.id.txt_search_result)));

        // Clear empties the list and the three fields at once, and the count label goes back to 0.
        click(home, R.id.btn_clear_search);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("", text(home, R.id.input_price_min) + text(home, R.id.input_price_max) + text(home, R.id.input_sdt));
        assertEquals(found(0), text(home, R.id.txt_search_result));

        // A clear on the empty list leaves the next search tap its request.
        idleFor(300);
        click(home, R.id.btn_clear_search);
        type(home, R.id.input_sdt, "400");
        click(home, R.id.btn_search_num);
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        // Left at once, a new search screen's delayed measuring finds it gone.
        home.onBackPressed();
        idleFor(700);
        click(home, R.id.btn_muaso);
        // Tears the activity down while the new screen is pending; the test has no assertion here
        // and passes as long as no delayed task throws during the idle.
        homeController.pause().stop().destroy();
        idleFor(700);
    }

    /** From the number purchase intro, searches the pattern and taps the first number found. */
    private RecyclerView pickNumber(String pattern) {
        waitFor(() -> "Buy a number".equals(text(home, R.id.txt_title)));
        click(home, R.id.btn_muaso);
        return search(pattern, 0);
    }

    /**
     * Types the pattern, searches, waits until the list holds more than row results, lays the list
     * out, then taps that row, which must open BuyNumberFragment.
     */
    private RecyclerView search(String pattern, int row) {
        type(home, R.id.input_sdt, pattern);
        click(home, R.id.btn_search_num);
        RecyclerView list = home.findViewById(R.id.recycleview);
        waitFor(() -> list.getAdapter().getItemCount() > row);
        layout(list, 4000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idleFor(500);
        assertTrue(currentFragment(home) instanceof BuyNumberFragment);
        return list;
    }

    @Test
    public void buyNumberOntoKitAfterOtp() {
        openUtility(BUY_NUMBER);
        // The first number matching 4004 is 79400456, which the confirm message names.
        RecyclerView list = pickNumber("4004");
        click(home, R.id.btn_register_purchase);
        assertEquals(home.getString(R.string.msg_confirm_register_purchase, "79400456"), dialogText(R.id.message));
        dialogClick(R.id.btn_positive);
        // A registered number disables its button; after going back, the list is empty and the
        // same search finds nothing, so that number is no longer offered.
        waitFor(() -> !home.findViewById(R.id.btn_register_purchase).isEnabled());
        home.onBackPressed();
        idleFor(500);
        assertEquals(0, list.getAdapter().getItemCount());
        click(home, R.id.btn_search_num);
        waitFor(() -> found(0).equals(text(home, R.id.txt_search_result)));

        search("400123", 0);
        // Buying onto a kit needs both the kit's phone number and its SIM serial, and each missing
        // one gets its own warning.
        tapAndExpect(R.id.btn_purchase, home.getString(R.string.msg_warning_enter_phone_onkit));
        type(home, R.id.input_phone_no, "79555111");
        tapAndExpect(R.id.btn_purchase, home.getString(R.string.msg_warning_enter_serial_onkit));
        type(home, R.id.input_serial, "8925701000000777");
        click(home, R.id.btn_purchase);
        idleFor(500);
        // The price screen adds the number price and the service fee: 5000 + 5000 = 10000.
        assertEquals(money(5000), text(home, R.id.tv_num_price));
        assertEquals(money(5000), text(home, R.id.tv_service_fee));
        assertEquals(money(10000), text(home, R.id.tv_total_deal));
        assertEquals(home.getString(R.string.label_btn_purchase), text(home, R.id.btn_recharge));

        click(home, R.id.btn_recharge);
        // The tap makes the gateway issue an OTP for the buyer; the test reads that code from the
        // gateway and types it in.
        waitFor(() -> gateway.lastCode("79000001") != null);
        enterOtp(gateway.lastCode("79000001"));
        waitFor(() -> !home.findViewById(R.id.btn_recharge).isEnabled());
        Subscriber anna = gateway.subscriber("79000001");
        // 40000 is the main balance left after the 10000 total, and the newest record names the
        // number bought.
        assertEquals(40000, anna.mainAcc, 0);
        assertEquals("Number 79400123", anna.records.get(anna.records.size() - 1).party);
    }

    @Test
    public void shortBalanceForANumberLeadsToRecharge() {
        // Preset before login so the app loads the low balance; 3000 is short of the purchase, so
        // the screen shows a 2000 shortfall and its button leads to recharge.
        gateway.subscriber("79000001").mainAcc = 3000;
        openUtility(BUY_NUMBER);
        pickNumber("400789");
        type(home, R.id.input_phone_no, "79555111");
        type(home, R.id.input_serial, "8925701000000777");
        click(home, R.id.btn_purchase);
        idleFor(500);
        assertEquals(home.getString(R.string.label_muaso_04_warning2), text(home, R.id.tv_warning));
        assertEquals(money(2000), text(home, R.id.tv_need_more));
        click(home, R.id.btn_recharge);
        dialogClick(R.id.ll_nap_tien_the_cao);
        assertTrue(currentFragment(home) instanceof CardRechargeFragment);
    }

    @Test
    public void changeSimWithScannedSerialAfterOtp() throws Exception {
        openUtility(CHANGE_SIM);
        waitFor(() -> "Change SIM".equals(text(home, R.id.tv_name)));
        click(home, R.id.btn_doi_sim);
        tapAndExpect(R.id.btn_doi_sim_detail, home.getString(R.string.hint_nhap_serial_sim));

        click(home, R.id.btn_scan_qr);
        idleFor(500);
        QrScanFragment scan = (QrScanFragment) currentFragment(home);
        // Encodes the serial as a 200 px QR code and paints it black on white into a bitmap, which
        // is handed to the capture fragment's onFrame to decode.
        BitMatrix code = new QRCodeWriter().encode("8925701000000099", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        ((qrscanner.capture.CaptureFragment) scan.getChildFragmentManager().findFragmentById(R.id.scan_container)).onFrame(frame);
        idleFor(500);
        assertTrue(currentFragment(home) instanceof ChangeSimDetailFragment);
        // The decoded serial fills the SIM change form.
        assertEquals("8925701000000099", text(home, R.id.edt_serial));

        type(home, R.id.edt_number, "79000001");
        click(home, R.id.btn_doi_sim_detail);
        assertEquals(home.getString(R.string.msg_confirm_change_sim, "8925701000000099"), dialogText(R.id.message));
        dialogClick(R.id.btn_positive);
        // The wrong code 000000 gets a notice and leaves the SIM serial at its old value; the
        // retry with the gateway's code succeeds.
        enterOtp("000000");
        expectNotice("Wrong OTP code");
        assertEquals("8925701000000001", gateway.subscriber("79000001").simSerial);

        click(home, R.id.btn_doi_sim_detail);
        dialogClick(R.id.btn_positive);
        enterOtp(gateway.lastCode("79000001"));
        expectNotice(home.getString(R.string.msg_success_default));
        assertEquals("8925701000000099", gateway.subscriber("79000001").simSerial);
        // The SIM change also charged the account, leaving a main balance of 48000.
        assertEquals(48000, gateway.subscriber("79000001").mainAcc, 0);
    }

    @Test
    public void restoreNumberPaysItsFee() {
        // Raised before login so that the restore fee can be paid; the next test shows that the
        // default balance falls short.
        gateway.subscriber("79000001").mainAcc = 90000;
        openUtility(RESTORE);
        click(home, R.id.btn_restore);
        assertEquals(home.getString(R.string.label_pay), text(home, R.id.btn_recharge));
        click(home, R.id.btn_recharge);
        // The confirm dialog shows the number to restore with a leading 0.
        assertEquals("0790000002", dialogText(R.id.tv_value_restored_number));
        dialogClick(R.id.btn_positive);
        expectNotice("Thực hiện khôi phục số thành công");
    }

    @Test
    public void restoreNumberWithShortBalanceLeadsToRecharge() {
        openUtility(RESTORE);
        click(home, R.id.btn_restore);
        // At the default 50000 the balance is 30000 short of the fee, so the button opens the card
        // recharge form instead of paying.
        assertEquals(money(50000), text(home, R.id.tv_balance));
        assertEquals(money(30000), text(home, R.id.tv_need_more));
        click(home, R.id.btn_recharge);
        assertTrue(currentFragment(home) instanceof CardRechargeFragment);
    }

    @Test
    public void transferAfterGettingAPassword() {
        openUtility(TRANSFER);
        // A transfer needs a password first: the request is confirmed and a success notice shown,
        // and the transfer form stays open.
        click(home, R.id.btn_lay_mk);
        dialogClick(R.id.btn_positive);
        expectNotice(home.getString(R.string.noti_get_passord_success));
        assertTrue(currentFragment(home) instanceof TransferMoneyFragment);

        // Each pair is the number typed and the toast the form must show: empty, too short, too
        // long, and with letters.
        String[][] refused = {{"", "Nhập số thuê bao chuyển tiền!"}, {"7900", "Số thuê bao không hợp lệ!"},
                {"790000012345", "Số thuê bao không hợp lệ!"}, {"79000abc2", "Số thuê bao không hợp lệ!"}};
        for (String[] input : refused) {
            type(home, R.id.edt_number, input[0]);
            click(home, R.id.btn_chuyen_tien);
            assertEquals(input[1], ShadowToast.getTextOfLatestToast());
        }
        ((SeekBar) home.findViewById(R.id.sb_tien_ung)).setProgress(7);
        assertEquals(money(7000), text(home, R.id.tv_so_tien_can_chuyen));
        // A number carrying the 257 country code passes the check; the confirm text joins two
        // strings around the amount and the number.
        type(home, R.id.edt_number, "25779000002");
        click(home, R.id.btn_chuyen_tien);
        assertEquals(home.getString(R.string.dlg_transfer01) + " " + money(7000) + " " + home.getString(R.string.dlg_transfer02) + " 25779000002?",
                dialogText(R.id.message));
        dialogClick(R.id.btn_positive);
        expectNotice(home.getString(R.string.noti_transfer_success));
    }
}
