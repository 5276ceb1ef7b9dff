package com.nornera.android.ads.core;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.private_.AdActivityLauncher;
import com.nornera.android.ads.private_.AdClickFragment;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.ClickCoordinatesEvent;
import com.nornera.android.common.private_.CommonServices;

import java.lang.ref.WeakReference;

/**
 * Same click flow as AdPresenter, but the subclass supplies the view and the clock is the system
 * clock instead of the shared clock provider.
 */
abstract public class ViewAdPresenter<T extends Advertisement>
{
	private WeakReference<View> viewRef;
	private PointF touchPoint;
	/**
	 * Stays null until a successful bind(), so showAd, isEligible and notifyAdReady all check for
	 * null.
	 */
	private ViewAdListener listener;
	private T ad;

	public abstract static class ViewAdListener
	{
		public boolean shouldShowAd( Advertisement advertisement )
		{
			return false;
		}

		public boolean isAdReady()
		{
			return false;
		}

		public void onAdShown()
		{
		}

		public void onAdViewReady( Advertisement advertisement, View view )
		{
		}
	}

	protected abstract View getView();

	protected abstract void onBind(
		@NonNull T ad );

	public abstract boolean canHandleContentType( String contentType );

	/**
	 * The view reference and a touch point of (0, 0) are replaced on every call, even when the ad
	 * is null and the bind is skipped. The touch point is therefore never null after bind, so the
	 * click event below is always sent, with the point a subclass sets from the user's touch.
	 */
	public void bind(
		T ad,
		ViewAdListener listener )
	{
		this.viewRef = new WeakReference<>( getView() );
		this.touchPoint = new PointF( 0, 0 );

		View view = viewRef.get();

		if( ad != null && view != null )
		{
			this.ad = ad;
			this.listener = listener;

			onBind( this.ad );
		}
	}

	/**
	 * Valid only after bind(); before it viewRef is null and this throws.
	 */
	protected @Nullable Context getContext()
	{
		View view = viewRef.get();
		return view != null ? view.getContext() : null;
	}

	/*
	Events
	 */
	public void onStart()
	{
		// Blank
	}

	public void onStop()
	{
		// Blank
	}

	public void onVisualizationRegistered()
	{
		// Blank
	}

	public T getAd()
	{
		return ad;
	}

	/*
	Action Events
	 */

	protected void setTouchPoint( PointF eventPoint )
	{
		touchPoint = eventPoint;
	}

	protected boolean showAd(
		Advertisement advertisement,
		ClickTarget clickTarget )
	{
		if( listener == null )
		{
			return false;
		}

		// isAdReady plays the role of "cached": when true, no activity is launched and eligibility
		// is not checked.
		boolean isCached = listener.isAdReady();
		AdActivityLauncher launcher = AdClickFragment.newLauncher( advertisement, clickTarget );

		//Cant show, not cached and shouldShowAd return false
		if( !isCached && (!listener.shouldShowAd( advertisement ) || !launcher.canLaunch( getContext() )) )
		{
			if( touchPoint != null )
			{
				CommonServices.getEventTracker().track( new ClickCoordinatesEvent.Builder()
					.advertisement( advertisement )
					.touchPoint( touchPoint )
					.success( false )
					.queryKey( clickTarget.getQueryKey() )
					.clickKey( clickTarget.getClickKey() )
					.timestamp( System.currentTimeMillis() )
					.build() );
			}

			return false;
		}

		//if is cached we won't have to launch it
		if( !isCached )
		{
			AdActivity.startActivity( getContext(), launcher.createParams() );
		}

		if( listener != null )
		{
			listener.onAdShown();

			if( touchPoint != null )
			{
				CommonServices.getEventTracker().track( new ClickCoordinatesEvent.Builder()
					.advertisement( advertisement )
					.touchPoint( touchPoint )
					.success( true )
					.queryKey( clickTarget.getQueryKey() )
					.clickKey( clickTarget.getClickKey() )
					.timestamp( System.currentTimeMillis() )
					.build() );
			}
		}

		return true;
	}

	protected boolean isEligible( Advertisement advertisement )
	{
		return (listener != null && listener.shouldShowAd( advertisement ));
	}

	protected void notifyAdReady( Advertisement advertisement )
	{
		if( listener != null )
		{
			// getView() is asked again here instead of using the weak reference, so it reflects
			// the subclass's current view.
			listener.onAdViewReady( advertisement, getView() );
		}
	}

}
