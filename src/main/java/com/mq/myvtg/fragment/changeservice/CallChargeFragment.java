/*
 * Shows a subscriber's charges for a chosen date range as a main breakdown, a separate other-fees
 * figure and rows that open per-type detail lists. Shortly after the view is first built, a date
 * range dialog opens. Picking a range stores the dates and fires two wsGetPostageInfo requests,
 * one of type default and one of type others, whose callbacks fill the rows and add into a shared
 * running total. Pull to refresh repeats both requests for the stored range. Cancelling the dialog
 * before any range was picked leaves the screen, and tapping a row pushes a detail screen built
 * from the last answers.
 */
package com.mq.myvtg.fragment.changeservice;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.dialog.DateRangeDialog;
import com.mq.myvtg.model.ModelTraCuoc;
import com.mq.myvtg.util.AppUtils;
import com.mq.myvtg.util.DateUtils;
import com.mylumitel.selfcare.app.R;

import java.util.Date;
import java.util.HashMap;

public class CallChargeFragment extends BaseFragment
{
	private TextView totalLabel;
	private TextView totalPrice;
	private TextView basicPrice;
	private TextView promotionPrice;
	private TextView monthlyPrice;
	private TextView callPrice;
	private TextView smsPrice;
	private TextView otherPrice;
	private TextView callCountLabel;
	private TextView smsCountLabel;
	private TextView otherCountLabel;

	private LinearLayout contentLayout;
	private ImageView loadingImage;
	private ImageView otherLoadingImage;
	private AnimationDrawable loadingAnimation;
	private AnimationDrawable otherLoadingAnimation;
	private Date startDate;
	private Date endDate;
	/**
	 * Last successful default answer; until it is set, the call and SMS rows open nothing.
	 */
	private ModelTraCuoc callCharge;
	/**
	 * Last successful others answer; the other-fees row needs it before it opens its detail
	 * screen.
	 */
	private ModelTraCuoc otherCharge;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Set once a range has been searched; until then a new view schedules the dialog, and
	 * cancelling it leaves the screen.
	 */
	private boolean loaded = false;
	private DateRangeDialog dateDialog;
	/**
	 * Running total shown in totalPrice. loadCharges zeroes it and both answers add into it, so
	 * the sum comes out the same whichever answer arrives first: monthly 10 + calls 5 + SMS 2 from
	 * default, plus 3 from others, gives 20.
	 */
	private Double totalAmount = 0.0d;
	/**
	 * Row label text as first laid out, kept so that each answer appends its record count to the
	 * bare label rather than to a previous count.
	 */
	private String callCountText = "";
	private String smsCountText = "";
	private String otherCountText = "";
	/**
	 * True while the fragment is resumed, so the delayed dialog does not open once the fragment
	 * has been paused.
	 */
	private boolean visible = true;

	@Override
	protected boolean showsSearchButton()
	{
		return true;
	}

	@Override
	protected int getButtonBackground()
	{
		return R.drawable.bg_btn_state_search;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Already created, return cached view
		if (rootView != null)
		{
			return rootView;
		}

		View view = inflater.inflate(R.layout.frgmt_tra_cuoc, container, false);
		// initViews only uses the total label, which it looks up itself, so it can run before the
		// other fields below are bound.
		initHeader(view);
		initViews(view);

		if (!loaded)
		{
			// Runs 300 ms later, after this method has returned and the fields below are bound,
			// which the dialog callbacks use; it opens nothing if the fragment was paused
			// meanwhile.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (visible)
					{
						onSearchButtonClick();
					}
				}
			}, 300);
		}

		contentLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
		// Content stays hidden until the first default answer or a cancel reveals it.
		contentLayout.setVisibility(View.GONE);

		totalPrice = (TextView) view.findViewById(R.id.price_tongcuoc);
		basicPrice = (TextView) view.findViewById(R.id.price_tk_chinh);
		promotionPrice = (TextView) view.findViewById(R.id.price_tk_km);
		monthlyPrice = (TextView) view.findViewById(R.id.price_thuebaothang);
		callPrice = (TextView) view.findViewById(R.id.price_goidien);
		smsPrice = (TextView) view.findViewById(R.id.price_sms);
		otherPrice = (TextView) view.findViewById(R.id.price_khac);
		callCountLabel = (TextView) view.findViewById(R.id.titleCallingCharge);
		smsCountLabel = (TextView) view.findViewById(R.id.titleSmsCharge);
		otherCountLabel = (TextView) view.findViewById(R.id.titleOtherCharge);

		loadingImage = (ImageView) view.findViewById(R.id.img_loading);
		otherLoadingImage = (ImageView) view.findViewById(R.id.imageLoadingOtherFee);
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		otherLoadingAnimation = (AnimationDrawable) otherLoadingImage.getDrawable();

		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Both requests reuse the stored range; with none stored, loadCharges only stops
				// the spinner.
				swipeRefresh.setRefreshing(true);
				loadCharges();
				loadOtherCharges();
			}
		});

		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				hideKeyboard();
				// Returning false leaves the touch unconsumed, so child views still receive it.
				return false;
			}
		});

		return view;
	}

	@Override
	protected String getTitle()
	{
		// Two lines: the title and a blank second line, which onSearch later replaces with the
		// period and range.
		return getString(R.string.screen_title_tra_cuoc) + "\n ";
	}

	@Override
	protected void onSearchButtonClick()
	{
		// The dialog and its listener are built once and reused on later taps.
		if (dateDialog == null)
		{
			dateDialog = new DateRangeDialog(getContext(), false,
					new DateRangeDialog.OnSearchListener()
					{
						@Override
						public void onSearch(Date startDate, Date endDate, String period)
						{
							contentLayout.setVisibility(View.GONE);
							loadingImage.setVisibility(View.VISIBLE);
							loadingAnimation.start();

							String dateRange = DateUtils.formatDate(startDate, "dd/MM/yyyy") + " - "
									+ DateUtils.formatDate(endDate, "dd/MM/yyyy");
							// The second header line is the period name, when the dialog gives
							// one, followed by two dd/MM/yyyy dates joined by " - ".
							String suffix = (period != null) ? (period + " " + dateRange) : dateRange;
							String headerText = getString(R.string.screen_title_tra_cuoc) + "\n" + suffix;

							setHeaderTitle(titleView, headerText);

							CallChargeFragment.this.startDate = startDate;
							CallChargeFragment.this.endDate = endDate;
							// loadCharges must run first, because it zeroes the total that the
							// others answer adds into.
							loadCharges();
							loadOtherCharges();

							loaded = true;
						}

						@Override
						public void onCancel()
						{
							// While a load still shows its spinner, the content stays hidden so
							// that load's answer can reveal it.
							if (loadingImage.getVisibility() != View.VISIBLE)
							{
								contentLayout.setVisibility(View.VISIBLE);
							}
							// If the user cancels without ever searching, the screen is left.
							if (!loaded)
							{
								loadInitialData();
							}
						}
					});
		}
		dateDialog.show();
	}

	/** Cancelling the date dialog before a first search leaves the screen. */
	@Override
	protected void loadInitialData()
	{
		goBack();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		visible = true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		visible = false;
	}

	private void initViews(View view)
	{
		totalLabel = (TextView) view.findViewById(R.id.label_tongcuoc);

		// Prepaid subscribers see main and promotional account rows; postpaid subscribers see the
		// monthly fee row instead.
		if (session.isPrepaid())
		{
			showPrepaidLayout(view);
		}
		else
		{
			showPostpaidLayout(view);
		}

		// item_thuebaothang gets the listener too, but the listener has no case for it, so tapping
		// it does nothing.
		for (int resId : new int[]{R.id.item_thuebaothang, R.id.item_goidien, R.id.item_sms,
				R.id.item_khac, R.id.item_ishare})
		{
			view.findViewById(resId).setOnClickListener(itemClickListener);
		}
	}

	private void showPrepaidLayout(View view)
	{
		totalLabel.setText(R.string.label_tracuoc_tong_cuoc_tratruoc);

		for (int resId : new int[]{R.id.item_thuebaothang, R.id.line1})
		{
			View child = view.findViewById(resId);
			// The null check lets the same code serve layouts that lack one of these rows.
			if (child != null)
			{
				child.setVisibility(View.GONE);
			}
		}
	}

	private void showPostpaidLayout(View view)
	{
		totalLabel.setText(R.string.label_tracuoc_tong_cuoc_trasau);

		for (int resId : new int[]{R.id.item_tk_chinh, R.id.item_tk_km})
		{
			View child = view.findViewById(resId);
			if (child != null)
			{
				child.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps a row id to the post type that PostageDetailFragment sends with its request: calls 0,
	 * SMS 1, other 2; any other id also gives 0.
	 */
	private int getPostType(int viewId)
	{
		switch (viewId)
		{
			case R.id.item_goidien:
				return 0;
			case R.id.item_sms:
				return 1;
			case R.id.item_khac:
				return 2;
		}
		return 0;
	}

	/**
	 * Requests the others figure with its own spinner, so the main breakdown can show while this
	 * answer is pending.
	 */
	private void loadOtherCharges()
	{
		if (startDate == null || endDate == null)
		{
			return;
		}

		HashMap<String, Object> params = new HashMap<>();
		params.put("subType", session.getSubType());
		// Dates are sent as epoch milliseconds in string form.
		params.put("startDate", startDate.getTime() + "");
		params.put("endDate", endDate.getTime() + "");
		params.put("type", "others");

		// INVISIBLE rather than GONE keeps the row's layout while loading, and it is the state the
		// row's click handler checks to ignore taps.
		otherPrice.setVisibility(View.INVISIBLE);
		otherLoadingImage.setVisibility(View.VISIBLE);
		otherLoadingAnimation.start();

		callApi("wsGetPostageInfo", params, ModelTraCuoc.class,
				new BaseFragment.ApiCallback()
				{
					@Override
					public void onResponse(boolean success, Object result)
					{
						if (success && result != null)
						{
							ModelTraCuoc charges = (ModelTraCuoc) result;
							otherCharge = charges;

							otherPrice.setText(AppUtils.formatMoney(getContext(), charges.otherFee));

							if (otherCountText.equals(""))
							{
								otherCountText = otherCountLabel.getText().toString();
							}
							otherCountLabel.setText(otherCountText + " (" + charges.otherRecords + ")");

							// Adds onto whatever the default answer has already put into the
							// total.
							totalAmount += charges.otherFee;
							totalPrice.setText(AppUtils.formatMoney(getContext(), totalAmount));
						}

						// Runs on failure too, so the spinner always stops; after a failure the
						// previous amount text shows again.
						otherPrice.setVisibility(View.VISIBLE);
						otherLoadingAnimation.stop();
						otherLoadingImage.setVisibility(View.GONE);
					}
				});
	}

	private void loadCharges()
	{
		// Zeroed before the range check, so every refresh restarts the sum.
		totalAmount = 0.0d;

		if (startDate == null || endDate == null)
		{
			// No range picked yet: a pull to refresh ends with nothing to load.
			swipeRefresh.setRefreshing(false);
			return;
		}

		HashMap<String, Object> params = new HashMap<>();
		params.put("subType", session.getSubType());
		params.put("startDate", startDate.getTime() + "");
		params.put("endDate", endDate.getTime() + "");
		params.put("type", "default");

		callApi("wsGetPostageInfo", params, ModelTraCuoc.class,
				new BaseFragment.ApiCallback()
				{
					@Override
					public void onResponse(boolean success, Object result)
					{
						// A success with a null result still reaches showCharges, which then only
						// hides the loading indicators.
						if (success)
						{
							showCharges((ModelTraCuoc) result, null);
						}
						else
						{
							swipeRefresh.setRefreshing(false);
							contentLayout.setVisibility(View.VISIBLE);
							loadingImage.setVisibility(View.GONE);
							loadingAnimation.stop();
						}
					}
				});
	}

	/**
	 * Hides every loading indicator first, then either shows the error or fills the rows from
	 * charges; with both null, only the indicators change. basic and prom are displayed but not
	 * added to the total.
	 */
	private void showCharges(ModelTraCuoc charges, String error)
	{
		swipeRefresh.setRefreshing(false);
		contentLayout.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.GONE);
		loadingAnimation.stop();

		if (error != null)
		{
			AppUtils.showError(getContext(), error);
		}
		else if (charges != null)
		{
			callCharge = charges;

			monthlyPrice.setText(AppUtils.formatMoney(getContext(), charges.monthlyFee));
			basicPrice.setText(AppUtils.formatMoney(getContext(), charges.basic));
			promotionPrice.setText(AppUtils.formatMoney(getContext(), charges.prom));
			callPrice.setText(AppUtils.formatMoney(getContext(), charges.callFee));
			smsPrice.setText(AppUtils.formatMoney(getContext(), charges.smsFee));

			// The first answer captures the bare label; a label L then becomes "L (12)", and a
			// later answer makes it "L (15)" rather than "L (12) (15)".
			if (callCountText.equals(""))
			{
				callCountText = callCountLabel.getText().toString();
			}
			callCountLabel.setText(callCountText + " (" + charges.callRecords + ")");

			if (smsCountText.equals(""))
			{
				smsCountText = smsCountLabel.getText().toString();
			}
			smsCountLabel.setText(smsCountText + " (" + charges.smsRecords + ")");

			totalAmount += charges.monthlyFee + charges.callFee + charges.smsFee;
			totalPrice.setText(AppUtils.formatMoney(getContext(), totalAmount));
		}
	}

	/**
	 * Returns the text of the row's first direct TextView child, used as the detail screen's
	 * title, or an empty string when the row has none.
	 */
	private String getFirstText(ViewGroup viewGroup)
	{
		for (int i = 0; i < viewGroup.getChildCount(); i++)
		{
			View child = viewGroup.getChildAt(i);
			if (child instanceof TextView)
			{
				return ((TextView) child).getText().toString();
			}
		}
		return "";
	}

	/**
	 * Reads the title_line2 view in the header, which the detail title places under the row name;
	 * returns an empty string when that view is absent.
	 */
	private String getHeaderText()
	{
		TextView secondLine = (TextView) titleView.findViewById(R.id.title_line2);
		if (secondLine != null)
		{
			return secondLine.getText().toString();
		}
		return "";
	}

	/**
	 * Opens a PostageDetailFragment set up with the row's amount, record count, post type and the
	 * current range; the ishare row opens its own history screen instead.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int viewId = view.getId();
			switch (viewId)
			{
				case R.id.item_goidien:
					// No default answer yet, so there is nothing to show.
					if (callCharge == null)
					{
						return;
					}

					String callTitle = getFirstText((ViewGroup) view) + "\n" + getHeaderText();
					pushFragment(new PostageDetailFragment()
							.setAmount(callCharge.callFee)
							.setRecordCount(callCharge.callRecords)
							.setPostType(getPostType(viewId))
							.setDateRange(startDate, endDate)
							.setTitle(callTitle));
					break;

				case R.id.item_sms:
					if (callCharge == null)
					{
						return;
					}

					String smsTitle = getFirstText((ViewGroup) view) + "\n" + getHeaderText();
					pushFragment(new PostageDetailFragment()
							.setAmount(callCharge.smsFee)
							.setRecordCount(callCharge.smsRecords)
							.setPostType(getPostType(viewId))
							.setDateRange(startDate, endDate)
							.setTitle(smsTitle));
					break;

				case R.id.item_khac:
					// Also ignores taps while the others request is out, which is when otherPrice
					// is INVISIBLE.
					if (otherCharge == null || otherPrice.getVisibility() == View.INVISIBLE)
					{
						return;
					}

					String otherTitle = getFirstText((ViewGroup) view) + "\n" + getHeaderText();
					pushFragment(new PostageDetailFragment()
							.setAmount(otherCharge.otherFee)
							.setRecordCount(otherCharge.otherRecords)
							.setPostType(getPostType(viewId))
							.setDateRange(startDate, endDate)
							.setTitle(otherTitle));
					break;

				case R.id.item_ishare:
					pushFragment(new IshareHistoryFragment());
					break;
			}
		}
	};
}
