/*
 * Runs the launch activity through its splash into the login screen and checks each way in,
 * password, one-time code, forgotten password and sign-up, all answered by the test gateway, plus
 * the input warnings and the language switch. A successful login shows as a session token
 * appearing and the activity starting ActivityHome and finishing. Codes and passwords sent to a
 * number are read back from the gateway through lastCode, so each flow triggers a send before
 * reading it.
 */
package com.mq.myvtg.fragment.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityFirst;
import com.mq.myvtg.base.Session;
import com.mq.myvtg.util.DeviceUtils;
import com.mylumitel.selfcare.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginFragmentTest extends AppTestBase {

    /** Starts the app as its launcher does and waits out the splash. */
    private ActivityFirst startApp() {
        // setup takes the activity through create, start and resume, and the 1800 ms idle covers
        // the splash, after which the login layout is shown.
        ActivityFirst activity = Robolectric.buildActivity(ActivityFirst.class).setup().get();
        idleFor(1800);
        return activity;
    }

    private String message() {
        return dialogText(R.id.message);
    }

    private void assertOpenedMain(ActivityFirst activity) {
        // getNextStartedActivity gives the intent the app started, and isFinishing confirms the
        // login screen closed itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mq.myvtg.activity.ActivityHome", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private void login(ActivityFirst activity, String phone, String password) {
        type(activity, R.id.input_phone_no, phone);
        type(activity, R.id.input_pwd, password);
        click(activity, R.id.btn_login);
    }

    /**
     * The saved user name is set before the activity is built and READ_SMS is denied; the splash
     * is visible first and the login layout gone, and after 1800 ms they swap, with the number
     * filled in.
     */
    @Test
    public void startShowsSplashThenLoginWithSavedNumber() {
        DeviceUtils.setCurrentUserName(RuntimeEnvironment.getApplication(), "79000001");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_SMS);
        ActivityFirst activity = Robolectric.buildActivity(ActivityFirst.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_splash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_login).getVisibility());

        idleFor(1800);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_splash).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_login).getVisibility());
        assertEquals("79000001", text(activity, R.id.input_phone_no));
        // The saved number needs no look at the SIM, so no SMS permission is asked for.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * The number is typed with three more leading digits than the session and saved user name end
     * up holding: 25779000001 becomes 79000001.
     */
    @Test
    public void passwordLoginOpensMainAndKeepsTheSubscriber() {
        ActivityFirst activity = startApp();
        login(activity, "25779000001", "123456");
        waitFor(() -> Session.getInstance().token != null);

        assertEquals("79000001", Session.getInstance().getPhoneNumber());
        assertTrue(Session.getInstance().isPrepaid());
        assertEquals("79000001", DeviceUtils.getCurrentUserName(activity));
        assertOpenedMain(activity);
    }

    /**
     * With a wrong password the dialog shows the gateway's own text, no token is set and no
     * activity is started.
     */
    @Test
    public void wrongPasswordShowsTheGatewayMessage() {
        ActivityFirst activity = startApp();
        login(activity, "79000002", "000000");
        waitFor(() -> message() != null);

        assertEquals("Wrong phone number or password", message());
        assertEquals(null, Session.getInstance().token);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Neither check waits, so both warnings come up on the click itself; the first dialog is
     * dismissed so message reads the second.
     */
    @Test
    public void emptyPhoneOrPasswordShowsItsWarning() {
        ActivityFirst activity = startApp();
        login(activity, "", "123456");
        assertEquals(activity.getString(R.string.msg_warning_enter_phone_number), message());

        ShadowDialog.getLatestDialog().dismiss();
        login(activity, "79000001", "");
        assertEquals(activity.getString(R.string.msg_warning_enter_password), message());
    }

    /**
     * Login with no code gives the enter-code warning. The first code is kept, resend is pressed,
     * and once the resend button is visible again the outbox holds two messages; the code typed is
     * the newest. The resulting session has subtype 2.
     */
    @Test
    public void otpLoginWithTheCodeFromTheSms() {
        ActivityFirst activity = startApp();
        type(activity, R.id.input_phone_no, "79000002");
        click(activity, R.id.btn_get_opt);
        waitFor(() -> currentFragment(activity) instanceof OtpFragment);

        click(activity, R.id.btn_login);
        assertEquals(activity.getString(R.string.msg_warning_enter_otp), message());
        ShadowDialog.getLatestDialog().dismiss();

        String first = gateway.lastCode("79000002");
        click(activity, R.id.btn_resend);
        waitFor(() -> activity.findViewById(R.id.btn_resend).getVisibility() == View.VISIBLE);
        assertEquals(2, gateway.outbox("79000002").size());
        assertNotEquals(null, first);

        type(activity, R.id.input_otp_code, gateway.lastCode("79000002"));
        click(activity, R.id.btn_login);
        waitFor(() -> Session.getInstance().token != null);
        assertEquals(2, Session.getInstance().getSubType());
        assertOpenedMain(activity);
    }

    /**
     * After the code-sent notice is dismissed, the newest dialog is the one asking for the code.
     * The gateway then sends a new password, which lastCode returns and which logs in.
     */
    @Test
    public void forgotPasswordSendsANewPasswordThatLogsIn() {
        ActivityFirst activity = startApp();
        type(activity, R.id.input_phone_no, "79000001");
        click(activity, R.id.btn_forgot_pwd);
        waitFor(() -> activity.getString(R.string.msg_forgot_pass_get_otp_success).equals(message()));
        ShadowDialog.getLatestDialog().dismiss();
        idleFor(300);

        Dialog otpDialog = ShadowDialog.getLatestDialog();
        ((EditText) otpDialog.findViewById(R.id.edt_otp_code)).setText(gateway.lastCode("79000001"));
        otpDialog.findViewById(R.id.btn_positive).performClick();
        waitFor(() -> activity.getString(R.string.msg_forgot_pass_get_pass_success).equals(message()));
        ShadowDialog.getLatestDialog().dismiss();

        login(activity, "79000001", gateway.lastCode("79000001"));
        waitFor(() -> Session.getInstance().token != null);
        assertOpenedMain(activity);
    }

    /**
     * Signing up 79000003 succeeds once and is refused with the gateway's text the second time;
     * back on login, the password sent at sign-up logs in.
     */
    @Test
    public void signUpCreatesAnAccountWhosePasswordLogsIn() {
        ActivityFirst activity = startApp();
        click(activity, R.id.btn_signup);
        assertTrue(currentFragment(activity) instanceof SignUpFragment);

        type(activity, R.id.input_phone_no, "79000003");
        click(activity, R.id.btn_signup);
        waitFor(() -> message() != null);
        assertEquals(activity.getString(R.string.msg_signup_success), message());
        ShadowDialog.getLatestDialog().dismiss();

        click(activity, R.id.btn_signup);
        waitFor(() -> message() != null);
        assertEquals("This number already has an account", message());
        ShadowDialog.getLatestDialog().dismiss();

        activity.onBackPressed();
        idleFor(300);
        login(activity, "79000003", gateway.lastCode("79000003"));
        waitFor(() -> Session.getInstance().token != null);
        assertOpenedMain(activity);
    }

    /**
     * Each tap of the switch toggles the labels: the first to English, with "en" saved as the
     * current language, the second back to the starting text.
     */
    @Test
    public void languageSwitchRelabelsTheLoginScreen() {
        ActivityFirst activity = startApp();
        assertEquals("Inomero ya terefone", text(activity, R.id.label_phone_no));

        click(activity, R.id.relativeSwitchLanguage);
        assertEquals("Phone number", text(activity, R.id.label_phone_no));
        assertEquals("en", DeviceUtils.getCurrentLang(activity));

        click(activity, R.id.relativeSwitchLanguage);
        assertEquals("Inomero ya terefone", text(activity, R.id.label_phone_no));
    }
}
