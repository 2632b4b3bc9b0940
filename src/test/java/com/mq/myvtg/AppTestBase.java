package com.mq.myvtg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mq.myvtg.activity.ActivityFirst;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.api.AppConfig;
import com.mq.myvtg.base.Session;
import com.mq.myvtg.config.AppConfigManager;
import com.mq.myvtg.util.AppUtils;
import com.mylumitel.selfcare.app.R;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Runs the app under Robolectric against the gateway replacement on a free local port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final ObjectMapper JSON = new ObjectMapper();
    protected GatewayServer gateway;
    /** The home screen that loginToHome opened, for tests that recreate it. */
    protected ActivityController<ActivityHome> homeController;

    @Before
    public void startGateway() throws IOException {
        gateway = GatewayServer.start(0);
        AppConfig.getInstance().gatewayUrl = gateway.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        // Robolectric keeps statics between tests: no config is carried over from the last one.
        AppConfigManager.getInstance().setAppConfig(null);
        // The phone can play the app's sounds (Robolectric's player has to be told about each source).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopGateway() {
        // Requests still on their way would call back into the next test's screens.
        Session.getInstance().cancelRequests(true);
        AppUtils.hideLoading();
        gateway.stop();
        Session.getInstance().clear();
    }

    /** The gateway's seed data as the tests' gateway starts with it. */
    protected static ObjectNode seed() throws IOException {
        return (ObjectNode) JSON.readTree(new File("stubs/gateway/seed.json"));
    }

    /** Runs the gateway again on a copy of its seed that edit changes. */
    protected void restartGateway(Consumer<ObjectNode> edit) throws IOException {
        ObjectNode seed = seed();
        edit.accept(seed);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        JSON.writeValue(file, seed);
        gateway.stop();
        gateway = GatewayServer.start(0, file.toPath());
        AppConfig.getInstance().gatewayUrl = gateway.url();
    }

    /** Logs in on the login screen as a user does and opens the home screen it leads to. */
    protected ActivityHome loginToHome(String msisdn, String password) {
        ActivityFirst first = Robolectric.buildActivity(ActivityFirst.class).setup().get();
        idleFor(1800);
        type(first, R.id.input_phone_no, msisdn);
        type(first, R.id.input_pwd, password);
        click(first, R.id.btn_login);
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        homeController = Robolectric.buildActivity(ActivityHome.class, shadowOf(first).getNextStartedActivity()).setup();
        ActivityHome home = homeController.get();
        waitFor(() -> Session.getInstance().subAccountInfo != null);
        return home;
    }

    /** Runs the main looper until the condition holds, waiting for background replies. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // The app's clock moves on with real time, so its delayed steps run while we wait.
            idleFor(20);
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Fragment currentFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(com.mylumitel.selfcare.app.R.id.fragment_container);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view not clickable: " + view, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NetworkInfo network;

    /** Takes the device's network away, or gives the same one back. */
    protected void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null)
            network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** What the pull gesture on the current screen ends in (Robolectric runs no view animation, at whose end the layout calls it). */
    protected static void pullToRefresh(FragmentActivity activity) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(currentFragment(activity).getView().findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Text of the view with this id in the newest dialog that is showing, or null. */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(id) == null)
            return null;
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
