/*
 * Confirmation AlertDialog with two buttons labelled from string resources. Both buttons go to one
 * DialogInterface.OnClickListener, which tells them apart by button id. A release of the Back key
 * is reported separately through YesNoListener.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zennolor.avc.cng.lumixremote1.R;

public class YesNoDialog extends AlertDialog {

	private YesNoListener	mYesNoListener;
	private OnClickListener	mListener;

	public static int	BTN_ID_YES	= DialogInterface.BUTTON1;
	public static int	BTN_ID_NO	= DialogInterface.BUTTON2;

	public YesNoDialog(Context context) {
		super(context);
	}

	public YesNoDialog(Context context, OnClickListener listener) {
		super(context);
		mListener = listener;
	}

	public void setListener(OnClickListener listener) {
		mListener = listener;
	}
	
	public void setYesNoListener(YesNoListener listener) {
		mYesNoListener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The buttons are set before super.onCreate so the AlertDialog has them when it builds its
		// layout. mListener is read here, so it must be set before the dialog is first shown.
		setButton(BTN_ID_YES, getContext().getText(R.string.wifi_connect_yes), mListener);
		setButton(BTN_ID_NO, getContext().getText(R.string.wifi_connect_no), mListener);
		this.setCanceledOnTouchOutside(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key release triggers the callback, and super still receives the event.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			mYesNoListener.onYesNoBack();
		}
		return super.dispatchKeyEvent(event);
	}

	public interface YesNoListener {
		void onYesNoBack();
	}
}
