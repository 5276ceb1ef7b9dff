/*
 * Gives every interstitial callback an empty default body, so callers subclass it and override
 * only the events they need. InterstitialAd calls these methods from thread-pool tasks and passes
 * itself as the first argument, so one listener can serve several ads.
 */
package com.nornera.android.ads.interstitial;

import com.nornera.android.ads.AdError;
import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class InterstitialAdListener
{

	/**
	 * Called when the ad is ready to be shown.
	 *
	 * @param interstitialAd - the current interstitial ad object
	 */
	public void onAdReady(InterstitialAd interstitialAd)
	{
	}

	/**
	 * Called when an ad could not be loaded.
	 */
	public void onAdError(InterstitialAd interstitialAd, AdError adError)
	{
	}

	/**
	 * Called when the interstitial ad has been opened within the app.
	 *
	 * @param interstitialAd - the current interstitial ad object
	 */
	public void onAdOpened(InterstitialAd interstitialAd)
	{
	}

	/**
	 * Called when the interstitial ad has been closed.
	 *
	 * @param interstitialAd - the current interstitial ad object
	 */
	public void onAdClosed(InterstitialAd interstitialAd)
	{
	}

	/**
	 * Called if a user taps the ad and goes to an external app.
	 *
	 * @param interstitialAd - the current interstitial ad object
	 */
	public void onAdLeftApplication(InterstitialAd interstitialAd)
	{
	}

}
