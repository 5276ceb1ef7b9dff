/*
 * Base presenter that binds an ad of type T to an AdContentView held only weakly, and passes ad
 * lifecycle events on to an AdListener. bind stores the ad and listener and hands them to the
 * subclass's bindView, but only while the view is still alive. Subclasses call showAd on a click.
 * It asks the listener whether the ad is cached or may be shown, launches AdActivity when needed,
 * and tracks a click-coordinates event when a touch point was recorded. The notify methods and
 * trackImpression forward to the listener.
 */
package com.nornera.android.ads.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.private_.AdActivityLauncher;
import com.nornera.android.ads.private_.AdClickFragment;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.ClickCoordinatesEvent;
import com.nornera.android.ads.views.EnhancedView;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.common.private_.EventTracker;
import com.nornera.android.core.private_.ClockProvider;

import java.lang.ref.WeakReference;

abstract public class AdPresenter<T extends Advertisement>
{
	/**
	 * Weak, so the presenter does not keep the view alive; getContext and getView return null once
	 * the view is collected.
	 */
	private WeakReference<AdContentView> viewRef;

	private T ad;
	private ClockProvider timeProvider;
	private EventTracker eventReporter;

	/**
	 * Default listener whose methods do nothing, so notify calls made before bind reach it instead
	 * of null; shouldShowAd and isAdCached both return false here, so showAd refuses by default.
	 */
	@VisibleForTesting()
	public AdListener listener = new AdListener()
	{
	};

	/**
	 * Set through setTouchPoint; while it is null, showAd sends no click-coordinates event on
	 * either path.
	 */
	private PointF touchPoint;
	@VisibleForTesting( otherwise = VisibleForTesting.PROTECTED )
	public boolean forceVisible;
	/**
	 * Latches true on the first trackImpression and is never reset, so onAdImpression reaches the
	 * listener at most once per presenter.
	 */
	private boolean shown;

	/**
	 * Used to intercept events.
	 */
	public static class AdListener
	{
		public boolean shouldShowAd( Advertisement advertisement )
		{
			return false;
		}

		public boolean isAdCached()
		{
			return false;
		}

		public void onAdImpression()
		{
			// Blank
		}

		public void onAdReady( Advertisement advertisement )
		{
		}

		public void onAdError( AdError adError )
		{
			// Blank
		}

		public void onAdShown()
		{
			// Blank
		}

		public void onAdHidden()
		{
			// Blank
		}

		public void onAdExpanded( EnhancedView expandedView )
		{
			// Blank
		}

		public void onAdResized( EnhancedView resizedView )
		{
			// Blank
		}
	}

	protected AdPresenter(
		AdContentView view )
	{
		this.viewRef = new WeakReference<>( view );
		this.timeProvider = CommonServices.getClockProvider();
		this.eventReporter = CommonServices.getEventTracker();
	}

	abstract protected void bindView(
		@NonNull AdContentView contentView,
		@NonNull T ad );

	public void bind(
		T ad,
		@NonNull AdListener listener )
	{
		// When the ad is null or the view has been collected, the call is ignored and the previous
		// ad and listener stay in place.
		AdContentView view = viewRef.get();

		if( ad != null && view != null )
		{
			this.ad = ad;
			this.listener = listener;
			bindView( view, this.ad );
		}
	}

	@Nullable
	protected Context getContext()
	{
		View view = viewRef.get();
		return view != null ? view.getContext() : null;
	}

	@Nullable
	protected AdContentView getView()
	{
		return viewRef.get();
	}

	/*
	Events
	 */

	protected void setForceVisible( boolean forceVisible )
	{
		this.forceVisible = forceVisible;
	}

	public void onWindowFocus( boolean hasFocus )
	{
		// Blank
	}

	public void onStart()
	{
		// Blank
	}

	public void onStop()
	{
		// Blank
	}

	public boolean isFullscreen()
	{
		return false;
	}

	public void onVisibilityChanged( boolean isVisible )
	{
		// Blank
	}

	public void onMuteChanged( boolean isMuted )
	{
		// Blank
	}

	public void onOrientationChanged( int orientation )
	{
		// Blank
	}

	public void onActivityAttached(Activity currentActivity)
	{
		// Blank
	}

	public void onContentViewReady(AdContentView viewable)
	{
		// Blank
	}

	/**
	 * Requires bind to have stored an ad first. Example: a fullscreen ad with forceVisible false
	 * gives false, and setting forceVisible turns it to true.
	 */
	boolean shouldLoad()
	{
		return !ad.isFullScreen() || forceVisible;
	}

	public T getAd()
	{
		return ad;
	}


	/*
	Action Events
	 */

	protected boolean showAd(
		Advertisement advertisement,
		ClickTarget clickTarget )
	{
		if( listener == null )
		{
			return false;
		}

		// A cached ad skips both the shouldShowAd check and the launch. Example: isCached false,
		// shouldShowAd true and a launchable context start AdActivity, call onAdShown and track
		// success true.
		boolean isCached = listener.isAdCached();
		AdActivityLauncher launcher = AdClickFragment.newLauncher( advertisement, clickTarget );

		//Cant show, not cached and shouldShowAd return false
		if( !isCached && (!listener.shouldShowAd( advertisement ) || !launcher.canLaunch( getContext() )) )
		{
			// The refused path still records the click, with success false and the same query and
			// click keys.
			if( touchPoint != null )
			{
				eventReporter.track( new ClickCoordinatesEvent.Builder()
					.advertisement( advertisement )
					.touchPoint( touchPoint )
					.success( false )
					.queryKey( clickTarget.getQueryKey() )
					.clickKey( clickTarget.getClickKey() )
					.timestamp( timeProvider.currentTimeMillis() )
					.build() );
			}

			return false;
		}

		//if is cached we won't have to launch it
		if( !isCached )
		{
			// Only reached when canLaunch has just accepted the same getContext() value.
			AdActivity.startActivity( getContext(), launcher.createParams() );
		}

		if( listener != null )
		{
			listener.onAdShown();

			if( touchPoint != null )
			{
				eventReporter.track( new ClickCoordinatesEvent.Builder()
					.advertisement( advertisement )
					.touchPoint( touchPoint )
					.success( true )
					.queryKey( clickTarget.getQueryKey() )
					.clickKey( clickTarget.getClickKey() )
					.timestamp( timeProvider.currentTimeMillis() )
					.build() );
			}
		}

		return true;
	}

	/**
	 * Package-private, and the point is kept until it is replaced, so every later showAd call
	 * reports it.
	 */
	void setTouchPoint( PointF eventPoint )
	{
		touchPoint = eventPoint;
	}

	/**
	 * Same listener test as the first half of showAd's gate, but without the cache or launcher
	 * checks.
	 */
	protected boolean isEligible( Advertisement advertisement )
	{
		return (listener != null && listener.shouldShowAd( advertisement ));
	}

	protected void notifyAdReady( Advertisement advertisement )
	{
		listener.onAdReady( advertisement );
	}

	protected void trackImpression()
	{
		if( !shown )
		{
			shown = true;
			listener.onAdImpression();
		}
	}

	protected void notifyHidden()
	{
		listener.onAdHidden();
	}

	protected void notifyExpanded(
		EnhancedView expandedView )
	{
		listener.onAdExpanded( expandedView );
	}

	protected void notifyResized(
		EnhancedView resizedView )
	{
		listener.onAdResized( resizedView );
	}

	protected void notifyError(
		AdError error )
	{
		listener.onAdError( error );
	}

}
