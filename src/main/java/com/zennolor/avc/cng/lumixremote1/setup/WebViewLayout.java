/*
 * Builds a vertical screen with a grey title bar above a WebView that fills the remaining space
 * and loads the given setup URL with JavaScript enabled. Page events flow from the WebView to the
 * inner ViewClient, which forwards them to the optional WebViewListener: a finished page becomes
 * onWebViewConnected, and a load error removes the WebView and becomes onNoConnectInternet. The
 * listener is set only after construction, and events that arrive while it is null are dropped.
 */
package com.zennolor.avc.cng.lumixremote1.setup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebViewLayout extends LinearLayout {
	public interface WebViewListener {
		public void onWebViewConnected();
		public void onNoConnectInternet();

	}

	private WebView mMainView = null;

	private Context mContext = null;
	private TextView mTitleText=null;
	private final int mTextSize = 20;

	private WebViewListener mWebViewListener = null;
	public WebViewLayout(Context context,String setupUrl,int title_id) {
		super(context);

		mContext = context;

		setOrientation(LinearLayout.VERTICAL);

		mTitleText = new TextView(mContext);
		// title_id is used as a string resource id, so it must name an existing string resource.
		mTitleText.setText(title_id);
		mTitleText.setTextSize(mTextSize);
		mTitleText.setGravity(Gravity.CENTER);
		mTitleText.setTextColor(Color.WHITE);
		mTitleText.setBackgroundColor(Color.GRAY);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(mTitleText, param);

		mMainView = new WebView(mContext);
		// Loading starts inside the constructor, so a listener can only be attached after the load
		// has already begun.
		mMainView.loadUrl(setupUrl);
		mMainView.setWebViewClient(new ViewClient());
		mMainView.getSettings().setJavaScriptEnabled(true);

		LinearLayout.LayoutParams aparam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		addView(mMainView, aparam);
	}


public void setWebViewListener(WebViewListener listener){
	mWebViewListener = listener;
}

	public final class ViewClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if( mWebViewListener !=null){

				mWebViewListener.onWebViewConnected();
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// After this the layout shows only the title bar; nothing in this class adds the
			// WebView back.
			removeView(mMainView);
			if(mWebViewListener!=null){
				mWebViewListener.onNoConnectInternet();
			}

		}


	}

}
