/*
 * Map fragment that lays a transparent TouchInterceptLayout over the whole map view and calls the
 * TouchCallback given to setListener on each touch down and touch up. The overlay hands every
 * event on to super.dispatchTouchEvent, so the map still receives all gestures. The listener is
 * read on each event, so it may be set before or after the view exists.
 */
package com.mq.myvtg.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class GGMapFragment extends SupportMapFragment {
	private TouchCallback listener;
	

	public interface TouchCallback{
		void onTouch();
	}

	public GGMapFragment setListener(TouchCallback listener) {
		this.listener = listener;
		return this;
	}

	// Transparent overlay that reports touch down and up on the map to the listener
	public class TouchInterceptLayout extends FrameLayout{

		public TouchInterceptLayout(Context context) {
			super(context);
		}
		
		

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// Only the plain DOWN and UP actions call back. Moves and extra-finger events pass
			// through without a callback.
			switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				if (listener!=null) {
					listener.onTouch();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (listener!=null) {
					listener.onTouch();
				}
				break;
			}
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=super.onCreateView(inflater, container, savedInstanceState);
		TouchInterceptLayout overlay=new TouchInterceptLayout(getActivity());
		overlay.setBackgroundColor(Color.TRANSPARENT);
		ViewGroup mapGroup = (ViewGroup) v;
		mapGroup.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return v;
	}
	
	
}
