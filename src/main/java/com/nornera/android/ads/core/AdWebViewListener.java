package com.nornera.android.ads.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.views.AdWebView;

/**
 * Used to intercept some WebView events
 */
public class AdWebViewListener
{
	/**
	 * Called after page was loaded
	 *
	 * @param adWebView the {@link AdWebView}
	 */
	public void onPageLoaded(
		@NonNull AdWebView adWebView )
	{
		//Blank
	}

	/**
	 * Returning false by default leaves every URL to the WebView's normal handling.
	 */
	public boolean shouldOverrideUrl(
		@NonNull AdWebView adWebView,
		String url,
		boolean isUserGesture )
	{
		return false;
	}

	public void onError(
		@NonNull AdWebView adWebView,
		@NonNull AdError errorCode,
		@Nullable String description,
		@Nullable String failingUrl )
	{
		// Blank
	}


}
