/*
 * Reports ad clicks and returns to the app, both to the server through the request client and
 * locally as tracked events. trackClick stamps lastClickTime from the elapsed-realtime clock and
 * sends the click URL. trackBackToApplication must follow it, since it posts the time elapsed
 * since that stamp. Each outcome is tracked as an event and passed to the optional callback. A
 * throwable raised while starting a request goes to the error notifier and reaches the callback as
 * a FatalException.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdRequestClient;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.ClickTarget;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.common.private_.EventTracker;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.FatalException;
import com.nornera.android.core.private_.ResponseCallback;

public class AdClickTracker
{
	private final static String TAG = LogTags.forClass(AdClickTracker.class);

	private Advertisement ad;
	private ClickTarget clickedUrls;

	private ErrorNotifier logger;
	private AdRequestClient requestClient;
	private EventTracker eventDispatcher;

	public AdClickTracker(Advertisement ad, ClickTarget adClickUrl)
	{
		this.ad = ad;
		this.clickedUrls = adClickUrl;

		this.logger = CommonServices.getErrorNotifier();
		this.requestClient = AdsServices.getAdRequestClient();
		this.eventDispatcher = CommonServices.getEventTracker();
	}

	public void trackClick(Context unused)
	{
		trackClick(unused, null);
	}

	@VisibleForTesting
	public void trackClick(Context unused, @Nullable final ResponseCallback<Void> callback)
	{
		try
		{
			// Stamped before sending, so a later back-to-application report can measure from it
			// even if this request fails.
			lastClickTime = SystemClock.elapsedRealtime();

			requestClient.sendRequest(ad.getClickUrl(), new ResponseCallback<Void>()
			{
				@Override
				public void onSuccess(Void unused)
				{
					// The event time is wall-clock milliseconds from the clock provider, unlike
					// lastClickTime, which uses elapsed realtime.
					eventDispatcher.track(new ClickEvent(ad, CommonServices.getClockProvider().currentTimeMillis()));
					if(callback != null)
					{
						callback.onSuccess(null);
					}
				}

				@Override
				public void onError(ApiError apiError)
				{
					// Only FatalException errors reach the error notifier, but every error is
					// tracked as a click error event.
					if(apiError instanceof FatalException)
					{
						logger.notifyError(TAG, apiError, AdsModules.adsModule);
					}
					eventDispatcher.track(new ClickErrorEvent(ad, apiError));
					if(callback != null)
					{
						callback.onError(apiError);
					}
				}
			});
		}
		catch(Throwable throwable)
		{
			logger.notifyError(TAG, throwable, AdsModules.adsModule);
			if(callback != null)
			{
				callback.onError(new FatalException(throwable));
			}
		}
	}

	/**
	 * Elapsed-realtime milliseconds of the last trackClick; 0 means no click has been recorded
	 * here or in the restored state.
	 */
	@VisibleForTesting
	long lastClickTime;

	public void trackBackToApplication(Context unused)
	{
		trackBackToApplication(unused, null);
	}

	@VisibleForTesting
	public void trackBackToApplication(Context unused, @Nullable final ResponseCallback<Void> callback)
	{
		try
		{
			// Without a prior click no request is sent and no event is tracked; with no callback
			// the call simply does nothing.
			if(lastClickTime == 0)
			{
				if(callback != null)
				{
					callback.onError(new ApiError("Register a click before attempting to register backToApplication"));
				}
				return;
			}

			// A click stamped at 10000 ms and a return at 25000 ms posts 15000 ms; elapsed
			// realtime keeps counting in deep sleep and ignores wall-clock changes.
			final long elapsed = SystemClock.elapsedRealtime() - lastClickTime;

			requestClient.postEvent(ad.getBackToApplicationUrl(), elapsed, new ResponseCallback<Void>()
			{
				@Override
				public void onSuccess(Void aVoid)
				{
					eventDispatcher.track(new BackToApplicationEvent(ad, elapsed));
					if(callback != null)
					{
						callback.onSuccess(null);
					}
				}

				@Override
				public void onError(ApiError apiError)
				{
					if(apiError instanceof FatalException)
					{
						logger.notifyError(TAG, apiError, AdsModules.adsModule);
					}
					eventDispatcher.track(new BackToApplicationErrorEvent(ad, apiError));
					if(callback != null)
					{
						callback.onError(apiError);
					}
				}
			});
		}
		catch(Throwable throwable)
		{
			logger.notifyError(TAG, throwable, AdsModules.adsModule);
			if(callback != null)
			{
				callback.onError(new FatalException(throwable));
			}
		}
	}

	@VisibleForTesting
	public ClickTarget getClickedUrls()
	{
		return clickedUrls;
	}

	public void saveState(@NonNull Bundle state)
	{
		state.putSerializable("ClickedUrls", clickedUrls);
		state.putSerializable("Advertisement", ad);
		state.putLong("LastClickTimestamp", lastClickTime);
	}

	public void restoreState(@Nullable Bundle state)
	{
		if(state != null)
		{
			if(state.containsKey("Advertisement"))
			{
				ad = (Advertisement) state.getSerializable("Advertisement");
			}
			if(state.containsKey("ClickedUrls"))
			{
				clickedUrls = (ClickTarget) state.getSerializable("ClickedUrls");
			}
			if(state.containsKey("LastClickTimestamp"))
			{
				lastClickTime = state.getLong("LastClickTimestamp");
			}
		}
	}

	/**
	 * Equality and hashCode use only the ad and the clicked URLs; two trackers differing only in
	 * lastClickTime are equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(this == o)
			return true;
		if(o == null || getClass() != o.getClass())
			return false;

		AdClickTracker that = (AdClickTracker) o;

		if(ad != null ? !ad.equals(that.ad) : that.ad != null)
			return false;

		if(clickedUrls != null ? !clickedUrls.equals(that.clickedUrls) : that.clickedUrls != null)
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = clickedUrls != null ? clickedUrls.hashCode() : 0;
		result = 31 * result + (ad != null ? ad.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "{" + "ad: " + ad + ", " + "adClickUrls: " + getClickedUrls() + "}";
	}
}
