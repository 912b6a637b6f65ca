package com.solnonor.in.duiba;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The points mall's web page, opened with its sign-in "url" (callers also pass the title bar
 * colours "navColor" and "titleColor"). The mine tab sets {@link #creditsListener} for the page's
 * requests to the app: share, sign in, copy a code, refresh the credits.
 */
public class CreditActivity extends Activity {

	public static CreditsListener creditsListener;

	public interface CreditsListener {
		void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle);

		void onLoginClick(WebView webView, String currentUrl);

		void onCopyCode(WebView webView, String code);

		void onLocalRefresh(WebView webView, String credits);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
