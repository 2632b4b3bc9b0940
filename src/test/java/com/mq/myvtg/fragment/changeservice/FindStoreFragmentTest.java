/*
 * Exercises the store finder opened from the Utilities tab, with the location providers and GPS
 * fix driven through Robolectric's LocationManager shadow. openFindStore sets provider state and
 * permission before logging in, and feedFix or sendFix then sends one fix and waits for the list
 * to hold its first cell plus five stores. rows and markers turn the store list and the map's
 * markers into comma-joined strings, so each assertion checks the whole order at once. Tests cover
 * distance ordering and recentring, leaving mid-load, location turned off, the province and
 * district choosers, name search, the detail screen's call and directions intents, and a recreated
 * activity.
 */
package com.mq.myvtg.fragment.changeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.mq.myvtg.AppTestBase;
import com.mq.myvtg.activity.ActivityHome;
import com.mq.myvtg.fragment.GGMapFragment;
import com.mq.myvtg.fragment.UtilitiesFragment;
import com.mylumitel.selfcare.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class FindStoreFragmentTest extends AppTestBase {

    /**
     * scrollToPosition first so a row far down the list falls inside the laid-out area; the
     * measure and layout at 480 by 4000 pixels then create its view holder, without which
     * findViewHolderForAdapterPosition returns null.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows below the list's first cell (the map or the header), as "name distance". */
    private static String rows(ActivityHome home, int listId) {
        // Counting from 1 skips the first cell. With two stores the result is "Central store 0.55
        // Km, Muha store 4.43 Km", the separator going before every row but the first; a list with
        // only its first cell gives an empty string.
        RecyclerView list = home.findViewById(listId);
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            rows.append(i > 1 ? ", " : "").append(((TextView) row.findViewById(R.id.txt_name)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.txt_distance)).getText());
        }
        return rows.toString();
    }

    /**
     * Titles follow the order getMarkers returns, joined with ", "; with no markers the result is
     * empty.
     */
    private static String markers(Fragment screen) {
        StringBuilder titles = new StringBuilder();
        for (Marker marker : map(screen).getMarkers())
            titles.append(titles.length() > 0 ? ", " : "").append(marker.getTitle());
        return titles.toString();
    }

    private static GoogleMap map(Fragment screen) {
        // A one-element array lets the callback lambda store the map, since a local it captures
        // must be effectively final. getMapAsync is asked of each GGMapFragment child, and waitFor
        // holds until a callback has delivered a map; with no such child none ever arrives.
        GoogleMap[] map = new GoogleMap[1];
        for (Fragment child : screen.getChildFragmentManager().getFragments())
            if (child instanceof GGMapFragment)
                ((GGMapFragment) child).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Opens the store finder from the Utilities tab with location on or off, permission granted. */
    private ActivityHome openFindStore(boolean locationOn) {
        // GPS and network providers are switched together, so the screen sees location either
        // fully on or fully off. Fine location permission is granted before the activity exists,
        // so the screen finds it already held.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityHome home = loginToHome("79000001", "123456");
        click(home, R.id.tab_utilities);
        RecyclerView functions = home.findViewById(R.id.list_view);
        // The Utilities list must hold 14 functions; the store finder is the last, at position 13.
        waitFor(() -> functions.getAdapter() != null && functions.getAdapter().getItemCount() == 14);
        row(functions, 13).performClick();
        idleFor(1000);
        assertTrue(currentFragment(home) instanceof FindStoreFragment);
        return home;
    }

    /** The GPS fix near the central store that the nearest-stores tests start from. */
    private static void feedFix(ActivityHome home) {
        // The extra second lets the map and list finish binding after the stores arrive, which
        // sendFix does not wait for.
        sendFix(home);
        idleFor(1000);
    }

    /** Sends that fix and waits for the stores near it, not for the map cell bound again. */
    private static void sendFix(ActivityHome home) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-3.38);
        fix.setLongitude(29.36);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Six items are the list's first cell plus the five stores listed in NEAREST.
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.recycleview)).getAdapter().getItemCount() == 6);
    }

    /**
     * The five stores in the order the list gives them for the fix in sendFix, nearest first, each
     * with its distance to two decimals.
     */
    private static final String NEAREST = "Central store 0.55 Km, Muha store 4.43 Km, Kamenge store 6.08 Km, "
            + "Gitega store 62.89 Km, Ngozi store 74.10 Km";

    /**
     * Before the my-location button the camera rests at latitude -3.3822, the central store's
     * position as the directions link in the detail test shows; pressing it moves the camera to
     * the fix at -3.38, 29.36 with zoom 12 and keeps all five markers.
     */
    @Test
    public void nearestStoresFollowTheGpsFixAndMyLocationRecentres() {
        ActivityHome home = openFindStore(true);
        feedFix(home);
        Fragment screen = currentFragment(home);

        assertEquals(NEAREST, rows(home, R.id.recycleview));
        assertEquals("Central store, Muha store, Kamenge store, Gitega store, Ngozi store", markers(screen));
        GoogleMap map = map(screen);
        assertEquals(-3.3822, map.getCameraTarget().latitude, 1e-9);

        map.clickMyLocationButton();
        idleFor(2000);
        assertEquals(-3.38, map.getCameraTarget().latitude, 1e-9);
        assertEquals(29.36, map.getCameraTarget().longitude, 1e-9);
        assertEquals(12, map.getCameraZoom(), 0);
        assertEquals(5, map.getMarkers().size());
    }

    /**
     * Going back 50 ms after the stores arrive, before feedFix's second of idle would have passed,
     * must still return to the Utilities screen.
     */
    @Test
    public void leavingJustAfterTheStoresArriveIsSafe() {
        ActivityHome home = openFindStore(true);
        sendFix(home);
        idleFor(50);
        home.onBackPressed();
        idleFor(1000);
        assertTrue(currentFragment(home) instanceof UtilitiesFragment);
    }

    /**
     * With both providers off the screen asks in a dialog to turn location on and lists three
     * stores at 0.00 Km with their markers; the four items waited for are the first cell and those
     * three. The dialog's positive button starts the system location settings.
     */
    @Test
    public void locationOffOffersTheSettingsAndShowsTheDefaultArea() {
        ActivityHome home = openFindStore(false);
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.recycleview)).getAdapter().getItemCount() == 4);
        idleFor(1000);

        assertEquals(home.getString(R.string.title_turn_on_gps), dialogText(R.id.title));
        assertEquals(home.getString(R.string.msg_turn_on_gps), dialogText(R.id.message));
        assertEquals("Central store 0.00 Km, Muha store 0.00 Km, Kamenge store 0.00 Km", rows(home, R.id.recycleview));
        assertEquals("Central store, Muha store, Kamenge store", markers(currentFragment(home)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    /** Presses a view with a touch-down and touch-up pair, as a finger does. */
    private static void touch(ActivityHome home, int id) {
        // dispatchTouchEvent runs the view's touch handling, which performClick skips; both events
        // use the point (1, 1) inside the view with no meta keys.
        View view = home.findViewById(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idleFor(500);
    }

    /** Picks the one area the chooser keeps for the typed filter. */
    private static void choose(ActivityHome home, String title, String filter) {
        // The chooser's title shows whether a province or a district is being chosen; the filter
        // must leave exactly one area, which is clicked, and the test then waits for the store
        // finder to return and rebind.
        waitFor(() -> currentFragment(home) instanceof ProvinceChooserFragment);
        assertEquals(title, text(home, R.id.title_line1));
        type(home, R.id.input_search, filter);
        RecyclerView areas = home.findViewById(R.id.recycleview);
        waitFor(() -> areas.getAdapter().getItemCount() == 1);
        row(areas, 0).performClick();
        idleFor(1000);
        waitFor(() -> currentFragment(home) instanceof FindStoreFragment);
        idleFor(1000);
    }

    /**
     * Opening the district chooser with no province gives a warning first. Choosing by "buj" keeps
     * three stores with their distances from the fix, then "muh" leaves only Muha store, and the
     * two value fields show Bujumbura and Muha.
     */
    @Test
    public void chosenProvinceAndDistrictReplaceTheStores() {
        ActivityHome home = openFindStore(true);
        feedFix(home);

        touch(home, R.id.btn_search_district);
        assertEquals(home.getString(R.string.msg_select_province_first), dialogText(R.id.message));
        ShadowDialog.getLatestDialog().dismiss();

        touch(home, R.id.btn_search_province);
        choose(home, home.getString(R.string.label_province_choose), "buj");
        assertEquals("Central store 0.55 Km, Muha store 4.43 Km, Kamenge store 6.08 Km", rows(home, R.id.recycleview));
        assertEquals("Central store, Muha store, Kamenge store", markers(currentFragment(home)));

        touch(home, R.id.btn_search_district);
        choose(home, home.getString(R.string.label_distric_choose), "muh");
        assertEquals("Muha store 4.43 Km", rows(home, R.id.recycleview));
        assertEquals("Muha store", markers(currentFragment(home)));
        assertEquals("Bujumbura", text(home, R.id.value_province));
        assertEquals("Muha", text(home, R.id.value_district));
    }

    /**
     * The search list's first cell is not a store, so two items mean one match, Gitega store.
     * tv_msg is gone while there is a match and shown for "zzz", which matches none.
     */
    @Test
    public void searchFiltersTheLoadedStoresByName() {
        ActivityHome home = openFindStore(true);
        feedFix(home);

        click(home, R.id.btn_header_right);
        idleFor(1000);
        type(home, R.id.edt_search, "gitega");
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.recycleview_search)).getAdapter().getItemCount() == 2);
        assertEquals("Gitega store 62.89 Km", rows(home, R.id.recycleview_search));
        assertEquals(View.GONE, home.findViewById(R.id.tv_msg).getVisibility());

        type(home, R.id.edt_search, "zzz");
        waitFor(() -> home.findViewById(R.id.tv_msg).getVisibility() == View.VISIBLE);
    }

    /**
     * Dialer and maps packages are registered so the started intents can be read back through the
     * activity shadow. Row 1 opens the central store's detail: distance, hours, address, one
     * marker and the camera at -3.3822. Calling needs a confirm dialog and starts ACTION_DIAL with
     * the store's tel: number; directions start a google.navigation URI with the store's
     * coordinates. Going back restores the nearest list and five markers.
     */
    @Test
    public void storeDetailCallsTheStoreAndOpensDirections() throws Exception {
        ActivityHome home = openFindStore(true);
        feedFix(home);
        handles(home, "com.android.dialer", Intent.ACTION_DIAL, "tel");
        handles(home, "com.google.android.apps.maps", Intent.ACTION_VIEW, "google.navigation");

        row(home.findViewById(R.id.recycleview), 1).performClick();
        // Left for another app before its map is ready, the detail screen pauses without a fault.
        home.getSupportFragmentManager().executePendingTransactions();
        // The pause and resume follow right after the detail transaction is executed, so they
        // reach the detail fragment while its map may still be loading.
        homeController.pause().resume();
        idleFor(1000);
        Fragment detail = currentFragment(home);
        assertTrue(detail instanceof FindStoreDetailFragment);
        assertEquals("0,55 Km", text(home, R.id.txt_distance)); // the app language (rn) writes a decimal comma
        assertEquals("08:00-18:00", text(home, R.id.txt_time_open));
        assertEquals("Boulevard de l'Uprona, Bujumbura", text(home, R.id.txt_address));
        assertEquals("Central store", markers(detail));
        assertEquals(-3.3822, map(detail).getCameraTarget().latitude, 1e-9);

        click(home, R.id.btn_call_shop);
        assertEquals(String.format(home.getString(R.string.msg_confirm_call_shop), "Central store"), dialogText(R.id.message));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:79100001", dial.getAction() + " " + dial.getData());

        click(home, R.id.btn_direction);
        assertEquals("google.navigation:q=-3.3822,29.3644", shadowOf(home).getNextStartedActivity().getData().toString());

        home.onBackPressed();
        idleFor(1000);
        assertEquals(NEAREST, rows(home, R.id.recycleview));
        assertEquals(5, map(currentFragment(home)).getMarkers().size());

        // Rebuilt by the system, as after a rotation, the detail screen still shows its store.
        row(home.findViewById(R.id.recycleview), 1).performClick();
        // recreate destroys and rebuilds the activity, so the address is read from
        // homeController.get(), the new instance, not from home.
        idleFor(1000);
        homeController.recreate();
        idleFor(1000);
        assertEquals("Boulevard de l'Uprona, Bujumbura", text(homeController.get(), R.id.txt_address));
    }

    /** Installs an app whose activity handles the action for the scheme. */
    private static void handles(ActivityHome home, String pkg, String action, String scheme) throws Exception {
        // Implicit intents started as activities match only filters with CATEGORY_DEFAULT, so the
        // filter carries it along with the action and scheme; the component name is the package
        // plus ".Main".
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(app, filter);
    }
}
