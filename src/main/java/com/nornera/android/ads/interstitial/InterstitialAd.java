/*
 * Wraps a FullscreenAd that is set up for interstitial requests with InterstitialAdParser, and
 * hands every loading, display and configuration call on to it. The anonymous FullscreenAd
 * subclass turns each lifecycle hook into a task on ThreadPools that calls the matching
 * InterstitialAdListener method, so listener code does not run inside the hook itself. The order
 * of use is to load, wait for onAdReady or isLoaded, then call show.
 */
package com.nornera.android.ads.interstitial;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.common.core.SdkEnvironment;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.ThreadPools;

/**
 * Represents a standard fullscreen interstitial ad.
 * <p>
 * Once {@link InterstitialAd#isLoaded()} returns <code>true</code> or
 * {@link InterstitialAdListener#onAdReady(InterstitialAd)} has been called, the ad can be shown with
 * {@link InterstitialAd#show()}.
 *
 * @see InterstitialAdListener
 * @see AdRequest
 */
@ApiAccess
public class InterstitialAd
{

	/**
	 * Request type passed to FullscreenAd. The parser also tags each advertisement it builds with
	 * the same literal value.
	 */
	private static final String INTERSTITIAL_REQUEST_TYPE = "interstitial";

	/**
	 * Public so tests can replace it. Every public method below delegates to whatever instance
	 * this field holds.
	 */
	@VisibleForTesting
	public FullscreenAd fullscreenAdManager;
	/**
	 * May be null. Each forwarding task checks it and drops the event when no listener is set.
	 */
	@VisibleForTesting
	public InterstitialAdListener interstitialAdListener;

	public InterstitialAd(Context context)
	{

		// Runs first, so the SDK is initialized before any FullscreenAd is created.
		SdkEnvironment.initialize(context);

		fullscreenAdManager = new FullscreenAd(context, INTERSTITIAL_REQUEST_TYPE, new InterstitialAdParser())
		{
			// Reported to the listener as onAdOpened, not under its own name.
			@Override
			public void onAdViewCreated()
			{
				ThreadPools.mainQueue().execute(new Runnable()
				{
					@Override
					public void run()
					{
						// The listener is read when the task runs, not when the hook fires. A
						// listener set or cleared in between decides who receives the event.
						if(interstitialAdListener != null)
						{
							interstitialAdListener.onAdOpened(InterstitialAd.this);
						}
					}
				});
			}

			@Override
			public void onAdReady()
			{
				ThreadPools.mainQueue().execute(new Runnable()
				{
					@Override
					public void run()
					{
						DevLogger.i("The InterstitialAd is ready to be shown");
						if(interstitialAdListener != null)
						{
							interstitialAdListener.onAdReady(InterstitialAd.this);
						}
					}
				});
			}

			@Override
			public void onAdError(final AdError error)
			{
				ThreadPools.mainQueue().execute(new Runnable()
				{
					@Override
					public void run()
					{
						// Logged before the null check, so errors reach the log even when no
						// listener is attached.
						DevLogger.w("InterstitialAd error: " + error + "");
						if(interstitialAdListener != null)
						{
							interstitialAdListener.onAdError(InterstitialAd.this, error);
						}
					}
				});
			}

			// A click is reported to the listener as onAdLeftApplication. No separate click
			// callback exists.
			@Override
			public void onAdClicked()
			{
				ThreadPools.mainQueue().execute(new Runnable()
				{
					@Override
					public void run()
					{
						DevLogger.i("InterstitialAd has left application");
						if(interstitialAdListener != null)
						{
							interstitialAdListener.onAdLeftApplication(InterstitialAd.this);
						}
					}
				});
			}

			@Override
			public void onAdClosed()
			{
				ThreadPools.mainQueue().execute(new Runnable()
				{
					@Override
					public void run()
					{
						DevLogger.i("InterstitialAd is closed");
						if(interstitialAdListener != null)
						{
							interstitialAdListener.onAdClosed(InterstitialAd.this);
						}
					}
				});
			}
		};

	}

	/**
	 * Loads an {@link Advertisement} with the default {@link AdRequest}
	 */
	public void loadAd()
	{
		// Uses FullscreenAd's default request. The outcome arrives later through the hooks above,
		// not as a return value.
		fullscreenAdManager.loadAd();
	}

	/**
	 * Loads an {@link Advertisement} with the {@link AdRequest} to targeting a particular audience
	 *
	 * @param adRequest an {@link AdRequest} that defines targeting information.
	 */
	public void loadAd(AdRequest adRequest)
	{
		fullscreenAdManager.loadAd(adRequest);
	}

	/**
	 *  Shows the {@link Advertisement} for this {@link InterstitialAd} instance
	 */
	public void show()
	{
		// Passed on as is. Check isLoaded or wait for onAdReady first, as the class comment
		// requires.
		fullscreenAdManager.show();
	}

	/**
	 * Attach this {@link InterstitialAdListener} instance to the interstitial ad object to receive callback regarding
	 * the {@link Advertisement} events and errors.
	 *
	 * @param interstitialAdListener - an implementation of {@link InterstitialAdListener}.
	 */
	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener)
	{
		this.interstitialAdListener = interstitialAdListener;
	}

	/**
	 * Sets the request timeout.
	 *
	 * @param timeoutInSeconds - desired timeout
	 */
	public void setRequestTimeout(int timeoutInSeconds)
	{
		// Passed straight to FullscreenAd.setTimeout with no range check made here.
		fullscreenAdManager.setTimeout(timeoutInSeconds);
	}

	/**
	 * Indicates if the {@link Advertisement} has loaded and is ready to be shown.
	 */
	public boolean isLoaded()
	{
		// Readiness is not tracked here; it comes from FullscreenAd's isReady state.
		return fullscreenAdManager.isReady();
	}

	/**
	 *  Gets the {@link Advertisement} for this {@link InterstitialAd} instance
	 */
	public Advertisement getAd()
	{
		return fullscreenAdManager.getAdData();
	}

	/**
	 * Sets the desired screen orientation to show ad in.
	 *
	 * @param screenOrientation - desired orientation
	 */
	public void setScreenOrientation(int screenOrientation)
	{
		// Stored by FullscreenAd without checks here. getScreenOrientation reads the value back
		// from the same place.
		fullscreenAdManager.setOrientation(screenOrientation);
	}

	/**
	 * Returns the desired orientation for the ad view to show in.
	 * @return desired orientation
	 */
	public int getScreenOrientation()
	{
		return fullscreenAdManager.getOrientation();
	}

}
