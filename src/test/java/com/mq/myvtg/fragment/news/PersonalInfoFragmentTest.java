/*
 * Robolectric tests that drive the personal info screens of ActivityHome and check them against
 * the subscriber records held by gateway. openInfo logs in, taps the user name and waits for the
 * info fragment to show the record; openEdit builds on it and opens the edit fragment from the
 * header. The small helpers read a view's text or content description from whatever fragment is on
 * top, or tap a view there. The tests cover the shown fields, saving picked occupation, hobby and
 * email, email refusal, and a picked avatar appearing on several screens.
 */
package com.mq.myvtg.fragment.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.fragment.HomeFragment;
import com.mylumitel.selfcare.app.R;

import gateway.Subscriber;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PersonalInfoFragmentTest extends AppTestBase {

    /** Text of a view of the screen on top. */
    private static String shown(ActivityHome home, int id) {
        // If the fragment on top has no view or lacks id, this throws a NullPointerException
        // instead of returning text.
        return ((TextView) currentFragment(home).getView().findViewById(id)).getText().toString();
    }

    private static String word(ActivityHome home, int id) {
        // String.valueOf turns a missing description into the text "null", so a missing
        // description fails the caller's assertEquals instead of throwing.
        return String.valueOf(currentFragment(home).getView().findViewById(id).getContentDescription());
    }

    private static void tap(ActivityHome home, int id) {
        // performClick returns false when the view has no click listener, so this catches a tap
        // that would do nothing.
        assertTrue(currentFragment(home).getView().findViewById(id).performClick());
        idleFor(500);
    }

    /** From the home screen's name to the personal info screen, loaded. */
    private ActivityHome openInfo(String msisdn, String password) {
        ActivityHome home = loginToHome(msisdn, password);
        // The name is clicked only once it has text, so the tap comes after the home screen has
        // filled it in.
        waitFor(() -> text(home, R.id.tv_user_name).length() > 0);
        click(home, R.id.tv_user_name);
        idleFor(500);
        // Waiting for a non-empty email as well as the fragment type means the record has arrived,
        // not just the empty layout.
        waitFor(() -> currentFragment(home) instanceof PersonalInfoFragment && shown(home, R.id.txt_email).length() > 0);
        return home;
    }

    private ActivityHome openEdit(String msisdn, String password) {
        ActivityHome home = openInfo(msisdn, password);
        // The header's buttons carry the word of their art.
        assertEquals(home.getString(R.string.label_btn_edit), word(home, R.id.btn_header_right));
        tap(home, R.id.btn_header_right);
        // tap has already idled, so the edit fragment must be on top by now.
        assertTrue(currentFragment(home) instanceof PersonalInfoEditFragment);
        assertEquals(home.getString(R.string.label_btn_close), word(home, R.id.btn_back));
        return home;
    }

    /** Opens the occupation or hobby list and picks the row with that name. */
    private static void choose(ActivityHome home, int container, String name) {
        // A bare ACTION_UP touch at (0, 0) goes straight to the container, not through
        // performClick.
        currentFragment(home).getView().findViewById(container)
                .dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The dialog's list is measured and laid out by hand so that it makes its row views;
        // without this getChildCount stays 0 and no row can match.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                // The row's index i serves as both position and id.
                list.performItemClick(row, i, i);
                idleFor(300);
                return;
            }
        }
        // Reached only when no laid-out row has the wanted text.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void infoShowsTheSubscribersRecord() {
        ActivityHome home = openInfo("79000001", "123456");
        Subscriber sub = gateway.subscriber("79000001");
        assertEquals(sub.name, shown(home, R.id.txt_name));
        assertEquals("79000001", shown(home, R.id.txt_phone_num));
        // The birthday is epoch milliseconds, shown as dd/MM/yyyy in the default time zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(sub.birthday)), shown(home, R.id.txt_birthday));
        assertEquals("Engineer", shown(home, R.id.txt_occupation));
        assertEquals("Music", shown(home, R.id.txt_hobby));
        assertEquals(sub.email, shown(home, R.id.txt_email));
        assertEquals(sub.cusAddress, shown(home, R.id.txt_address));
        assertEquals(sub.idNo, shown(home, R.id.txt_id_number));
    }

    @Test
    public void editSavesTheChoicesAndTheInfoScreenShowsThem() {
        ActivityHome home = openEdit("79000002", "654321");
        choose(home, R.id.container_occupation, "Teacher");
        choose(home, R.id.container_hobby, "Travel");
        type(home, R.id.value_email, "peter.cole@example.org");
        tap(home, R.id.btn_update);
        waitFor(() -> home.getString(R.string.msg_update_success).equals(dialogText(R.id.message)));

        Subscriber sub = gateway.subscriber("79000002");
        // Picking "Teacher" and "Travel" must store job id 1 and hobby id 4 in the gateway's
        // record.
        assertEquals(1, sub.jobId);
        assertEquals(4, sub.hobbyId);
        assertEquals("peter.cole@example.org", sub.email);
        // The success dialog is closed before tapping btn_close in the fragment.
        ShadowDialog.getLatestDialog().dismiss();
        tap(home, R.id.btn_close);
        assertTrue(currentFragment(home) instanceof PersonalInfoFragment);
        // Waits, because the info screen shows the new occupation only after it has loaded the
        // record again.
        waitFor(() -> "Teacher".equals(shown(home, R.id.txt_occupation)));
        assertEquals("Travel", shown(home, R.id.txt_hobby));
        assertEquals("peter.cole@example.org", shown(home, R.id.txt_email));
    }

    @Test
    public void emptyOrMalformedEmailIsRefused() {
        ActivityHome home = openEdit("79000001", "123456");
        // A lone space must count as an empty email, not as a malformed one.
        type(home, R.id.value_email, " ");
        tap(home, R.id.btn_update);
        assertEquals(home.getString(R.string.msg_empty_email), dialogText(R.id.message));
        type(home, R.id.value_email, "anna@example");
        tap(home, R.id.btn_update);
        assertEquals(home.getString(R.string.msg_wrong_email), dialogText(R.id.message));
        // Neither refused update may change the stored address.
        assertEquals("anna@example.com", gateway.subscriber("79000001").email);
    }

    @Test
    public void aPickedAvatarShowsOnInfoHomeAndMore() throws Exception {
        ActivityHome home = openEdit("79000001", "123456");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG is served for the picked URI, so reading it through the content resolver
        // returns a real picture.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        tap(home, R.id.btn_camera);
        // The camera button must start an ACTION_GET_CONTENT request for a result; the test then
        // answers it with RESULT_OK and the picked URI.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertAvatarShown(home);

        // The same avatar is checked on the edit screen, the info screen, the home screen and the
        // More tab.
        tap(home, R.id.btn_close);
        assertAvatarShown(home);
        home.onBackPressed();
        idleFor(500);
        assertTrue(currentFragment(home) instanceof HomeFragment);
        assertAvatarShown(home);
        click(home, R.id.tab_more);
        assertAvatarShown(home);
    }

    /** Waits until the avatar shows a picture Glide loaded (while fading in, the last layer). */
    private static void assertAvatarShown(ActivityHome home) {
        ImageView avatar = currentFragment(home).getView().findViewById(R.id.img_avatar);
        waitFor(() -> {
            Drawable shown = avatar.getDrawable();
            // During the cross-fade the ImageView holds a TransitionDrawable whose last layer is
            // the incoming picture.
            if (shown instanceof TransitionDrawable)
                shown = ((TransitionDrawable) shown).getDrawable(((TransitionDrawable) shown).getNumberOfLayers() - 1);
            return shown instanceof GlideDrawable;
        });
    }
}
