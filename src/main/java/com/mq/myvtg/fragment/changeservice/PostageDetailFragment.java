/*
 * Shows one charge type's detail records as a paged list, ten per page, in a RecyclerView with a
 * loading footer. The caller sets amount, record count, post type, title and range through the
 * chained setters before the view is created, because the adapter is built and the first page
 * requested while the view inflates. Each wsGetPostageDetailInfo answer advances pageNum and
 * appends to the adapter. Scrolling to the end asks for the next page, while pull to refresh or a
 * new sort order starts again from page one.
 */
package com.mq.myvtg.fragment.changeservice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mq.myvtg.adapter.PostageDetailAdapter;
import com.mq.myvtg.base.BaseFragment;
import com.mq.myvtg.base.BaseRefreshFragment;
import com.mq.myvtg.dialog.FilterDialog;
import com.mq.myvtg.listener.OnListEndListener;
import com.mq.myvtg.model.ModelPostageDetailInfo;
import com.mylumitel.selfcare.app.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PostageDetailFragment extends BaseRefreshFragment
{
	private FilterDialog sortDialog;
	private PostageDetailAdapter adapter;
	private String sortOrder = "desc";
	/**
	 * Next page to request, starting at 1; it advances only on an answer the base class did not
	 * take.
	 */
	private int pageNum = 1;
	/**
	 * Cleared when a page comes back short, which stops any further requests.
	 */
	private boolean hasMore = true;
	private boolean hasMoreSnapshot = hasMore;
	private double amount;
	private int recordCount;
	private int postType;
	private String title;
	private Date startDate;
	private Date endDate;
	/** A page request is out; scrolling to the end asks for no other until it answers. */
	private boolean loading;

	@Override
	protected boolean showsSearchButton()
	{
		return true;
	}

	@Override
	protected int getButtonBackground()
	{
		return R.drawable.bg_btn_state_filter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
	{
		// Already created, return cached view
		if (rootView != null)
		{
			return rootView;
		}
		return inflateList(R.layout.frgmt_tra_cuoc_01, inflater, container);
	}

	public PostageDetailFragment setAmount(double value)
	{
		amount = value;
		return this;
	}

	public PostageDetailFragment setDateRange(Date start, Date end)
	{
		startDate = start;
		endDate = end;
		return this;
	}

	@Override
	protected String getTitle()
	{
		return title;
	}

	@Override
	protected boolean handleResponse(boolean success, Object result, String message)
	{
		final boolean handled = super.handleResponse(success, result, message);
		if (handled)
		{
			return true;
		}
		pageNum++;
		List items = (List) result;
		// Fewer than 10 items, or none, marks the last page: a 7-item answer on page 3 ends
		// paging.
		if (items == null || items.size() < 10)
		{
			hasMore = false;
		}
		hasMoreSnapshot = hasMore;
		// A refresh or re-sort replaces the list instead of extending it.
		if (refreshing)
		{
			refreshing = false;
			if (adapter != null)
			{
				adapter.clear();
			}
		}
		adapter.addItems(items, hasMore);
		if (adapter != null && adapter.getItems().size() > 0)
		{
			setFooterVisible(true);
		}
		return false;
	}

	@Override
	protected void loadData()
	{
		// With no pages left, only the footer and spinner are settled and no request is sent.
		if (!hasMore)
		{
			updateFooter();
			swipeRefresh.setRefreshing(false);
			return;
		}
		super.loadData();
		if (startDate == null || endDate == null)
		{
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("subType", session.getSubType());
		// Unlike the summary screen, dates are sent here as numbers rather than strings.
		params.put("startDate", startDate.getTime());
		params.put("endDate", endDate.getTime());
		params.put("postType", postType);
		params.put("pageNum", pageNum);
		params.put("pageSize", 10);
		params.put("sort", sortOrder);
		if (adapter != null && adapter.getItems().size() > 0)
		{
			updateFooter();
		}
		// Cleared in the callback before the answer is handled, so a failed page does not block
		// later scroll requests.
		loading = true;
		callApi("wsGetPostageDetailInfo", params, ModelPostageDetailInfo.class, new BaseFragment.ApiCallback()
		{
			@Override
			public void onResponse(boolean success, Object result)
			{
				loading = false;
				handleResponse(success, result, null);
			}
		});
	}

	@Override
	protected void onPullRefresh()
	{
		super.onPullRefresh();
		// Paging resets only when the base class allows a load.
		if (canLoadData())
		{
			pageNum = 1;
			hasMore = true;
			hasMoreSnapshot = hasMore;
		}
	}

	private View inflateList(final int contentId, final LayoutInflater inflater, final ViewGroup container)
	{
		final View view = inflater.inflate(contentId, container, false);
		setFooterVisible(false);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		// amount and recordCount are read here, so their setters must run before the view is
		// built.
		adapter = new PostageDetailAdapter(amount, recordCount);
		adapter.setShowFooter(true);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new OnListEndListener()
		{
			@Override
			public void onListEnd()
			{
				if (!loading)
				{
					loadData();
				}
			}
		});
		initSwipeRefresh(view);
		initHeader(view);
		loadData();
		return view;
	}

	@Override
	protected void onSearchButtonClick()
	{
		if (sortDialog == null)
		{
			sortDialog = new FilterDialog(getContext(), new FilterDialog.FilterListener()
			{
				@Override
				public void onFilterSelected(int sortType)
				{
					// Filter choice 1 means descending; any other value means ascending.
					sortOrder = (sortType == 1) ? "desc" : "asc";

					// Marks the next answer to clear the old rows, and resets paging so the new
					// order starts at page one.
					refreshing = true;
					swipeRefresh.setRefreshing(true);
					pageNum = 1;
					hasMore = true;
					hasMoreSnapshot = hasMore;
					loadData();
				}
			});
		}
		sortDialog.show();
	}

	/** The footer is the loading row at the end of the list. */
	private void setFooterVisible(boolean visible)
	{
		if (adapter != null)
		{
			adapter.setShowFooter(visible);
		}
	}

	/** The footer stays while more pages may come. */
	private void updateFooter()
	{
		setFooterVisible(hasMore);
	}

	public PostageDetailFragment setPostType(int postType)
	{
		this.postType = postType;
		return this;
	}

	public PostageDetailFragment setRecordCount(int count)
	{
		recordCount = count;
		return this;
	}

	public PostageDetailFragment setTitle(String text)
	{
		title = text;
		return this;
	}
}
