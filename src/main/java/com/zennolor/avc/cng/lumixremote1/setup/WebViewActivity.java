/*
 * Shows either the help page or the license page in a WebViewLayout, picked by the int extra
 * "webView". A loading dialog stays up until the layout reports it has connected. A report of no
 * internet shows a failure dialog whose OK closes the screen, and backing out of the loading
 * dialog also closes it.
 */
package com.zennolor.avc.cng.lumixremote1.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.avc.cng.lumixremote1.R;
import com.zennolor.avc.cng.lumixremote1.liveview.FailedDialog;
import com.zennolor.avc.cng.lumixremote1.liveview.LoadingDialog;

import java.util.Locale;

public class WebViewActivity extends Activity implements
	WebViewLayout.WebViewListener, FailedDialog.FailedListener, LoadingDialog.LoadingListener{

	/**
	 * Compared with the "webView" extra, which reads as 0 when absent.
	 */
	private static final int SETUP_HELP = 2; // ヘルプ表示
	private static final int SETUP_TERMS = 3; // ライセンス表示

	private String mSetupUrl;
	private int mSetupTitle;
	private WebViewLayout mWebViewLayout;
	private LoadingDialog mLoadingDialog;
	private FailedDialog mFailedDialog;

    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String webView = "webView";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();

		// URLの分岐設定
		if (intent.getIntExtra(webView, 0) == SETUP_HELP) {
			mSetupUrl = getString(R.string.setup_help_url);
			mSetupTitle = R.string.setup_help;
		} else if (intent.getIntExtra(webView, 0) == SETUP_TERMS) {

			// equals needs both language and country to match Locale.JAPAN, so a Japanese locale
			// with another country, or with none, gets the English page.
			if (Locale.getDefault().equals(Locale.JAPAN)) { 					// 言語が日本語の場合
				mSetupUrl = "file:///android_asset/license_android_ja.html";	// 日本語のライセンス
			} else { 															// 言語が日本語以外の場合
				mSetupUrl = "file:///android_asset/license_android_en.html";	// 英語のライセンス
			}
			mSetupTitle = R.string.setup_terms;
		}

		mWebViewLayout = new WebViewLayout(this, mSetupUrl, mSetupTitle);
		mWebViewLayout.setWebViewListener(this);
		setContentView(mWebViewLayout);

        // Dismissed only by onWebViewConnected or by finishing the activity.
        mLoadingDialog = new LoadingDialog(this, R.string.msg_now_connecting);
		mLoadingDialog.show();
		mLoadingDialog.setLoadingListener(this);
	}

    @Override
    protected void onPause() {
    	super.onPause();
    	// Layout callbacks arriving after this are dropped until onResume.
    	mWebViewLayout.setWebViewListener(null);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Restores the callbacks that onPause removed.
    	mWebViewLayout.setWebViewListener(this);
    }

	public void onWebViewConnected() {
    	if(mLoadingDialog != null){
    		mLoadingDialog.dismiss();
    		mLoadingDialog=null;
    	}
	}

	//-------------------------
	// ダイアログの処理
	//-------------------------

    public void onNoConnectInternet() {
    	// The null check means repeated no-internet reports show only one dialog.
    	if(mFailedDialog == null) {
    		mFailedDialog = new FailedDialog(this, R.string.cmn_msg_help_error_not_internet);
    		mFailedDialog.setFailedListener(this);
    		mFailedDialog.show();
    		mFailedDialog.setOwnerActivity(this);
    	}
    }

	/**
	 * Every state closes the screen.
	 */
	public void onFailedOk(int state) {
		finish();
	}

	public void onLoadingBack() {
		finish();
	}
}
