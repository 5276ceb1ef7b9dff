/*
 * Decides where an ad click goes: to a deeplink if something can handle it, otherwise to the ad
 * URL, opened either by an intent or in an AdActivity browser page. performClick runs the decision
 * and opens the target. performSilentClick runs the same checks on a throwaway handler without
 * opening or logging, and returns only whether a click could be handled. Opening a target stores
 * the URL in lastOpenUrl and sets it as the ClickTarget's click key.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.ClickTarget;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.util.Validator;

public class AdClickHandler
{
	private final static String TAG = LogTags.forClass(AdClickHandler.class);

	@NonNull
	private Advertisement ad;
	@NonNull
	private ClickTarget clickUrls;
	/**
	 * Null until a click opens something; kept equal to the ClickTarget's click key, including
	 * after restoreState.
	 */
	private String lastOpenUrl;

	@VisibleForTesting
	protected AdClickHandler(@NonNull Advertisement ad, @NonNull ClickTarget clickUrls)
	{
		this.ad = ad;
		this.clickUrls = clickUrls;
	}

	public boolean performClick(Context context)
	{
		return doClick(context, true);
	}

	/**
	 * With openUri false, nothing is opened or logged and neither lastOpenUrl nor the click key
	 * changes, so only the returned result matters.
	 */
	public static boolean performSilentClick(Context context, Advertisement ad, ClickTarget clickUrls)
	{
		return new AdClickHandler(ad, clickUrls).doClick(context, false);
	}

	private boolean doClick(Context context, boolean openUri)
	{
		if(openUri)
		{
			DevLogger.i("Performing ad click action");
		}

		// Stays true unless the intent path finds no handler; the deeplink and in-app browser
		// branches always report a click.
		boolean adClicked = true;

		// Check if we have a deeplink and if we can open it
		if(clickUrls.getDeeplink() != null && canHandleUrl(context, clickUrls.getDeeplink()))
		{
			if(openUri)
			{
				openUrl(context, clickUrls.getDeeplink());
			}
		}
		// If not, resolve the ad url
		else
		{
			if(clickUrls.getDeeplink() != null && openUri)
			{
				DevLogger.i("No activity found to handle the deeplink '" + clickUrls.getDeeplink() + "'. Regular content will be shown.");
			}

			if(!Validator.isValidHttpUrl(clickUrls.getUrl()) // ad url is not valid
					|| ad.usesExternalBrowser()           // we should use external browser
					|| !Device.canHandleIntentForUriOnlyOnBrowserApp(context, clickUrls.getUrl()) // apps other than browsers can handle the uri
					|| Validator.isAboveOrEqualsAndroid28())// For android 9 and above open always through an intent
			{
				if(canHandleUrl(context, clickUrls.getUrl()))
				{
					if(openUri)
					{
						openUrl(context, clickUrls.getUrl());
					}
				}
				else
				{
					if(openUri)
					{
						DevLogger.i("Click not performed. No activity found to handle the ad url: '" + clickUrls.getUrl() + "'");
					}
					// A silent click also reaches here, so performSilentClick returns false
					// exactly when the intent path has no handler for the ad URL.
					adClicked = false;
				}
			}
			else
			{
				if(openUri)
				{
					AdActivity.startActivity(context, AdBrowserFragment.createBrowserPage(clickUrls.getUrl(), ad).createParams());
					// Records the URL and sets the click key, as openUrl does.
					lastOpenUrl = clickUrls.getUrl();
					clickUrls.setClickKey(lastOpenUrl);
				}
			}
		}

		return adClicked;
	}

	/**
	 * The device check comes first; ActionParser is consulted only when no activity matches the
	 * URL.
	 */
	private boolean canHandleUrl(Context context, String url)
	{
		boolean canHandleUri = Device.canHandleIntentForUri(context, url);
		if(!canHandleUri)
		{
			canHandleUri = ActionParser.handleUrl(context, url);
		}

		return canHandleUri;
	}

	/**
	 * lastOpenUrl and the click key are set only after the start call returns, so if startActivity
	 * throws they keep their old values.
	 */
	private void openUrl(Context context, String url)
	{
		if(ActionParser.handleUrl(context, url))
		{
			ActionParser.startUrl(context, url);
		}
		else
		{
			Intent intent = IntentUtils.createViewIntent(context, url);
			context.startActivity(intent);
		}
		lastOpenUrl = url;
		clickUrls.setClickKey(lastOpenUrl);
	}

	public void saveState(@NonNull Bundle state)
	{
		state.putSerializable("adClickUrl", clickUrls);
		state.putSerializable("ad", ad);
		state.putString("lastOpenUrl", lastOpenUrl);
	}

	/**
	 * A null bundle, a missing key or a null deserialized object keeps the current value. The
	 * click target is restored before lastOpenUrl so the click key lands on the restored target; a
	 * stored null URL is passed on as null.
	 */
	public void restoreState(@Nullable Bundle state)
	{
		if(state != null)
		{
			if(state.containsKey("ad"))
			{
				Advertisement ad = (Advertisement) state.getSerializable("ad");
				if(ad != null)
				{
					this.ad = ad;
				}
			}
			if(state.containsKey("adClickUrl"))
			{
				ClickTarget urls = (ClickTarget) state.getSerializable("adClickUrl");
				if(urls != null)
				{
					this.clickUrls = urls;
				}
			}
			if(state.containsKey("lastOpenUrl"))
			{
				this.lastOpenUrl = state.getString("lastOpenUrl");
				clickUrls.setClickKey(this.lastOpenUrl);
			}
		}
	}

	@Nullable
	public String getLastOpenUrl()
	{
		return lastOpenUrl;
	}

	/**
	 * Shared static factory; create builds a new handler on each call.
	 */
	private static Factory FACTORY = new Factory();

	public static Factory getFactory()
	{
		return FACTORY;
	}

	public static class Factory
	{
		public AdClickHandler create(Advertisement ad, ClickTarget clickUrls)
		{
			return new AdClickHandler(ad, clickUrls);
		}
	}
}
