/*
 * Shows a subscriber's refill history for a chosen date range as a RecyclerView list loaded ten
 * records at a time. As on the charge screen, a date dialog opens shortly after the view is built,
 * and cancelling it before any search leaves the screen. A search or pull to refresh calls
 * refresh, which flags the next answer to rebuild the list from page one. Later pages come through
 * the adapter's load-more callback, which adds a null placeholder row that the next answer, or a
 * failure, removes.
 */
package com.mq.myvtg.fragment.changeservice;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mq.myvtg.adapter.ChargeHistoryAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.dialog.DateRangeDialog;
import com.mq.myvtg.model.ModelRefillHistory;
import com.mq.myvtg.util.DateUtils;
import com.mylumitel.selfcare.app.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RefillHistoryFragment extends BaseFragment
{
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;
	private Date startDate;
	private Date endDate;
	private SwipeRefreshLayout swipeRefresh;
	private boolean loaded = false;
	private DateRangeDialog dateDialog;
	private boolean visible = true;
	private RecyclerView recyclerView;
	/**
	 * The adapter's backing list; a trailing null is the loading row for a page still in flight.
	 */
	private List<ModelRefillHistory> items;
	private ChargeHistoryAdapter adapter;
	/**
	 * Last page requested; loadPage's parameter of the same name shadows it.
	 */
	private int pageNum = 1;
	/**
	 * Set by refresh so that the next answer replaces the list rather than extending it.
	 */
	private boolean needsReload;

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
		View view = inflater.inflate(R.layout.frgmt_charge_history, container, false);
		initHeader(view);

		// Show date dialog on first load with a small delay
		if (!loaded)
		{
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

		loadingImage = (ImageView) view.findViewById(R.id.img_loading);
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				swipeRefresh.setRefreshing(true);
				// No full-screen indicator here: the swipe spinner already shows, and the list
				// stays on screen.
				refresh(false);
			}
		});

		// Initially hide list
		swipeRefresh.setVisibility(View.GONE);

		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				hideKeyboard();
				return false;
			}
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		return view;
	}

	@Override
	protected String getTitle()
	{
		return getString(R.string.screen_title_charge_history_card) + "\n ";
	}

	@Override
	protected void onSearchButtonClick()
	{
		if (dateDialog == null)
		{
			dateDialog = new DateRangeDialog(getContext(), true,
					new DateRangeDialog.OnSearchListener()
					{
						@Override
						public void onSearch(Date startDate, Date endDate, String period)
						{
							String dateRange = DateUtils.formatDate(startDate, "dd/MM/yyyy") + " - "
									+ DateUtils.formatDate(endDate, "dd/MM/yyyy");
							String suffix = (period != null) ? (period + " " + dateRange) : dateRange;
							String headerText = getString(R.string.screen_title_charge_history_card) + "\n" + suffix;

							setHeaderTitle(titleView, headerText);

							RefillHistoryFragment.this.startDate = startDate;
							RefillHistoryFragment.this.endDate = endDate;
							// Hides the list and shows the full-screen loader until the first page
							// answers.
							refresh(true);
							loaded = true;
						}

						@Override
						public void onCancel()
						{
							if (loadingImage.getVisibility() != View.VISIBLE)
							{
								swipeRefresh.setVisibility(View.VISIBLE);
							}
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

	public void refresh(boolean showIndicator)
	{
		// pageNum resets here and again when appendItems tears down the old adapter.
		needsReload = true;
		pageNum = 1;

		if (showIndicator)
		{
			swipeRefresh.setVisibility(View.GONE);
			loadingImage.setVisibility(View.VISIBLE);
			loadingAnimation.start();
		}

		loadPage(1);
		recyclerView.requestFocus();
	}

	private void loadPage(final int pageNum)
	{
		// Without a stored range, no request is sent.
		if (startDate == null || endDate == null) return;

		HashMap<String, Object> params = new HashMap<>();
		params.put("pageSize", 10);
		// Dates are sent as epoch milliseconds in strings, and the sort is fixed to descending.
		params.put("startDate", startDate.getTime() + "");
		params.put("endDate", endDate.getTime() + "");
		params.put("subId", session.subId);
		params.put("sort", "desc");
		params.put("pageNum", pageNum);

		callApi("wsGetRefillHistoryInfo", params, ModelRefillHistory.class,
				new BaseFragment.ApiCallback()
				{
					@Override
					public void onResponse(boolean success, Object result)
					{
						if (success)
						{
							appendItems((List<ModelRefillHistory>) result, null);
						}
						else
						{
							// A failed further page drops its loading row and is asked for again on
							// the next scroll to the end.
							if (items != null && items.size() > 0 && items.get(items.size() - 1) == null)
							{
								items.remove(items.size() - 1);
								adapter.notifyItemRemoved(items.size());
								// With the parameter at 3, the field goes back to 2, so the next
								// load-more increments it to 3 again.
								RefillHistoryFragment.this.pageNum = pageNum - 1;
							}
							swipeRefresh.setRefreshing(false);
							swipeRefresh.setVisibility(View.VISIBLE);
							loadingImage.setVisibility(View.GONE);
							loadingAnimation.stop();
						}
					}
				});
	}

	private void appendItems(final List<ModelRefillHistory> items, String error)
	{
		if (needsReload)
		{
			// Detaching the listener and adapter drops the old rows, so this answer becomes the
			// whole list.
			if (adapter != null)
			{
				adapter.setLoadMoreListener(null);
				adapter = null;
				this.items = null;
				recyclerView.setAdapter(null);
				pageNum = 1;
			}
			needsReload = false;
			swipeRefresh.setRefreshing(false);
		}

		// True on the first answer and after a reload.
		if (adapter == null && this.items == null)
		{
			this.items = new ArrayList<>();
			// Copies the answer into a list this fragment owns, since placeholders and later pages
			// are added to it.
			this.items.addAll(items);
			adapter = new ChargeHistoryAdapter(getActivity(), this.items, recyclerView);
			adapter.setLoadMoreListener(new ChargeHistoryAdapter.LoadMoreListener()
			{
				@Override
				public void onLoadMore()
				{
					// Only a multiple of ten shows that every page so far was full: 20 rows asks
					// for page 3, while 17 does not. While a placeholder is in the list the size
					// is off by one, for example 21, so a second end-of-list event asks for
					// nothing.
					if (RefillHistoryFragment.this.items.size() % 10 == 0)
					{
						RefillHistoryFragment.this.items.add(null);
						adapter.notifyItemAdded(RefillHistoryFragment.this.items.size() - 1);
						RefillHistoryFragment.this.pageNum++;
						loadPage(RefillHistoryFragment.this.pageNum);
					}
				}
			});
			recyclerView.setAdapter(adapter);
		}
		else
		{
			// Posted to the view's queue so the list changes run in a later UI pass. Inside, items
			// is the received page and RefillHistoryFragment.this.items is the adapter's list,
			// whose last element, the placeholder, is removed first.
			recyclerView.post(new Runnable()
			{
				@Override
				public void run()
				{
					RefillHistoryFragment.this.items.remove(RefillHistoryFragment.this.items.size() - 1);
					adapter.notifyItemRemoved(RefillHistoryFragment.this.items.size());

					for (int i = 0; i < items.size(); i++)
					{
						RefillHistoryFragment.this.items.add(items.get(i));
						adapter.notifyItemAdded(RefillHistoryFragment.this.items.size() - 1);
					}

					adapter.refreshAll();
				}
			});
		}
		// Runs on both paths, so the loader hides and the list shows even before the posted append
		// runs.
		swipeRefresh.setRefreshing(false);
		swipeRefresh.setVisibility(View.VISIBLE);
		loadingImage.setVisibility(View.GONE);
		loadingAnimation.stop();
	}
}
