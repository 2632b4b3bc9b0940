/*
 * Drives the lucky-wheel game under Robolectric against the test gateway. Each test logs in as a
 * subscriber and may register a shadow accelerometer. It then opens the game from its home tile,
 * closes the mascot dialog and sends synthetic shake events. It checks the dialogs, the turn
 * counter, the wheel rotation and the subscriber record the gateway holds. The helpers share the
 * home and accelerometer fields, so openGame, or loginToHome followed by addAccelerometer, must
 * run before shake. closeMascot has to follow each open so that the next dialog the helpers look
 * at is the game's own.
 */
package com.mq.myvtg.fragment.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.dialog.LuckyGiftDialog;
import com.mq.myvtg.dialog.MascotDialog;
import com.mq.myvtg.fragment.HomeFragment;
import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

import gateway.Subscriber;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.Random;

public class LuckyGameFragmentTest extends AppTestBase {
    /**
     * Set by openGame; every helper reads views, strings and system services through this
     * activity.
     */
    private ActivityHome home;
    /**
     * Stays null until addAccelerometer runs, and shake sends its events for this sensor, so a
     * test opened without one must add it before shaking.
     */
    private Sensor accelerometer;

    /** Logs in as 79000001 (3 turns), gives the phone an accelerometer if asked, and opens the game from its home tile. */
    private void openGame(boolean withSensor) {
        home = loginToHome("79000001", "123456");
        if (withSensor)
            addAccelerometer();
        // The tile is clicked only once it is visible, because a click on a tile not yet shown
        // would not open the game.
        waitFor(() -> home.findViewById(R.id.funct_12).getVisibility() == View.VISIBLE);
        // Re-entering after btn_back only needs reopenGame, because the logged-in home activity is
        // kept.
        reopenGame();
    }

    private void reopenGame() {
        click(home, R.id.funct_12);
        // The idle lets the fragment transaction run before the current fragment is checked.
        idleFor(500);
        assertTrue(currentFragment(home) instanceof LuckyGameFragment);
    }

    private void addAccelerometer() {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor goes into the activity's shadow SensorManager, and only a game opened after
        // this sees it. The no-sensor test opens first and gets msg_not_support_shake, then gets
        // no message after adding the sensor and reopening.
        shadowOf((SensorManager) home.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }

    private String turnsText(int turns) {
        // The text is built from the same string resource the screen uses, so comparisons do not
        // depend on its wording.
        return home.getString(R.string.lucky_text_view_shake_time, String.valueOf(turns));
    }

    /** Waits for the turn count, then closes the mascot introduction that follows it. */
    private void closeMascot(int turns) {
        waitFor(() -> turnsText(turns).equals(text(home, R.id.tv_remaining_shake_time)));
        // The extra idle gives the mascot dialog time to show after the counter appears, before it
        // is fetched as the latest dialog.
        idleFor(300);
        Dialog mascot = ShadowDialog.getLatestDialog();
        assertTrue(mascot instanceof MascotDialog && mascot.isShowing());
        mascot.findViewById(R.id.btn_close).performClick();
        idleFor(100);
    }

    /** A reading of about 3 g, above ShakeDetector's 2.7 g, a second (of the wall clock it reads) after the last. */
    private void shake() throws InterruptedException {
        Thread.sleep(1000);
        // The vector (20, 20, 9.8) has magnitude sqrt(400 + 400 + 96.04) ≈ 29.9 m/s², about 3.05
        // g.
        shadowOf((SensorManager) home.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{20, 20, 9.8f}).build());
    }

    /** Lets the wheel spin and stop until the gift dialog shows. */
    private LuckyGiftDialog giftDialog() {
        waitFor(() -> {
            // The idle inside the condition advances the spin animation between checks, so the
            // wheel can stop and raise its dialog.
            idleFor(200);
            return ShadowDialog.getLatestDialog() instanceof LuckyGiftDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        return (LuckyGiftDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns null when the view is hidden, for example tv_congrat on a no-win dialog, which lets
     * tests assertNull. The id must exist in the dialog, or findViewById yields null and the call
     * fails.
     */
    private static String shown(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    /** The message of the newest notification dialog that is showing; the dialog is closed. */
    private static String message() {
        // Walks from the newest dialog back. It skips dismissed dialogs and those without a
        // message view, such as gift or mascot dialogs. It dismisses the match so a later call
        // cannot return the same message, and returns null when none is found.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.message) != null) {
                dialog.dismiss();
                return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
            }
        }
        return null;
    }

    private float wheelAngle() {
        // Rounds and folds any rotation into 0–359. For example, -300 gives -300 % 360 = -300,
        // plus 360 is 60, and % 360 is 60. An extra turn, -660, also gives 60.
        return ((Math.round(home.findViewById(R.id.image_big_wheel).getRotation()) % 360) + 360) % 360;
    }

    @Test
    public void openingShowsTheTurnsAndTheMascotOrTheNoTurnsDialog() {
        openGame(true);
        closeMascot(3);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_remaining_shake_time).getVisibility());

        // With the gateway record at zero turns, reopening shows the no-turns gift dialog, and the
        // test reads that instead of closing a mascot.
        gateway.subscriber("79000001").luckyTurns = 0;
        click(home, R.id.btn_back);
        idleFor(500);
        reopenGame();
        LuckyGiftDialog noTurns = giftDialog();
        assertEquals(home.getString(R.string.lucky_error_content), shown(noTurns, R.id.tv_goodluck));
        assertEquals(home.getString(R.string.lucky_ok_button), shown(noTurns, R.id.button_close));
    }

    @Test
    public void shakeSpinsTheWheelOntoTheGiftDrawnAndCreditsIt() throws InterruptedException {
        gateway.setRandom(new Random(1025)); // draws 500MB (slot 11), then LUCKY (slot 7)
        openGame(true);
        closeMascot(3);

        shake();
        LuckyGiftDialog gift = giftDialog();
        // Both the gift text and the remaining turns come back from the gateway after the draw.
        assertEquals("You won 500 MB of data", shown(gift, R.id.tv_congrat));
        assertEquals(home.getString(R.string.lucky_skake_again), shown(gift, R.id.button_close));
        assertEquals(turnsText(2), text(home, R.id.tv_remaining_shake_time));
        assertEquals(60, wheelAngle(), 0); // slot n stops at -30 * (n - 1) degrees
        Subscriber sub = gateway.subscriber("79000001");
        assertEquals(2, sub.luckyTurns);
        // The gateway record shows the turn spent and the data credited; the home screen's data
        // row is checked against this same 2000 at the end.
        assertEquals(2000, sub.dataVolume, 0);

        gift.findViewById(R.id.button_close).performClick();
        shake();
        LuckyGiftDialog noWin = giftDialog();
        // The second draw from the seeded Random is LUCKY, a no-win, so only tv_goodluck is shown,
        // and the wheel stops on slot 7 at -180, read as 180.
        assertEquals("Better luck next time", shown(noWin, R.id.tv_goodluck));
        assertNull(shown(noWin, R.id.tv_congrat));
        assertEquals(180, wheelAngle(), 0);
        assertEquals(turnsText(1), text(home, R.id.tv_remaining_shake_time));
        noWin.findViewById(R.id.button_close).performClick();

        click(home, R.id.btn_back);
        idleFor(500);
        assertTrue(currentFragment(home) instanceof HomeFragment);
        // The home data row refreshes asynchronously, so it is polled until it shows 2000
        // formatted by AppUtils.
        waitFor(() -> AppUtils.formatData(home, 2000).equals(text(home, R.id.txt_data_con_lai)));
    }

    @Test
    public void shakeWithoutSensorConnectionOrTurnsShowsItsMessage() throws InterruptedException {
        openGame(false);
        closeMascot(3);
        // Without an accelerometer the game reports at open that shaking is not supported;
        // message() also closes that dialog.
        assertEquals(home.getString(R.string.msg_not_support_shake), message());

        click(home, R.id.btn_back);
        idleFor(500);
        addAccelerometer();
        reopenGame();
        closeMascot(3);
        // The sensor now exists, so reopening raises no notification dialog.
        assertNull(message());

        network(false);
        // Offline, a shake gives the no-internet message, and the gateway still holds 3 turns
        // because no turn was spent.
        shake();
        assertEquals(home.getString(R.string.msg_no_internet_connection), message());
        assertEquals(3, gateway.subscriber("79000001").luckyTurns);

        network(true);
        gateway.subscriber("79000001").luckyTurns = 0; // spent elsewhere: the gateway refuses (E002)
        shake();
        LuckyGiftDialog noTurns = giftDialog();
        assertEquals(home.getString(R.string.lucky_error_content), shown(noTurns, R.id.tv_goodluck));
        // The counter takes the gateway's zero even though the screen still showed 3 before the
        // shake.
        assertEquals(turnsText(0), text(home, R.id.tv_remaining_shake_time));
        noTurns.findViewById(R.id.button_close).performClick();

        // A further shake at zero turns gives the same no-turns dialog again.
        shake();
        assertEquals(home.getString(R.string.lucky_error_content), shown(giftDialog(), R.id.tv_goodluck));
    }

    @Test
    public void rulesPageShowsTheGatewayRules() {
        openGame(true);
        closeMascot(3);
        click(home, R.id.btn_rule);
        idleFor(500);
        assertTrue(currentFragment(home) instanceof LuckyRulesFragment);
        WebView rules = home.findViewById(R.id.rules);
        // The rules arrive from the gateway, so the test waits until the WebView has been given
        // data through loadDataWithBaseURL.
        waitFor(() -> shadowOf(rules).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(rules).getLastLoadDataWithBaseURL().data.contains("Each turn spins the wheel once"));
    }

    @Test
    public void historyShowsTheGiftJustWonAndPagesAsItScrolls() throws InterruptedException {
        gateway.setRandom(new Random(1025));
        openGame(true);
        Subscriber sub = gateway.subscriber("79000001");
        // The older gifts are dated back from the newest existing record, with i days subtracted
        // each (86400000 ms a day). Gift 13 is therefore the oldest and sorts last.
        long before = sub.records.get(sub.records.size() - 1).time;
        for (int i = 1; i <= 13; i++) { // 13 gifts won before, plus the seed's and the one won now: 15
            Subscriber.Record old = new Subscriber.Record();
            old.kind = "gift";
            old.time = before - i * 86400000L;
            old.code = "LUCKY";
            old.name = "Older gift " + i;
            sub.records.add(old);
        }
        closeMascot(3);
        shake();
        giftDialog().findViewById(R.id.button_close).performClick();

        click(home, R.id.btn_history);
        idleFor(500);
        assertTrue(currentFragment(home) instanceof LuckyHistoryFragment);
        RecyclerView list = home.findViewById(R.id.recycler_history);
        // The first page holds 12 rows, with the gift just won first.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        idleFor(100);
        assertEquals("You won 500 MB of data", rowName(list, 0));

        list.scrollBy(0, 100000);
        // Scrolling to the end loads the next page and brings in the remaining 3 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        idleFor(100);
        // The last row is scrolled into view so that findViewHolderForAdapterPosition in rowName
        // gets a bound holder instead of null.
        list.scrollToPosition(14);
        idleFor(100);
        assertEquals("Older gift 13", rowName(list, 14));
    }

    /**
     * Needs the row at that position laid out; otherwise the view holder is null.
     */
    private static String rowName(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_gift_name)).getText().toString();
    }

    @Test
    public void shareGoesToTheSocialAppOrSaysItIsMissingAndCallCentreDials() {
        openGame(true);
        closeMascot(3);
        // Write permission is granted so the share can save its screenshot to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(home, R.id.btn_share);
        // No package named com.facebook.katana is installed yet, so sharing only shows the
        // not-installed message.
        assertEquals(home.getString(R.string.msg_facebook_not_install), message());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        shadowOf(home.getPackageManager()).installPackage(app);
        click(home, R.id.btn_share);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
        Uri shot = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The first stream in the share intent is the screenshot, and it must have been written
        // with content.
        assertTrue(new java.io.File(shot.getPath()).length() > 0);
        // A screenshot that cannot be written (the storage is not a folder) is left out of the share.
        ShadowEnvironment.setExternalStorageDirectory(new java.io.File(shot.getPath()).toPath());
        click(home, R.id.btn_share);
        assertTrue(shadowOf(home).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());

        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        // Gives the tel:100 dial intent a handler in the shadow package manager, then checks that
        // the call-centre row starts that intent.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:100")), dialer);
        click(home, R.id.layout_call_center);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:100", dial.getDataString());
    }
}
