/*
 * Tests the change-password screen reached from the More tab. change() fills the three fields,
 * taps change, returns the message dialog's text and dismisses it. Results are checked against the
 * password hash the gateway stores and against a fresh login on a new ActivityFirst.
 */
package com.mq.myvtg.fragment.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityFirst;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.fragment.MoreFragmentTest;
import com.mq.myvtg.util.PasswordEncoder;
import com.mylumitel.selfcare.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ChangePasswordFragmentTest extends AppTestBase {

    private ActivityHome openChangePassword(String msisdn, String password) {
        ActivityHome home = loginToHome(msisdn, password);
        click(home, R.id.tab_more);
        // The menu row is tapped through MoreFragmentTest's shared helper and index constant.
        MoreFragmentTest.tapMenu(home, MoreFragmentTest.PASSWORD);
        assertTrue(currentFragment(home) instanceof ChangePasswordFragment);
        return home;
    }

    /** Fills the three fields and taps change; returns the message shown. */
    private static String change(ActivityHome home, String old, String pwd, String confirm) {
        type(home, R.id.input_old_pwd, old);
        type(home, R.id.input_new_pwd, pwd);
        type(home, R.id.input_confirm_pwd, confirm);
        click(home, R.id.btn_change_pwd);
        // The message may appear only after a gateway reply, so it is awaited. It is then
        // dismissed so the next change() call cannot read the previous message.
        waitFor(() -> dialogText(R.id.message) != null);
        String message = dialogText(R.id.message);
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    @Test
    public void newPasswordReplacesTheOldOneAtLogin() {
        ActivityHome home = openChangePassword("79000001", "123456");
        assertEquals(home.getString(R.string.msg_change_pwd_success), change(home, "123456", "24680", "24680"));
        assertEquals("", text(home, R.id.input_old_pwd));
        // The gateway keeps PasswordEncoder.encode of the new password, and the old-password field
        // is cleared on success.
        assertEquals(PasswordEncoder.encode("24680"), gateway.subscriber("79000001").passwordHash);

        ActivityFirst first = Robolectric.buildActivity(ActivityFirst.class).setup().get();
        idleFor(1800);
        type(first, R.id.input_phone_no, "79000001");
        type(first, R.id.input_pwd, "123456");
        click(first, R.id.btn_login);
        // A new login with the old password is refused before the new password logs in.
        waitFor(() -> "Wrong phone number or password".equals(dialogText(R.id.message)));
        loginToHome("79000001", "24680");
    }

    @Test
    public void inputChecksAndAWrongOldPasswordShowTheirMessages() {
        ActivityHome home = openChangePassword("79000002", "654321");
        // Each case breaks one rule with the others satisfied, so each expected message comes from
        // that rule alone.
        assertEquals(home.getString(R.string.msg_change_pwd_enter_old_pass), change(home, "", "1111", "1111"));
        assertEquals(home.getString(R.string.msg_change_pwd_enter_new_pass), change(home, "654321", "", ""));
        assertEquals(home.getString(R.string.msg_change_pwd_same_pass), change(home, "654321", "654321", "654321"));
        assertEquals(home.getString(R.string.msg_change_pwd_confirm_new_pass), change(home, "654321", "1111", ""));
        assertEquals(home.getString(R.string.msg_change_pwd_wrong_confirm), change(home, "654321", "1111", "2222"));
        // An old password that passes every input check but does not match is answered with "Wrong
        // password".
        assertEquals("Wrong password", change(home, "000000", "1111", "1111"));
        // After all the failures the stored hash still encodes the original password.
        assertEquals(PasswordEncoder.encode("654321"), gateway.subscriber("79000002").passwordHash);
    }
}
