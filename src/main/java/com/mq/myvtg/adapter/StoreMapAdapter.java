/*
 * Shows a Google map cell at position 0 followed by one row per store, puts a marker on the map
 * for each store, and tracks the user's location through a GoogleApiClient. Binding the map cell
 * sets its size and, after a 270 ms delay, loads the map. On the first load a GGMapFragment is
 * added as a child of the host fragment. onMapReady then keeps the map, draws markers and passes
 * connectLocationTask to the host fragment's fine-location permission check; that task connects
 * the client and registers for location updates. markersAdded makes refreshMarkers draw at most
 * once per store list, and setStores, onMapReady and recycling the map cell reset it. Recycling
 * stops updates, resumeMap restarts them, and release drops the map, client, view and listener
 * references.
 */
package com.mq.myvtg.adapter;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.fragment.GGMapFragment;
import com.mq.myvtg.model.ModelStore;
import com.mq.myvtg.util.Logger;
import com.mq.myvtg.util.PackageService.AreaType;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StoreMapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The filtered list used by subclasses. Here it is only read by the row click handler to pick
     * which list to index.
     */
    protected List<ModelStore> searchResults = new ArrayList<>();
    private BaseFragment fragment;
    private GGMapFragment.TouchCallback touchCallback;

    private static final String TAG = "h";
    private GGMapFragment mapFragment;
    private String provinceName;
    private String districtName;
    /**
     * The most recently created map cell, so setProvinceName and setDistrict can update its texts
     * straight away.
     */
    private MapViewHolder mapViewHolder;
    private FrameLayout mapLayout;
    private StoreMapListener listener;
    /**
     * Set by the my-location button when a location is known, and read by refreshMarkers to skip
     * one move to the first store.
     */
    private boolean myLocationClicked = false;
    public boolean markersAdded = false;
    /**
     * Only clearStores sets this, and nothing in this class resets it, so getItemCount returns 0
     * from then on, even after setStores.
     */
    private boolean cleared = false;
    protected List<ModelStore> stores = new ArrayList<>();

    private GoogleMap myMap;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private Location lastLocation;
    private LocationListener locationListener;

    private TextView loadingMapText;

    public StoreMapAdapter(BaseFragment fragment, GGMapFragment.TouchCallback touchCallback, StoreMapListener listener) {
        this.fragment = fragment;
        this.touchCallback = touchCallback;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        if (cleared) {
            return 0;
        }
        if (stores != null) {
            // One extra row holds the map. Example: 3 stores give 4 rows, and a null list still
            // gives the map row alone.
            return stores.size() + 1;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the map cell at position 0, and type 2 is a store row.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Subclasses can override this to replace the map cell. This version also records the holder
     * in mapViewHolder.
     */
    public RecyclerView.ViewHolder createMapViewHolder(LayoutInflater li, ViewGroup parent) {
        View view = li.inflate(R.layout.cell_find_store_00, parent, false);
        mapViewHolder = new MapViewHolder(view);
        return mapViewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return createMapViewHolder(li, parent);
        } else {
            return createStoreViewHolder(li, parent);
        }
    }

    // The map cell was released: stop location updates; the next bind draws the markers again.
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing mapAdded lets the next loadMap run. Because mapFragment is kept, that run
        // reconnects the client and redraws markers instead of adding a new fragment.
        if (holder instanceof MapViewHolder) {
            ((MapViewHolder) holder).mapAdded = false;
            markersAdded = false;
            stopMapUpdates();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row 0 schedules a map load. Store rows read stores at position - 1, so row 1 shows the
        // first store.
        if (holder instanceof MapViewHolder) {
            ((MapViewHolder) holder).scheduleMapLoad();
        } else {
            ((StoreViewHolder) holder).bind(stores.get(position - 1));
        }
    }

    /**
     * The name is kept for map cells created later and is also pushed to the current cell.
     */
    public void setProvinceName(String name) {
        this.provinceName = name;
        if (mapViewHolder != null) {
            mapViewHolder.provinceText.setText(this.provinceName);
        }
    }

    class MapViewHolder extends RecyclerView.ViewHolder {
        TextView provinceText;
        TextView districtText;
        RelativeLayout mapContainer;
        boolean mapAdded = false;
        /**
         * The listener is called only on ACTION_UP. Returning false leaves the view's own touch
         * handling in place.
         */
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
                    switch (v.getId()) {
                        case R.id.btn_search_province:
                            listener.onProvinceClick(AreaType.Province);
                            break;
                        case R.id.btn_search_district:
                            listener.onProvinceClick(AreaType.District);
                            break;
                    }
                }
                return false;
            }
        };

        /**
         * The texts start from the names set before this cell existed.
         */
        public MapViewHolder(View view) {
            super(view);

            provinceText = (TextView) view.findViewById(R.id.value_province);
            provinceText.setText(provinceName);
            view.findViewById(R.id.btn_search_province).setOnTouchListener(touchListener);
            districtText = (TextView) view.findViewById(R.id.value_district);
            districtText.setText(districtName);
            view.findViewById(R.id.btn_search_district).setOnTouchListener(touchListener);
            // loadingMapText and mapLayout are adapter fields, so they always point at the most
            // recently created map cell.
            loadingMapText = (TextView) view.findViewById(R.id.loading_map_tv);
            mapContainer = (RelativeLayout) view.findViewById(R.id.container_map);
            mapLayout = (FrameLayout) view.findViewById(R.id.map_layout);
        }

        /**
         * Does nothing while mapAdded is true. The first call creates the map fragment and waits
         * for onMapReady. Later calls reuse that fragment, call connect() on the client and redraw
         * markers right away.
         */
        private void loadMap() {
            if (!mapAdded) {
                // The map stays hidden behind the loading text until it is ready or reused.
                loadingMapText.setVisibility(View.VISIBLE);
                markersAdded = false;
                mapLayout.setVisibility(View.INVISIBLE);
                if (mapFragment == null) {
                    mapFragment = new GGMapFragment().setListener(touchCallback);
                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            MapViewHolder.this.onMapReady(googleMap);
                        }
                    });
                    // With no host fragment, the map fragment is created but never attached, and
                    // mapAdded stays false.
                    if (fragment != null) {
                        FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
                        transaction.add(mapLayout.getId(), mapFragment);
                        transaction.addToBackStack(GGMapFragment.class.getSimpleName());
                        transaction.commit();
                        mapAdded = true;
                    }
                } else {
                    if (googleApiClient != null) {
                        googleApiClient.connect();
                    }
                    refreshMarkers();
                    if (loadingMapText != null) {
                        loadingMapText.setVisibility(View.GONE);
                    }
                    if (mapLayout != null) {
                        mapLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        private void onMapReady(GoogleMap googleMap) {
            // The new map has no markers yet, so markersAdded is reset below and refreshMarkers
            // then draws them.
            myMap = googleMap;
            if (loadingMapText != null) {
                loadingMapText.setVisibility(View.GONE);
            }
            markersAdded = false;
            myMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    Log.e("MAPS", "My location click!");

                    if (lastLocation != null) {
                        // Returning false below also lets the map's default my-location behaviour
                        // run after this camera move.
                        myLocationClicked = true;
                        myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                lastLocation.getLatitude(),
                                lastLocation.getLongitude()), 12));
                    }
                    if (listener != null) {
                        listener.onMyLocationClick();
                    }
                    return false;
                }
            });
            refreshMarkers();
            if (fragment != null) {
                // connectLocationTask goes to the host fragment together with the fine-location
                // permission.
                fragment.checkPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, connectLocationTask, null);
            }
            if (mapLayout != null) {
                mapLayout.setVisibility(View.VISIBLE);
            }
            // A location kept from an earlier connection centres the new map on the user at zoom
            // 12.
            if (lastLocation != null) {
                myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 12));
            }
        }

        /**
         * With stores, the cell wraps its content and the map gets a fixed height from a dimension
         * resource. With no stores, the map cell fills the whole list.
         */
        private void updateMapLayout() {
            if ((stores != null && stores.size() != 0)
                    ) {
                itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mapContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemView.getContext().getResources().getDimensionPixelSize(R.dimen.find_store_map_height)));
            } else {
                itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                mapContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * The Handler posts on the looper of the thread that binds the cell. Exceptions from
         * layout or posting are swallowed.
         */
        public void scheduleMapLoad() {
            try {
                updateMapLayout();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // release() during the delay has dropped the cell's views: nothing to load.
                        if (mapLayout != null)
                            loadMap();
                    }
                }, 270);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Like setProvinceName: the name is kept for later cells and pushed to the current one.
     */
    public void setDistrict(String name) {
        this.districtName = name;
        if (mapViewHolder != null) {
            mapViewHolder.districtText.setText(this.districtName);
        }
    }

    /**
     * The caller's list is copied, not kept. Null or empty input clears the stores. When both the
     * old and new lists are empty, no rebind happens and the loading text is hidden. markersAdded
     * is reset so refreshMarkers draws the new list when the rebound map cell loads the map again.
     */
    public void setStores(List<ModelStore> stores) {
        if (this.stores == null) {
            this.stores = new ArrayList<>();
        }
        int oldSize = this.stores.size();
        this.stores.clear();
        if (stores != null && stores.size() > 0) {
            this.stores.addAll(stores);
        }
        int newSize = this.stores.size();
        markersAdded = false;
        // Example: going from 3 stores to 0 rebinds and shows the loading text, while going from 0
        // to 0 only hides it.
        if (oldSize == 0 && newSize == 0) {
            if (loadingMapText != null) {
                loadingMapText.setVisibility(View.GONE);
            }
        } else {
            notifyDataSetChanged();
            if (loadingMapText != null) {
                loadingMapText.setVisibility(View.VISIBLE);
            }
        }
    }

    public RecyclerView.ViewHolder createStoreViewHolder(LayoutInflater li, ViewGroup parent) {
        View v = li.inflate(R.layout.cell_find_store_01, parent, false);
        return new StoreViewHolder(v);
    }

    class StoreViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView addressText;
        TextView distanceText;

        public StoreViewHolder(final View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.txt_name);
            addressText = (TextView) view.findViewById(R.id.txt_address);
            distanceText = (TextView) view.findViewById(R.id.txt_distance);
            // Store rows are offset by the map row, so adapter position 2 reads index 1. An empty
            // searchResults means the full stores list is indexed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        if (searchResults.size() == 0) {
                            listener.onStoreClick(stores.get(StoreViewHolder.this.getAdapterPosition() - 1));
                        } else {
                            listener.onStoreClick(searchResults.get(StoreViewHolder.this.getAdapterPosition() - 1));
                        }
                    }
                }
            });
        }

        void bind(ModelStore modelStore) {
            nameText.setText(modelStore.name);
            addressText.setText(modelStore.addr);
            // Locale.US keeps a dot as the decimal mark on every device: a distance of 1.5 shows
            // as "1.50 Km".
            distanceText.setText(String.format(Locale.US, "%.2f Km", modelStore.distance));
        }
    }

    /**
     * Builds the client only once, and later runs just call connect() and setMyLocationEnabled(true)
     * again. On connect, the request and listener are created once each and then registered for
     * updates. Any error is logged and dropped.
     */
    public Runnable connectLocationTask = new Runnable() {
        @Override
        public void run() {
            if (googleApiClient == null) {
                // The host fragment's context is needed here, so this must not run while fragment
                // is null, as it is after release.
                googleApiClient = new GoogleApiClient.Builder(fragment.getContext())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnectionSuspended(int cause) {
                                Logger.debug(TAG, "GoogleApiClient onConnectionSuspended " + cause);
                            }

                            @Override
                            public void onConnected(Bundle bundle) {
                                Logger.debug(TAG, "GoogleApiClient onConnected");
                                try {
                                    if (myMap != null) {
                                        myMap.setMyLocationEnabled(true);
                                    }
                                    if (locationRequest == null) {
                                        // Balanced accuracy, asking for a fix every 3 s and
                                        // accepting them no faster than once per second.
                                        locationRequest = LocationRequest.create()
                                                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                                                .setInterval(3000L)
                                                .setFastestInterval(1000L);
                                    }
                                    if (locationListener == null) {
                                        locationListener = new LocationListener() {
                                            @Override
                                            public void onLocationChanged(Location location) {
                                                try {
                                                    // Only the first fix notifies the listener and moves
                                                    // the camera to zoom 12. Later fixes only update
                                                    // lastLocation.
                                                    if (lastLocation == null) {
                                                        double lat = location.getLatitude();
                                                        double longi = location.getLongitude();
                                                        if (listener != null) {
                                                            listener.onLocationChanged(lat, longi);
                                                        }
                                                        if (myMap != null) {
                                                            myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,
                                                                    longi), 12));
                                                        }
                                                    }
                                                    lastLocation = location;
                                                } catch (Exception e) {
                                                    Log.e(TAG, "location change error!");
                                                }
                                            }
                                        };
                                    }
                                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                            }
                        })
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult result) {
                                Logger.debug(TAG, "GoogleApiClient onConnectionFailed " + result);
                            }
                        })
                        .build();
            }
            googleApiClient.connect();
            if (myMap != null) {
                myMap.setMyLocationEnabled(true);
            }
        }
    };

    public List<ModelStore> getStores() {
        return stores;
    }

    /**
     * Because cleared is set, the map row also disappears and the list shows no rows.
     */
    public void clearStores() {
        if (stores != null) {
            stores.clear();
        }
        cleared = true;
        notifyDataSetChanged();
    }

    public void release() {
        // locationListener is created only inside the client's onConnected callback, so when it is
        // set, the client exists too.
        if (locationListener != null && locationRequest != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        }
        // This order disconnects the client before the stores are cleared and the references are
        // dropped.
        stopMapUpdates();
        clearStores();
        mapFragment = null;
        touchCallback = null;
        myMap = null;
        fragment = null;
        mapViewHolder = null;
        mapLayout = null;
        listener = null;
        googleApiClient = null;
        loadingMapText = null;
        locationRequest = null;
        locationListener = null;
        lastLocation = null;
        districtName = null;
        provinceName = null;
    }

    /**
     * Disconnecting ends location updates but keeps the client, so resumeMap or a later loadMap
     * can connect it again.
     */
    public void stopLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /** Starts location updates again after stopMapUpdates, once the client exists. */
    public void resumeMap() {
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Called when the map cell is recycled and by release.
     */
    public void stopMapUpdates() {
        if (myMap != null) {
            myMap.stopAnimation();
        }
        stopLocationUpdates();
    }

    /**
     * Draws every store once per reset of markersAdded, in place of the markers drawn before. The
     * flag is set before the loop even when myMap is null. An empty list leaves the flag false.
     */
    public void refreshMarkers() {
        if (markersAdded) {
            return;
        }
        if (myMap != null) {
            myMap.clear();
        }
        if (stores.size() > 0) {
            markersAdded = true;
            // One icon is built and shared by every marker.
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_store_item_n);
            for (int i = 0; i < stores.size(); i++) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(stores.get(i).latitude, stores.get(i).longitude))
                        .title(stores.get(i).name)
                        .snippet(stores.get(i).addr)
                        .icon(icon);

                if (myMap != null) {
                    myMap.addMarker(markerOptions);
                }
                // After a my-location click the camera stays on the user instead of the first store.
                if (myLocationClicked) {
                    myLocationClicked = false;
                } else {
                    // The camera moves to the first store only, at zoom 11.
                    if (i == 0 && myMap != null) {
                        myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(stores.get(i).latitude, stores.get(i).longitude), 11));
                    }
                }
            }
        }
    }

    /**
     * onMyLocationClick follows a my-location button tap, onProvinceClick follows ACTION_UP on the
     * province or district button, onStoreClick follows a row tap, and onLocationChanged reports
     * only the first fix.
     */
    public interface StoreMapListener {
        void onMyLocationClick();

        void onProvinceClick(AreaType type);

        void onStoreClick(ModelStore store);

        void onLocationChanged(double lat, double longi);
    }
}
