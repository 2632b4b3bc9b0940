/*
 * Shows a small title-less popup near the top right of the screen with two sort choices, latest
 * and oldest. The image buttons and their labels share one click listener. It marks the chosen
 * image as selected, reports option 1 for latest or 2 for oldest to the FilterListener, and then
 * dismisses.
 */
package com.mq.myvtg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mylumitel.selfcare.app.R;

public class FilterDialog extends Dialog {

	public interface FilterListener {
		void onFilterSelected(int option);
	}

	private FilterListener listener;

	private ImageView latestButton;
	private ImageView oldestButton;

	public FilterDialog(Context context, FilterListener listener) {
		super(context);
		setupView(listener);
	}

	private void setupView(FilterListener listener) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dlg_tracuoc_filter);
		this.setCancelable(true);

		this.listener = listener;
		this.latestButton = (ImageView)this.findViewById(R.id.btn_moi_nhat);
		this.latestButton.setOnClickListener(this.clickListener);
		
		this.oldestButton = (ImageView)this.findViewById(R.id.btn_cu_nhat);
		this.oldestButton.setOnClickListener(this.clickListener);
		
		this.findViewById(R.id.label_moi_nhat).setOnClickListener(this.clickListener);
		this.findViewById(R.id.label_cu_nhat).setOnClickListener(this.clickListener);
		
		Window window = getWindow();
		if (window != null) {
			// The pixel size of one dimen1dp unit; the window offsets below are multiples of it.
			final int margin = getContext().getResources().getDimensionPixelSize(
					R.dimen.dimen1dp);

        	WindowManager wm = window.getWindowManager();
        	DisplayMetrics metrics = new DisplayMetrics();
        	wm.getDefaultDisplay().getMetrics(metrics);
            
            window.setBackgroundDrawableResource(R.drawable.transparent);

            WindowManager.LayoutParams wmlp = window.getAttributes();

            // anchor the dialog to the top right corner
            wmlp.gravity = Gravity.TOP|Gravity.RIGHT;
            // With TOP|RIGHT gravity, x is measured in from the right edge and y down from the
            // top; if dimen1dp resolves to 3 px, the dialog sits 30 px from the right and 180 px
            // from the top.
            wmlp.x = margin * 10;
            wmlp.y = margin * 60;
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Tapping a label acts the same as tapping its image button.
				case R.id.btn_moi_nhat:
				case R.id.label_moi_nhat:
					latestButton.setImageResource(R.drawable.ic_select_s);
					oldestButton.setImageResource(R.drawable.ic_select_n);
					// Option codes are 1 for latest and 2 for oldest; the listener is called
					// without a null check, so one must be passed to the constructor.
					listener.onFilterSelected(1);
					dismiss();
				break;
				
				case R.id.btn_cu_nhat:
				case R.id.label_cu_nhat:
					latestButton.setImageResource(R.drawable.ic_select_n);
					oldestButton.setImageResource(R.drawable.ic_select_s);
					listener.onFilterSelected(2);
					dismiss();
				break;
			}
		}
	}; 
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.dismiss();
	}
}
