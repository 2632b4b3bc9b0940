/*
 * Shows one store's details and its position on a Google map, and offers call and directions
 * buttons. setStore fills store and storeLatLng, and onCreateView fills the text views and asks
 * the child map fragment for its map. When the map arrives, it is centred on the store with a
 * marker, and then connectRunnable is passed to checkPermissions for fine location.
 * connectRunnable builds and connects a GoogleApiClient for location services and turns on the
 * my-location layer. After that, onStart and onStop reconnect and disconnect the client. The map
 * field is shared by the map callback, connectRunnable and the connection callbacks, and the
 * permission request is made only after map is assigned.
 */
package com.mq.myvtg.fragment.changeservice;

import android.Manifest.permission;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.fragment.GGMapFragment;
import com.mq.myvtg.model.ModelStore;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.Logger;
import com.mq.myvtg.util.MapLauncher;
import com.mylumitel.selfcare.app.R;

/**
 * Shows one store on a map, with call and directions buttons. setStore must be called before the
 * view is created, because onCreateView and the click listener read store fields with no null
 * check; a rebuilt fragment gets it back from its saved state.
 */
public class FindStoreDetailFragment extends BaseFragment {
    /**
     * Saved under the key "store" in onSaveInstanceState and read back in onCreate, so ModelStore
     * must be Serializable for both calls to compile.
     */
    private ModelStore store;
    private GoogleMap map;
    /**
     * Built from the store's latitude and longitude in setStore, so it is null until then;
     * onMapReady checks for that before placing the marker.
     */
    private LatLng storeLatLng;
    /**
     * Null until connectRunnable runs, which is why onStart and onStop test it first.
     */
    private GoogleApiClient apiClient;

    /**
     * Shared by both buttons and dispatched on the view id; any other id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_call_shop:
                Analytics.trackEvent("Call", "FindStore");
                // Final so both button listeners below can dismiss the same dialog.
                final ConfirmDialog dialog = new ConfirmDialog(getActivity());
                // The store name fills the placeholder in the confirm text's format string.
                dialog.setMessage(String.format(getString(R.string.msg_confirm_call_shop), store.name));
                dialog.setNegativeButton(getString(R.string.label_btn_close), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(getString(R.string.label_btn_call_now), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The number is dialled only from the positive button, after the user
                        // confirms.
                        AppUtils.makeCall(getActivity(), store.isdn);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            case R.id.btn_direction:
                MapLauncher.launchDirections(getActivity(), storeLatLng);
                break;

            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system rebuilt gets its store back from the saved state.
        if (store == null && savedInstanceState != null)
            setStore((ModelStore) savedInstanceState.getSerializable("store"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every save, even when store is still null.
        outState.putSerializable("store", store);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgmt_find_store_detail, container, false);
        initHeader(view);
        // header is only usable after initHeader has run on this view.
        header.setBackgroundResource(R.drawable.header_splitter);

        ((GGMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap gMap) {
                // Kept for onPause, connectRunnable and onConnected, which all use it after this
                // point.
                map = gMap;
                // With no map, the method returns before the permission request, so location is
                // never enabled.
                if (map == null) {
                    return;
                }
                // The same top padding is set again once location is turned on, in connectRunnable
                // and in onConnected.
                map.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dimen20dp), 0, 0);

                if (storeLatLng != null) {
                    // Zoom level 12 is used for the first view of the store.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(storeLatLng, 12));
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_store_item_n);
                    MarkerOptions marker = new MarkerOptions().position(storeLatLng).title(store.name)
                            .snippet(store.addr).icon(icon);
                    map.addMarker(marker);
                }

                // Requested only here, after map is set, because connectRunnable calls
                // map.setMyLocationEnabled without a null check.
                checkPermissions(new String[] { permission.ACCESS_FINE_LOCATION }, connectRunnable, null);
            }
        });

        int[] ids = new int[] { R.id.btn_direction, R.id.btn_call_shop };
        for (int buttonId : ids) {
            view.findViewById(buttonId).setOnClickListener(clickListener);
        }

        TextView distanceView = (TextView) view.findViewById(R.id.txt_distance);
        TextView openView = (TextView) view.findViewById(R.id.txt_time_open);
        TextView addrView = (TextView) view.findViewById(R.id.txt_address);

        // Two decimals with the default locale, for example 3.456 becomes "3.46 Km".
        distanceView.setText(String.format("%.02f Km", store.distance));
        openView.setText(store.openTime);
        addrView.setText(store.addr);

        return view;
    }

    /**
     * Chainable setter. A null argument throws NullPointerException on the latitude read.
     */
    public FindStoreDetailFragment setStore(ModelStore store) {
        this.store = store;
        storeLatLng = new LatLng(store.latitude, store.longitude);
        return this;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running camera move while the screen is paused.
        if (map != null)
            map.stopAnimation();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only a connected client; onStart connects it again.
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    private Runnable connectRunnable = new Runnable() {

        @Override
        public void run() {
            apiClient = new GoogleApiClient.Builder(getActivity()).addApi(com.google.android.gms.location.LocationServices.API)
                    .addConnectionCallbacks(connectionCallbacks).addOnConnectionFailedListener(connectionFailedListener).build();
            apiClient.connect();
            // Unlike onConnected, this call is not wrapped in a SecurityException catch.
            map.setMyLocationEnabled(true);
            map.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dimen20dp), 0, 0);
        }
    };

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnectionSuspended(int cause) {
            Logger.debug(tag, "GoogleApiClient onConnectionSuspended " + cause);
        }

        @Override
        public void onConnected(Bundle bundle) {
            Logger.debug(tag, "GoogleApiClient onConnected");
            try {
                // A SecurityException here is logged, and the layer stays as it was.
                map.setMyLocationEnabled(true);
                map.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dimen20dp), 0, 0);
            } catch (SecurityException e) {
                Logger.error(e);
            }

        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // A failure is only logged, with no retry.
            Logger.debug(tag, "GoogleApiClient onConnectionFailed " + result);
        }
    };

}
