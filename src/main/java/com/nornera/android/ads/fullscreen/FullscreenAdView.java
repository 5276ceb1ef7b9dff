/*
 * Displays a fullscreen ad on a translucent black background with a close control, and relays
 * presenter events from AdContentView to a single FullscreenAdListener. loadAd hands the
 * advertisement to loadFrom with an adapter whose shouldShowAd asks the ViewabilityTracker.
 * Tracking starts when the ad is ready, and destroy clears it.
 */
package com.nornera.android.ads.fullscreen;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdPresenter;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.ViewabilityTracker;

/**
 * The view for a fullscreen ad
 *
 * @see FullscreenAd
 */
public class FullscreenAdView extends AdContentView
{

	private FullscreenAdListener adListener;

	@VisibleForTesting
	protected ViewabilityTracker viewabilityTracker;

	/**
	 * Instantiates a new full screen ad view.
	 *
	 * @param context
	 */
	public FullscreenAdView(Context context)
	{
		super(context);

		adListener = new FullscreenAdListener(){}; // Empty listener instead of just null checks

		setBackgroundResource(R.color.ilm_black_translucent);
		setCloseEnabled(true);

		viewabilityTracker = new ViewabilityTracker();
	}

	/**
	 * Loads a full screen ad.
	 */
	public void loadAd(final Advertisement advertisement)
	{
		// The adapter reads the adListener field on each event, so a listener set after loadAd
		// still receives later events.
		loadFrom(advertisement, new AdPresenter.AdListener()
		{
			@Override
			public boolean shouldShowAd(Advertisement advertisement)
			{
				return viewabilityTracker.isViewable(advertisement);
			}

			@Override
			public void onAdShown()
			{
				adListener.onAdClicked(FullscreenAdView.this);
			}

			@Override
			public void onAdReady(Advertisement advertisement)
			{
				// Tracking begins before the listener hears onAdReady, so the tracker is already
				// watching this view when the owner reacts.
				viewabilityTracker.track(advertisement, FullscreenAdView.this);
				adListener.onAdReady(FullscreenAdView.this);
			}

			@Override
			public void onAdImpression()
			{
				adListener.onAdShown();
			}

			@Override
			public void onAdHidden()
			{
				adListener.onAdClosed(FullscreenAdView.this);
			}

			@Override
			public void onAdError(AdError error)
			{
				adListener.onAdError(FullscreenAdView.this, error);
			}
		});
	}

	/**
	 * Callbacks call the listener without null checks, so passing null makes the next event throw
	 * NullPointerException.
	 */
	public void setAdListener(FullscreenAdListener listener)
	{
		this.adListener = listener;
	}

	@Override
	public void destroy()
	{
		// The tracker is cleared before the parent tears the view down.
		viewabilityTracker.clear();
		super.destroy();
	}

	/* Unit Testing */

	@VisibleForTesting
	protected FullscreenAdListener getAdListener()
	{
		return adListener;
	}

	@VisibleForTesting
	protected ViewabilityTracker getViewabilityTracker()
	{
		return viewabilityTracker;
	}

	@VisibleForTesting
	protected void setViewabilityTracker(ViewabilityTracker viewabilityTracker)
	{
		this.viewabilityTracker = viewabilityTracker;
	}

}
