/*
 * Opens WebViewActivity with the int extra "webView" choosing the page. Page 2 loads the help URL
 * behind a LoadingDialog, and a load error there shows a FailedDialog whose button closes the
 * screen. Page 3 loads the bundled licence page that matches the default locale.
 */
package com.zennolor.avc.cng.lumixremote1.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.zennolor.avc.cng.lumixremote1.AppTest;
import com.zennolor.avc.cng.lumixremote1.liveview.FailedDialog;
import com.zennolor.avc.cng.lumixremote1.liveview.LoadingDialog;

import java.io.InputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private ActivityController<WebViewActivity> mController;
	private WebViewActivity mActivity;

	/**
	 * Keeps the controller and activity in fields so that tests can drive the lifecycle and check
	 * finishing. Returns the first WebView in the window.
	 */
	private WebView open(int page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("webView", page);
		mController = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		mActivity = mController.get();
		return AppTest.views(mActivity.getWindow().getDecorView(), WebView.class, v -> true).get(0);
	}

	@Test
	public void helpLoadsTheHelpPageWithALoadingDialog() {
		WebView web = open(2);
		assertEquals("http://localhost/help/", shadowOf(web).getLastLoadedUrl());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		assertTrue(AppTest.shows(mActivity.getWindow().getDecorView(), "Help"));

		// the user leaves and comes back before the page has loaded
		mController.pause().resume();
		// Robolectric's WebView only records URLs, so the finish is sent by hand through the
		// client that the activity set. The loading dialog must still close after the pause and
		// resume.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost/help/");
		assertFalse(loading.isShowing());
	}

	@Test
	public void aLoadErrorShowsNoInternetAndOkClosesTheScreen() {
		WebView web = open(2);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "http://localhost/help/");
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(failed instanceof FailedDialog);
		assertTrue(AppTest.shows(failed.getWindow().getDecorView(), "Cannot connect to the Internet."));
		// The first Button in the failed dialog is taken as its OK button.
		AppTest.click(AppTest.views(failed.getWindow().getDecorView(), Button.class, v -> true).get(0));
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void termsShowTheBundledLicencePage() throws Exception {
		WebView web = open(3);
		assertEquals("file:///android_asset/license_android_en.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream page = mActivity.getAssets().open("license_android_en.html")) {
			// The asset is read as UTF-8 to check that it is the English terms page.
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h1>Terms of use</h1>"));
		}

		// With a Japanese default locale, page 3 must switch to the _ja file. The locale is reset
		// in finally, even if an assertion fails.
		Locale.setDefault(Locale.JAPAN);
		try {
			assertEquals("file:///android_asset/license_android_ja.html", shadowOf(open(3)).getLastLoadedUrl());
			// open throws if the asset is missing, so this proves the Japanese page is bundled.
			mActivity.getAssets().open("license_android_ja.html").close();
		} finally {
			Locale.setDefault(Locale.US);
		}
	}
}
