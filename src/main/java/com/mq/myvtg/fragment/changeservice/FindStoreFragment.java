package com.mq.myvtg.fragment.changeservice;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mq.myvtg.adapter.NearestStoreAdapter;
import com.mq.myvtg.adapter.StoreMapAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.dialog.ConfirmDialog;
import com.mq.myvtg.fragment.GGMapFragment;
import com.mq.myvtg.model.ModelSimpleIdName;
import com.mq.myvtg.model.ModelStore;
import com.mq.myvtg.util.Analytics;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DeviceUtils;
import com.mq.myvtg.util.PackageService;
import com.mylumitel.selfcare.app.R;

import java.util.HashMap;
import java.util.List;

///////////////////////////////////////////////////////////////////////////////////////////
//					BRIEF of "FIND STORE" FUNCTION, for better understanding	 			 //
// 'Find Store'(Tìm cửa hàng) is a function which let you find selling points of the brand //
// there are 2 modes to 'Find Store':														 //
// 		1. By using GPS 																	 //
// 		2. By searching the area (province, district) where the stores are located at		 //
//																							 //
//									 HOW IT WORKS?											 //
///////////////////////////////////////////////////////////////////////////////////////////
// - ProvinceChooserFragment: a fragment which let you choose for a province(tỉnh/thành) //
//									or a district(quận/huyện) depends on outside call. 	 //
// - FindStoreDetailFragment: a fragment which show up detailed information of a store 	 //
///////////////////////////////////////////////////////////////////////////////////////////
public class FindStoreFragment extends BaseFragment {

	// for searching result
	private View layoutSearchResult;

	private Animation animEnter;
	private Animation animExit;

	private RecyclerView resultList;
	private NearestStoreAdapter searchAdapter;
	private View tvMessage;

	// map
	private StoreMapAdapter storeAdapter;

	// search key: default or selected data from UI
	private String selectedProvinceId = "-1";
	/**
	 * "-1" means nothing is chosen yet. loadAreas refuses to fetch districts while the province id
	 * is still "-1".
	 */
	private String selectedDistrictId = "-1";

	// display text info for names of province/district
	private String provinceName = "";
	private String districtName = "";

	// cached lists of provinces & districts
	private List<ModelSimpleIdName> provinces;
	private List<ModelSimpleIdName> districts;

	// auto load stores by current location or not (true when just enter this fragment)
	private boolean useCurrentLocation = true;
	/**
	 * Only the first nearest-store load shows the loading indicator. Later location updates reload
	 * without it.
	 */
	private boolean firstLocationLoad = true;

	// skip the map refresh on the first resume
	private boolean firstResume = true;
	// the GPS dialog was just shown, so the next area search shows no loading indicator
	private boolean gpsDialogShown = false;

	// is the searching result list being visible
	private boolean listVisible = false;

	// a search by area is in progress (show loading again when the GPS dialog closes)
	private boolean waitingForGps = false;

	/**
	 * @param type The type of area
	 * @return Provinces or districts base on the type. Return null if this list is not ready.
	 */
	private List<ModelSimpleIdName> getAreas(PackageService.AreaType type) {
		// Any type other than Province returns the district list.
		return type == PackageService.AreaType.Province ? provinces : districts;
	}

	/**
	 * Load stores around current location
	 */
	private void loadNearestStores(double latitude, double longitude) {
		Log.e("MAPS", "current location is:[" + latitude + ":" + longitude + "]");

		HashMap<String, Object> params = new HashMap<>();
		params.put("latitude", latitude);
		params.put("longitude", longitude);

		// Cleared on the first call, so repeated location fixes do not stack loading indicators.
		if (firstLocationLoad) {
			firstLocationLoad = false;
			AppUtils.showLoading(getActivity());
		}

		// The message argument is always null, so a failed load closes the indicator and shows
		// nothing.
		callApi("wsGetNearestStores", params, ModelStore.class, new ApiCallback() {
			@Override
			public void onResponse(boolean success, Object data) {
				onNearestStoresLoaded(success, (List<ModelStore>) data, null);
			}
		});
	}

	/**
	 * Load list of provinces or districts
	 *
	 * @param areaType The area type you want(Province/District)
	 * @param callback Run when the list is ready
	 */
	private void loadAreas(final PackageService.AreaType areaType, final Runnable callback) {
		HashMap<String, Object> params = new HashMap<>();
		if (areaType == PackageService.AreaType.District) {
			// not selected a province yet
			if (selectedProvinceId.equals("-1")) {
				AppUtils.showMessage(getActivity(), getString(R.string.msg_select_province_first));
				return;
			} else {
				// append province to request parameter
				params.put("provinceId", selectedProvinceId);
			}
		}

		// already loaded
		List<ModelSimpleIdName> areas = getAreas(areaType);
		// A cached non-empty list runs the callback at once, with no request and no loading
		// indicator. An empty list is fetched again.
		if (areas != null && areas.size() > 0) {
			callback.run();
			return;
		}

		// Hidden again in onAreasLoaded, on both success and failure.
		AppUtils.showLoading(getActivity());

		callApi(areaType.getWsName(), params, ModelSimpleIdName.class, new ApiCallback() {
			@Override
			public void onResponse(boolean success, Object data) {
				onAreasLoaded(areaType, success, (List<ModelSimpleIdName>) data, null, callback);
			}
		});
	}

	/**
	 * Callback of load areas
	 *
	 * @param areaType Type of area(province or district)
	 * @param success  Load area success
	 * @param areas    List of province or district
	 * @param message  Will show message if it's not null
	 * @param callback Run this callback if success
	 */
	private void onAreasLoaded(PackageService.AreaType areaType, boolean success, List<ModelSimpleIdName> areas, String message, Runnable callback) {
		AppUtils.hideLoading();

		// On failure the callback is not run and the cached lists stay as they were.
		if (!success) {
			if (message != null)
				AppUtils.showMessage(getActivity(), message);
			return;
		}
		if (areaType == PackageService.AreaType.Province) { // save list of provinces
			provinces = areas;
		} else { // districts
			districts = areas;
		}

		callback.run();
	}

	/**
	 * Select a store to show the detail
	 *
	 * @param store The store
	 */
	private void onStoreSelected(ModelStore store) {
		// Paused before the detail fragment is added. onResume resumes the map when this fragment comes
		// back.
		storeAdapter.stopMapUpdates();
		resultList.setVisibility(View.INVISIBLE);

		if (resultList != null)
			resultList.scrollToPosition(0);

		pushFragment(new FindStoreDetailFragment().setStore(store));
	}

	private void loadStoresByArea(String provinceId, String districtId) {
		// Stays true until onStoresByAreaLoaded. While it is set, closing or cancelling the GPS
		// dialog shows the loading indicator again.
		waitingForGps = true;

		// does'nt use GPS
		useCurrentLocation = false;

		// get current location if any
		Location currentLocation = storeAdapter.getLastLocation();
		// 999.0 is sent for both coordinates when no location is known yet.
		double latitude = currentLocation == null ? 999.0 : currentLocation.getLatitude();
		double longitude = currentLocation == null ? 999.0 : currentLocation.getLongitude();

		HashMap<String, Object> params = new HashMap<>();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("provinceId", provinceId);
		params.put("districtId", districtId);

		// gpsDialogShown is used up by one load: the load started right after the GPS dialog opens
		// shows no indicator over it.
		if (gpsDialogShown) {
			gpsDialogShown = false;
		} else {
			AppUtils.showLoading(getActivity());
		}

		tvMessage.setVisibility(View.GONE);

		callApi("wsFindStoreByAddr", params, ModelStore.class, new ApiCallback() {
			@Override
			public void onResponse(boolean success, Object data) {
				onStoresByAreaLoaded(success, (List<ModelStore>) data, null);
			}
		});
	}

	/**
	 * Load nearest stores callback
	 * Use when user not selected province and district
	 */
	private void onNearestStoresLoaded(boolean success, List<ModelStore> stores, String message) {
		AppUtils.hideLoading();

		if (!success) {
			if (message != null) {
				AppUtils.showMessage(getActivity(), message);
			}
			return;
		}

		storeAdapter.setStores(stores);
	}

	/**
	 * Show GPS warning dialog if not enabled
	 */
	private void checkGpsEnabled() {
		// When GPS is off, the screen falls back to an area search with default parameters. When
		// GPS is on, it keeps loading by location.
		if (!DeviceUtils.isLocationEnabled(getActivity())) {
			final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
			confirmDialog.setTitleText(getString(R.string.title_turn_on_gps)).
					setMessage(getString(R.string.msg_turn_on_gps)).
					setNegativeButton(getString(R.string.label_btn_close), null).
					setPositiveButton(getString(R.string.label_btn_config), null).setListener(new ConfirmDialog.ConfirmDialogListener() {

				@Override
				public void onConfirm(ConfirmDialog dialog) {
					if (dialog != null)
						dialog.dismiss();

					Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// The settings path does not show the loading indicator again. Only closing or
					// cancelling the dialog does that.
					startActivity(settingsIntent);
				}

				@Override
				public void onNegativeClick(ConfirmDialog dialog) {
					super.onNegativeClick(dialog);

					if (waitingForGps) {
						AppUtils.showLoading(getActivity());
					}
				}

				@Override
				public void onCancel(ConfirmDialog dialog) {
					super.onCancel(dialog);

					if (waitingForGps) {
						AppUtils.showLoading(getActivity());
					}
				}
			});

			confirmDialog.show();

			// Must be set before the load below, so that this load skips its loading indicator
			// while the dialog is open.
			gpsDialogShown = true;

			// load stores by default parameters
			loadStoresByArea("PNP", null);
		} else {
			useCurrentLocation = true;
		}
	}

	/**
	 * Load stores by area callback
	 * Use when user selected province and district
	 */
	private void onStoresByAreaLoaded(boolean success, List<ModelStore> stores, String message) {
		// Cleared first, even on failure, so a later close of the GPS dialog does not show loading
		// again.
		waitingForGps = false;

		AppUtils.hideLoading();

		if (!success) {
			if (message != null)
				AppUtils.showMessage(getActivity(), message);

			return;
		}

		storeAdapter.setStores(stores);
	}

	/**
	 * Init views of the result list
	 */
	private void initViews(View rootView) {
		// With no root view, every result-list field stays null.
		if (rootView == null) {
			return;
		}

		layoutSearchResult = rootView.findViewById(R.id.layout_search_result);
		tvMessage = layoutSearchResult.findViewById(R.id.tv_msg);

		layoutSearchResult.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				// Returning false lets the touch go on to scrolling and item clicks after the
				// keyboard is hidden.
				return false;
			}
		});

		RecyclerView rvResult = (RecyclerView) layoutSearchResult.findViewById(R.id.recycleview_search);

		rvResult.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		rvResult.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

		searchAdapter = new NearestStoreAdapter(this, new NearestStoreAdapter.StoreClickListener() {

			@Override
			public void onStoreSelected(ModelStore store) {

				FindStoreFragment.this.onStoreSelected(store);
			}
		}, new NearestStoreAdapter.CountListener() {

			@Override
			public void onCountChanged(int count) {

				// Count changes while the list is hidden or still animating in are ignored, so the
				// empty message does not flash.
				if (!listVisible)   // not show
					return;

				tvMessage.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
			}
		});

		rvResult.setAdapter(searchAdapter);

		// animation
		animEnter = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_down);
		animExit = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_up);
	}

	/**
	 * Show or hide result list
	 *
	 * @param enter Action
	 */
	private void animateSearchResult(boolean enter) {
		View target;
		Animation animation;

		if (enter) { // show
			animEnter.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// show screen first, then start animation on it
					layoutSearchResult.setVisibility(View.VISIBLE);

					if (tvMessage != null)
						tvMessage.setVisibility(View.GONE);

					// Kept false during the enter animation. It turns true only when the animation
					// ends.
					listVisible = false;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Set before the stores are copied, so the count callback from setStores can
					// show the empty message.
					listVisible = true;

					if (storeAdapter != null && searchAdapter != null) {
						searchAdapter.setSearchStores(storeAdapter.getStores());
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			target = layoutSearchResult;
			animation = animEnter;
		} else {    // hide
			// clear items
			animExit.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					layoutSearchResult.setVisibility(View.GONE);
					// Items are cleared only after the layout is gone, so the list does not empty
					// on screen while it slides out.
					searchAdapter.clearStores();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			target = layoutSearchResult;
			animation = animExit;
		}

		target.startAnimation(animation);
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected int getButtonBackground() {
		return R.drawable.bg_btn_state_search;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// cache the view and reuse it
		if (rootView != null)
			return rootView;

		// Reached only when no cached view exists, so the adapters, listeners and GPS check below
		// are set up once per view.
		View rootView = inflater.inflate(R.layout.frgmt_find_store, container, false);
		initHeader(rootView);

		resultList = (RecyclerView) rootView.findViewById(R.id.recycleview);
		resultList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

		storeAdapter = new StoreMapAdapter(this, new GGMapFragment.TouchCallback() {
			@Override
			public void onTouch() {

				// let map process the touch event
				resultList.requestDisallowInterceptTouchEvent(true);
			}
		}, new StoreMapAdapter.StoreMapListener() {
			@Override
			public void onStoreClick(ModelStore store) {

				onStoreSelected(store);
			}

			/**
			 * Load province or district type, base on callback parameters
			 *
			 * @param areaType Province or district
			 */
			@Override
			public void onProvinceClick(final PackageService.AreaType areaType) {

				// load provinces or districts first, then show them on UI
				loadAreas(areaType, new Runnable() {
					@Override
					public void run() {
						storeAdapter.stopMapUpdates();

						// For Province this passes the selected province id; for District it
						// passes the selected district id. It marks the current choice in the
						// chooser.
						String parentId = areaType == PackageService.AreaType.Province ? selectedProvinceId : selectedDistrictId;
						pushFragment(new ProvinceChooserFragment().setResultTarget(FindStoreFragment.class.getSimpleName())
								.setItems(getAreas(areaType)).setFilterType(areaType).setParentId(parentId));
					}
				});
			}

			@Override
			public void onLocationChanged(double latitude, double longitude) {

				if (!useCurrentLocation)    // search by area
					return;

				loadNearestStores(latitude, longitude);
			}

			@Override
			public void onMyLocationClick() {
				// Unlike checkGpsEnabled, this dialog starts no area search as a fallback.
				if (!DeviceUtils.isLocationEnabled(getActivity())) {
					final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
					confirmDialog.setTitleText(getString(R.string.title_turn_on_gps)).
							setMessage(getString(R.string.msg_turn_on_gps)).
							setNegativeButton(getString(R.string.label_btn_close), null).
							setPositiveButton(getString(R.string.label_btn_config), null).
							setListener(new ConfirmDialog.ConfirmDialogListener() {

								@Override
								public void onConfirm(ConfirmDialog dialog) {
									if (dialog != null)
										dialog.dismiss();

									Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(settingsIntent);
								}
							});

					confirmDialog.show();
				} else {
					// auto find nearest stores
					useCurrentLocation = true;

					// reload with current location
					if (storeAdapter != null && storeAdapter.getLastLocation() != null) {
						// With no fix yet nothing loads now. onLocationChanged loads once a fix
						// arrives, because useCurrentLocation is now true.
						loadNearestStores(storeAdapter.getLastLocation().getLatitude(), storeAdapter.getLastLocation().getLongitude());
					}
				}
			}
		});

		// update real title
		storeAdapter.setProvinceName(provinceName);
		storeAdapter.setDistrict(districtName);
		resultList.setAdapter(storeAdapter);

		initViews(rootView);

		// prompt the GPS message after a little pause
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				checkGpsEnabled();
			}
		}, 280);

		return rootView;
	}

	@Override
	protected String getTitle() {
		return getString(R.string.label_find_store);
	}

	@Override
	protected TextWatcher createSearchWatcher() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// filter the search results
				searchAdapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	@Override
	protected void refreshList() {

		onShow();
	}

	@Override
	protected boolean handleBackPressed() {
		// The map adapter and list are torn down only when the result layout is already gone.
		// Otherwise back only goes through the base handling.
		if (layoutSearchResult.getVisibility() == View.GONE) {

			// reset UI
			if (storeAdapter != null) {
				storeAdapter.release();
				storeAdapter = null;
			}

			AppUtils.hideLoading();

			if (hostListener != null)
				hostListener.onStateChanged(true);

			resultList.setVisibility(View.GONE);
			resultList.setAdapter(null);
			resultList = null;
		}

		return super.handleBackPressed();
	}

	@Override
	protected void onSearchCancel() {

		super.onSearchCancel();
		// The result layout is always animated out when the search closes.
		animateSearchResult(false);
	}

	@Override
	protected void onShow() {

		super.onShow();
		// This toggles the layout: it animates in when the layout is gone and animates out when it
		// is shown.
		animateSearchResult(layoutSearchResult.getVisibility() == View.GONE);
	}

	/**
	 * Use for updating address from the select province/district UI
	 *
	 * @param requestKey The type (Province or District) of the selected thing
	 * @param val        The callback's value
	 */
	@Override
	public void onEvent(String fragmentName, String requestKey, Object val) {

		// Only ProvinceChooserFragment results are handled. An unknown key skips the switch but
		// still starts a search.
		if (fragmentName.equals(ProvinceChooserFragment.class.getSimpleName())) {
			// reset data for the fragment
			switch (requestKey) {
				case "KEY_PROVINCE":
					ModelSimpleIdName province = (ModelSimpleIdName) val;
					provinceName = province.name;
					selectedProvinceId = province.id;

					// show the new province name
					storeAdapter.setProvinceName(provinceName);

					// clear the cached districts of the old province
					if (districts != null) {
						districts.clear();
					}

					// Dropping the list makes loadAreas fetch the districts of the new province.
					districts = null;
					districtName = "";
					storeAdapter.setDistrict(districtName);
					// Until a district is picked, the search after a province change is sent with
					// a null districtId.
					selectedDistrictId = null;
					break;
				case "KEY_DISTRICT":
					ModelSimpleIdName district = (ModelSimpleIdName) val;
					districtName = district.name;
					selectedDistrictId = district.id;
					storeAdapter.setDistrict(districtName);
					break;
			}

			Log.e(tag, "" + provinceName);

			// load stores of the address
			loadStoresByArea(selectedProvinceId, selectedDistrictId);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		if (resultList != null)
			resultList.setVisibility(View.VISIBLE);

		Analytics.trackScreen("FindStore");

		// The first onResume has no earlier pause to undo. Later calls resume the map that
		// onStoreSelected or the area chooser paused.
		if (firstResume) {
			firstResume = false;
		} else {
			storeAdapter.resumeMap();
		}

		refreshHeader();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Checked because handleBackPressed may already have released the adapter and set it to null.
		if (storeAdapter != null) {
			storeAdapter.release();
			storeAdapter = null;
		}
	}
}
