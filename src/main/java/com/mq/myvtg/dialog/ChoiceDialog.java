/*
 * Shows a cancelable, title-less list of labelled choices, each with an optional icon, and reports
 * a tapped row to a caller-supplied listener. The constructor builds the whole view at once and
 * wires the inner adapter to the shared items list. The adapter reads that list by position. The
 * click handler passes the dialog and the row position back, so the listener decides whether to
 * dismiss.
 */
package com.mq.myvtg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mylumitel.selfcare.app.R;

import java.util.List;

public class ChoiceDialog extends Dialog {

	/**
	 * Shared with the adapter; a null list shows as zero rows.
	 */
	private List<ChoiceItem> items;
	private ItemSelectListener listener;
	
	private boolean multiSelect = false;

	public ChoiceDialog(Context context, List<ChoiceItem> items, ItemSelectListener listener) {
		super(context);
		this.items = items;
		this.listener = listener;
		setupList();
	}
	
	private void setupList() {
		// The no-title feature has to be requested before setContentView, so this order in
		// setupList matters.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dlg_list_item);
		this.setCancelable(true);
		
		ListView listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(new ChoiceAdapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog stays open here; only the listener can close it, through the dialog
				// reference it receives.
				listener.onItemSelected(ChoiceDialog.this, position);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.dismiss();
	}
	
	public interface ItemSelectListener {
		void onItemSelected(ChoiceDialog dialog, int position);
	}
	
	public static class ChoiceItem {
		String label;
		int iconRes;
		
		public ChoiceItem(String label, int iconResId) {
			this.label = label;
			this.iconRes = iconResId;
		}
	}
	
	class ChoiceAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public ChoiceAdapter() {
			inflater = LayoutInflater.from(getContext());
		}
		
		@Override
		public int getCount() {
			// A null list yields 0, so getView is never asked for a row of a missing list.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			
			// A recycled row keeps its holder in the view tag, so the findViewById lookups happen
			// only once per inflated row.
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = inflater.inflate(R.layout.cell_dlg_list_item, parent, false);
				holder.text = (TextView)convertView.findViewById(R.id.text);
				holder.icon = (ImageView)convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}
			else {
				holder = (ItemViewHolder)convertView.getTag();
			}
			
			ChoiceItem item = items.get(position);
			// An icon resource id of 0 means no icon and collapses the image view with GONE.
			// Otherwise the view is made visible again, because a recycled row may have been
			// hidden earlier.
			if (item.iconRes == 0)
				holder.icon.setVisibility(View.GONE);
			else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(item.iconRes);
			}
			
			holder.text.setText(item.label);
			return convertView;
		}
	} 
	
	class ItemViewHolder {
		public TextView text;
		public ImageView icon;
	}
}
