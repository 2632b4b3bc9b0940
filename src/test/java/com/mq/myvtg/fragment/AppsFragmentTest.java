/*
 * Checks the Apps tab, which shows a banner row followed by one row per app. Tapping an app shows
 * a dialog describing it instead of launching it. A second activity, whose gateway URL points at a
 * port nothing listens on, must still list the same apps.
 */
package com.mq.myvtg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.api.AppConfig;
import com.mylumitel.selfcare.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppsFragmentTest extends AppTestBase {

    /**
     * Switches to the Apps tab and waits for three items: the banner and two apps. It then
     * measures and lays out the list by hand, because without a layout pass the RecyclerView binds
     * no view holders and findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView appsOf(ActivityHome home) {
        click(home, R.id.tab_apps);
        RecyclerView list = home.findViewById(R.id.rv_app);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 3000);
        return list;
    }

    /**
     * Row i must already be laid out by appsOf; otherwise the holder lookup gives null and this
     * throws.
     */
    private static String rowText(RecyclerView list, int i, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void appsTabShowsTheBannerAndAppsAndAnAppsDescription() {
        ActivityHome home = loginToHome("79000001", "123456");
        RecyclerView list = appsOf(home);
        assertNotNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_banner));
        assertEquals("Self care", rowText(list, 1, R.id.txt_name));
        assertEquals("Your account", rowText(list, 1, R.id.txt_desc));
        assertEquals("Music", rowText(list, 2, R.id.txt_name));

        // Position 2 is the Music app; position 0 is the banner.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idleFor(300);
        assertEquals("Music", dialogText(R.id.title));
        assertEquals("Listen to music and set ring-back tones.", dialogText(R.id.message));
        assertEquals(home.getString(R.string.label_btn_close), dialogText(R.id.btn_negative));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // After the positive button is clicked, the description dialog must no longer be showing.
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());

        // With the gateway URL pointing at a closed local port, the new activity cannot reach the
        // gateway, yet its third row still reads Music.
        AppConfig.getInstance().gatewayUrl = "http://127.0.0.1:1";
        ActivityHome offline = Robolectric.buildActivity(ActivityHome.class).setup().get();
        assertEquals("Music", rowText(appsOf(offline), 2, R.id.txt_name));
    }
}
