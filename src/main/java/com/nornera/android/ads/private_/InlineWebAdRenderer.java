/*
 * Presents display ads by rendering their markup in one AdWebView inside the ad's content view.
 * bindView creates and sizes the web view on first use and loads markup on every bind. The
 * listener turns page loads into ad-ready notifications, load errors into error notifications and
 * recently clicked navigations into ad clicks. onStop destroys the web view before the base class
 * stops.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdPresenter;
import com.nornera.android.ads.core.AdWebViewListener;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.ClickTarget;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.Dimensions;
import com.nornera.android.core.util.ConnectivityChecker;
import com.nornera.android.core.util.Validator;

public class InlineWebAdRenderer extends AdPresenter<DisplayAdvertisement>
{
	private static final String TAG = LogTags.forClass(InlineWebAdRenderer.class);
	private AdWebView webView;

	private ConnectivityChecker sizeCalculator;

	public InlineWebAdRenderer(AdContentView view)
	{
		super(view);
		sizeCalculator = AdsServices.getConnectivityChecker();
	}

	private AdWebViewListener webViewListener = new AdWebViewListener()
	{
		@Override
		public void onPageLoaded(@NonNull final AdWebView webView)
		{
			AdContentView adView = getView();
			if(adView != null)
			{
				// After the page loads, smart banners get a texture background around the centered
				// web view; invalidation happens only while the view is attached to a window.
				if(adView.getType() == AdType.SMART_BANNER) {
					adView.setBackgroundResource(R.drawable.ilm_smart_banner_texture);
				}
				if(adView.isAttachedToWindow())
				{
					adView.invalidate();
				}
			}
			notifyAdReady(webView.getAd());
		}

		@Override
		public void onError(@NonNull AdWebView webView, @NonNull AdError error, String description, String failingUrl)
		{
			notifyError(error);
		}

		// Returns true on every path, even after a caught throwable; only navigations flagged as
		// recently clicked become a ClickTarget that is shown.
		@Override
		public boolean shouldOverrideUrl(@NonNull AdWebView webView, String url, boolean recentlyClicked)
		{
			try
			{
				Validator.notNull(webView.getAd(), "AdView ad");
				if(recentlyClicked)
				{
					showAd(webView.getAd(), ClickTarget.resolve(webView.getAd(), url));
				}
				else
				{
					DevLogger.i("Click dismissed because the AdView was not recently touched.");
				}
			}
			catch(Throwable throwable)
			{
				// A missing ad or a failure while showing it is reported to the error notifier
				// instead of escaping the web view callback.
				CommonServices.getErrorNotifier().notifyError(TAG, throwable, AdsModules.adsModule);
			}
			return true;
		}
	};

	@Override
	@VisibleForTesting
	protected void bindView(@NonNull AdContentView view, @NonNull DisplayAdvertisement ad)
	{
		// The web view is created and added only once, so its layout size comes from the first
		// bound ad; later binds only reload markup.
		if(webView == null)
		{
			webView = new AdWebView(view.getContext());

			webView.setAdWebViewClient(webViewListener);

			webView.attachHiddenView(view);

			view.addView(webView, createLayoutParams(view.getContext(), view.getType(), ad));
		}

		webView.loadAd(ad, ad.getMarkup());
	}

	/**
	 * Creates the layout parameter to use in the WebView.
	 *
	 * @param context
	 * 		The context that will be used.
	 * @param desiredAdType
	 * 		The desired type of the view.
	 * @param ad
	 * 		The ad to be rendered.
	 *
	 * @return The layout parameters for the WebView.
	 */
	private FrameLayout.LayoutParams createLayoutParams(Context context, AdType desiredAdType, Advertisement ad)
	{
		Dimensions webDimensions = new Dimensions();

		sizeCalculator.calculateAdSize(ad.getAdSize(), webDimensions);

		// A computed width or height of 0 or less falls back to MATCH_PARENT on that axis.
		FrameLayout.LayoutParams webViewLayoutParams
				= new FrameLayout.LayoutParams(webDimensions.width > 0 ? (int) webDimensions.width : ViewGroup.LayoutParams.MATCH_PARENT,
				webDimensions.height > 0 ? (int) webDimensions.height : ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		if(desiredAdType == AdType.SMART_BANNER)
		{
			// Half of the width the ad leaves free on each side: a 1080 screen with a 320 ad gives
			// (1080 - 320) / 2 = 380.
			int bannerMargin = ((int) sizeCalculator.getScreenSize(context).width - (int) webDimensions.width) / 2;

			// When the ad is as wide as the screen or wider, the margin is 0 or negative and the
			// default margins stay.
			if(bannerMargin > 0)
			{
				webViewLayoutParams.setMargins(bannerMargin, 0, bannerMargin, 0);
			}
		}

		return webViewLayoutParams;
	}

	@Override
	public void onStop()
	{
		if(webView != null)
		{
			webView.destroy();
		}

		super.onStop();
	}
}
