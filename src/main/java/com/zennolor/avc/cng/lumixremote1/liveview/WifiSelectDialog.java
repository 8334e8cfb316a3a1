/*
 * Shows a black dialog that lists Wi-Fi scan results by SSID and reports which row the user taps.
 * The list given to the constructor backs a private adapter. onCreate builds a vertical layout of
 * title, list and cancel button, and sizes it from the given DisplayMetrics. setWifiList later
 * refills that same list and refreshes the adapter. A row tap goes to the WifiSelectListener as an
 * index, and Cancel or a Back release goes to it as a cancel call.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.cng.lumixremote1.R;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class WifiSelectDialog
	extends AlertDialog
	implements AdapterView.OnItemClickListener {	

	/**
	 * The same List object the constructor receives. The adapter reads it live, and setWifiList
	 * clears and refills it in place, so the caller's list changes too.
	 */
	private List<ScanResult> mWifiList;
	private ScanResult mScanResult;
	private WifiNameAdapter mAdapter;
	
	private WifiSelectListener mSelectListener;
	
	private DisplayMetrics mDisplayMetrics;
	
	/**
	 * Base text size for the title; list rows use this plus 8, e.g. 16 becomes 24.
	 * TextView.setTextSize(float) takes scaled pixels.
	 */
	private int mTextSize = 16;

	/**
	 * Rows come straight from mWifiList, so the count and items follow whatever the list holds
	 * when the ListView asks.
	 */
	private class WifiNameAdapter extends BaseAdapter {
		
		private Context context;
		public WifiNameAdapter(Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			return mWifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return mWifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the position itself, matching the index later handed to
			// onWifiSelected.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TextView wifiName;
            // Reuses a recycled row when the ListView passes one; every row this adapter makes is
            // a plain TextView, so the cast holds.
            if (convertView != null)
            {
            	wifiName = (TextView) convertView;
            }
            else
            {
            	wifiName = new TextView(context);
            }
            
            wifiName.setTextSize(mTextSize + 8);
            ScanResult result = mWifiList.get(position);
            wifiName.setText(result.SSID);
            return wifiName;
		}
		
	}
	
	/**
	 * BUTTON1 is the platform's positive button id.
	 */
	public static int	BTN_ID_YES	= DialogInterface.BUTTON1;

	public WifiSelectDialog(Context context) {
		super(context);
	}

	/**
	 * Metrics must be non-null by the time onCreate runs, because onCreate reads its width and
	 * height to size the content.
	 */
	public WifiSelectDialog(Context context, List<ScanResult> scanResults, DisplayMetrics Metrics) {
		super(context);
		mWifiList = scanResults;
		mDisplayMetrics = Metrics;
	}
	
	public void setWifiSelectListener(WifiSelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// The ListView position is passed through unchanged, so it indexes mWifiList in its
		// current order.
		mSelectListener.onWifiSelected(position);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout dialog = new LinearLayout(getContext());
		dialog.setOrientation(LinearLayout.VERTICAL);
		
		dialog.setBackgroundColor(0xFF000000);
		// Only Cancel or Back end the dialog, not a tap outside it.
		this.setCanceledOnTouchOutside(false);
		
		ListView wifiList = new ListView(getContext());
        mAdapter = new WifiNameAdapter(getContext());
        
        TextView title = new TextView(getContext());
        title.setText(R.string.cmn_msg_wifi_multi);
        title.setTextSize(mTextSize);
        
        Button cancelBtn = new Button(getContext());
        cancelBtn.setText(R.string.cmn_btn_cancel);
        cancelBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel dismisses the dialog even when no listener is set.
				if(mSelectListener != null) {
					mSelectListener.onWifiCancel();
				}
				dismiss();
			}
		});
        
        dialog.addView(title);
        wifiList.setAdapter(mAdapter);
        wifiList.setOnItemClickListener(this);
		// Weight 1 gives the list the height left between the title and the button, so a long list
		// scrolls instead of pushing Cancel off.
		dialog.addView(wifiList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		dialog.addView(cancelBtn);

		// Integer division, e.g. a 1080x1920 screen gives a 720x1728 px content area.
		setContentView(dialog, new LinearLayout.LayoutParams(mDisplayMetrics.widthPixels * 2 / 3, mDisplayMetrics.heightPixels * 9 / 10, 1f));
	}
	
	/**
	 * Must follow onCreate, because mAdapter is created there. notifyDataSetChanged makes the
	 * ListView re-read the refilled list.
	 */
	public void setWifiList(Collection<ScanResult> wifiResults) {
		mWifiList.clear();
		Iterator<ScanResult> t = wifiResults.iterator();
		while(t.hasNext()){
            mScanResult = t.next();
            mWifiList.add(mScanResult);
        }
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Also needs onCreate to have run; returns the current size of mWifiList.
	 */
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Reacts on key release only, so one Back press reports one cancel. The event still goes
		// to super, which runs the normal back handling.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			mSelectListener.onWifiCancel();
		}
		return super.dispatchKeyEvent(event);
	}

	public interface WifiSelectListener {
		void onWifiSelected(int position);
		void onWifiCancel();
	}
}
