/*
 * Tests VasFunctionFragment, which shows a gateway page in a WebView and serves that page's calls
 * through a JavaScript bridge named "Android". Because Robolectric runs no JavaScript, the test
 * calls the bridge object directly. It loads the page's function content, runs an airtime advance
 * twice and sends a USSD code with and without the call permission. Finally it checks that the
 * reseeded music tile loads its own page.
 */
package com.mq.myvtg.fragment;

import static com.mq.myvtg.fragment.changeservice.DataPackageFragmentTest.dialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityHome;
import com.mylumitel.selfcare.app.R;

import gateway.Subscriber;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VasFunctionFragmentTest extends AppTestBase {

    @Test
    public void airtimePageLoadsItsFunctionPageAndRunsTheBridgeCalls() throws Exception {
        // Sets the eighth tile (index 7, funct_08) to functType 1 and gives MUSIC a copy of the
        // AIRTIME page, so that tile opens a page too.
        restartGateway(seed -> { // the music tile opens a page of its own
            ((ObjectNode) seed.get("appConfig").get("home").get(7)).put("functType", 1);
            ((ObjectNode) seed.get("vasPages")).set("MUSIC", seed.get("vasPages").get("AIRTIME"));
        });
        ActivityHome home = loginToHome("79000001", "123456");
        waitFor(() -> text(home, R.id.funct_07_label).length() > 0);
        // Tile 7 opens the airtime page at the gateway's /page/AIRTIME address.
        click(home, R.id.funct_07);
        idleFor(500);
        assertTrue(currentFragment(home) instanceof VasFunctionFragment);
        WebView web = home.findViewById(R.id.vasfunctwebview);
        waitFor(() -> (gateway.url() + "/page/AIRTIME").equals(shadowOf(web).getLastLoadedUrl()));

        // Robolectric runs no JavaScript: the page's calls go straight to the bridge it is given.
        VasFunctionFragment.JsBridge page = (VasFunctionFragment.JsBridge) shadowOf(web).getJavascriptInterface("Android");
        // The bridge fetches the function page for AIRTIME and loads it as HTML with a base URL.
        // The test waits for text from the gateway's answer.
        page.wsGetServiceFuntionPage("{\"serviceCode\":\"AIRTIME\"}");
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("(10% fee)"));

        // The third argument is shown as a confirmation. After the positive button, the fourth or
        // fifth argument is shown, depending on whether the gateway accepts the request.
        page.doActionService("wsDoAdvanceAirtime", "performDoActionService", "Borrow 1000 FBu?", "You received 1000 FBu",
                "The advance failed", "1", "AIRTIME", "{\"amount\":1000}");
        assertEquals("Borrow 1000 FBu?", dialogText(R.id.message));
        dialogButton(R.id.btn_positive);
        waitFor(() -> "You received 1000 FBu".equals(dialogText(R.id.message)));
        Subscriber anna = gateway.subscriber("79000001");
        assertEquals(51000, anna.mainAcc, 0);
        // The debt is 1100, which is 1000 plus the 10% fee: 1000 × 1.1 = 1100.
        assertEquals(1100, anna.debPost, 0);

        // A second advance before paying back is refused: the page's error text shows.
        page.doActionService("wsDoAdvanceAirtime", "performDoActionService", "Borrow 1000 FBu?", "You received 1000 FBu",
                "The advance failed", "1", "AIRTIME", "{\"amount\":1000}");
        dialogButton(R.id.btn_positive);
        waitFor(() -> "The advance failed".equals(dialogText(R.id.message)));
        // The refused second advance leaves the balance at 51000.
        assertEquals(51000, anna.mainAcc, 0);

        page.sendUssd("", "", "*123#");
        // Without CALL_PHONE the bridge shows a toast and does not dial.
        assertEquals("Permission denied!", ShadowToast.getTextOfLatestToast());
        // The app asked for the call permission instead of dialling.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.sendUssd("", "", "*123#");
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The '#' in the USSD code is encoded as %23 in the tel URI.
        assertEquals("tel:*123%23", call.getDataString());

        home.onBackPressed();
        idleFor(500);
        click(home, R.id.funct_08);
        idleFor(500);
        WebView music = currentFragment(home).getView().findViewById(R.id.vasfunctwebview);
        // The music tile now loads /page/MUSIC, which the seed filled from the AIRTIME page.
        waitFor(() -> (gateway.url() + "/page/MUSIC").equals(shadowOf(music).getLastLoadedUrl()));
    }
}
