/*
 * Hosts the fullscreen ad's view inside the ad activity. createLauncher builds a launcher that
 * stores the FullscreenAd in the ads core and picks the theme and activity by content type; the
 * fragment reads that ad back from the core in onAttach. The fragment takes over the ad view only
 * while the view has no parent; otherwise it closes itself and creates no view. Its listener
 * forwards view events to the FullscreenAd hooks and closes on close or error, and onDestroy
 * clears the ad from the core.
 */
package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.private_.ActivityLaunchParams;
import com.nornera.android.ads.private_.AdActivityLauncher;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.private_.BaseAdFragment;
import com.nornera.android.common.core.SdkEnvironment;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentBuilder;

public class FullscreenAdFragment extends BaseAdFragment
{

	// Logging
	public static final String LOG_TAG = LogTags.forClass(FullscreenAdFragment.class);

	// Data
	private FullscreenAd fullscreenAd;
	private FullscreenAdView adView;

	public static AdActivityLauncher createLauncher(FullscreenAd fullscreenAd)
	{
		return new FullscreenAdLauncher(fullscreenAd);
	}

	/**
	 * Launcher bound to one FullscreenAd; canLaunch gates on the ad being loaded, and createParams
	 * must run before the fragment attaches.
	 */
	private static class FullscreenAdLauncher extends AdActivityLauncher
	{

		private FullscreenAd ad;

		FullscreenAdLauncher(FullscreenAd ad)
		{
			this.ad = ad;
		}

		@Override
		public boolean canLaunch(Context context)
		{
			return ad != null && ad.isReady();
		}

		@Override
		public ActivityLaunchParams createParams()
		{
			AdsServices.getAdStateHolder().setFullscreenAd(ad);
			ActivityLaunchParams result = null;
			// Content types other than display and video leave the result null.
			switch (ad.getAdData().getContentType())
			{
				case "display":
					result = new ActivityLaunchParams(createFragmentFactory(),
							R.style.Theme_NorneRa_NoActionBar_Fullscreen);
					break;
				case "video":
					result = new ActivityLaunchParams(createFragmentFactory(),
							R.style.Theme_NorneRa_Video_Fullscreen, null,
							VideoAdActivity.class);
					break;

			}
			return result;
		}
	}

	/**
	 * Each created fragment gets only the launch bundle; the ad itself comes from the ads core,
	 * not from the arguments.
	 */
	private static FragmentBuilder createFragmentFactory()
	{
		return new FragmentBuilder<BaseAdFragment>()
		{

			public BaseAdFragment createAdFragment(Activity activity, Bundle bundle)
			{
				FullscreenAdFragment fragment = new FullscreenAdFragment();
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public Fragment createFragment(Activity activity, Bundle bundle)
			{
				return createAdFragment(activity, bundle);
			}
		};
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			SdkEnvironment.initialize(activity.getApplicationContext());

			fullscreenAd = AdsServices.getAdStateHolder().getFullscreenAd();

			// Only a parentless view is claimed, so the activity orientation and the view's base
			// context change only when this fragment will show it.
			if (isAdViewDetached())
			{
				configureOrientation(activity);
				// Rebases the view's context wrapper onto this activity, since the view was built
				// on the context given to FullscreenAd.
				fullscreenAd.attachToActivity(activity);
			}

		}
		catch (Throwable e)
		{
			logError(LOG_TAG, e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// A view that already has a parent cannot be shown here, so the fragment closes at
			// once and onCreateView returns null.
			if (!isAdViewDetached())
			{
				close();
			}
		}
		catch (Throwable e)
		{
			logError(LOG_TAG, e);
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
			savedInstanceState)
	{
		try
		{
			if (!isAdViewDetached())
			{
				return null;
			}
			adView = fullscreenAd.getAdView();
			adView.setActivity(getActivity());
			// This replaces the listener FullscreenAd set during loading, so from here on events
			// go to the public hooks and close the screen on close or error.
			adView.setAdListener(new FullscreenAdListener()
			{
				@Override
				public void onAdClosed(FullscreenAdView view)
				{
					fullscreenAd.onAdClosed();
					close();
				}

				@Override
				public void onAdShown()
				{
					fullscreenAd.onAdShown();
				}

				@Override
				public void onAdError(FullscreenAdView view, AdError error)
				{
					fullscreenAd.onAdError(error);
					close(); // close screen
				}

				@Override
				public void onAdClicked(FullscreenAdView view)
				{
					fullscreenAd.onAdClicked();
				}
			});
			return adView;
		}
		catch (Throwable e)
		{
			logError(LOG_TAG, e);
		}
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (fullscreenAd != null)
		{
			fullscreenAd.onAdViewCreated();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			if (adView != null)
			{
				adView.resume();
			}
		}
		catch (Throwable e)
		{
			logError(LOG_TAG, e);
		}
	}

	@Override
	public void onPause()
	{
		try
		{
			if (adView != null)
			{
				adView.pause(isActivityFinishing());
			}
		}
		catch (Throwable e)
		{
			logError(LOG_TAG, e);
		}
		finally
		{
			super.onPause();
		}
	}

	@Override
	public void onDestroy()
	{
		// release the ad kept by the ads core
		AdsServices.getAdStateHolder().setFullscreenAd(null);

		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		try
		{
			if (adView != null)
			{
				adView.destroy();
			}
			adView = null;
			fullscreenAd = null;
		}
		catch (Throwable e)
		{
			logError(LOG_TAG, e);
		}
		finally
		{
			super.onDestroyView();
		}
	}

	@Override
	public boolean onBackPressed()
	{
		if (adView != null)
		{
			// When the view consumes back, nothing closes and the fragment stays.
			if (adView.onBackPressed())
			{
				return true;
			}
		}
		if (fullscreenAd != null)
		{
			// Otherwise the owner is told the ad closed before default back handling runs.
			fullscreenAd.onAdClosed();
		}
		return super.onBackPressed();
	}

	private void configureOrientation(Activity activity)
	{
		Advertisement ad = fullscreenAd.getAdData();
		// Responsive ads leave the activity's orientation as it is.
		if (ad.isResponsive())
		{
			return;
		}
		// 0: any orientation, 1: portrait, 2: landscape
		switch (ad.getOrientation())
		{
			case 0:
				// With no fixed orientation, the ad follows the orientation recorded on
				// FullscreenAd at load time or by setOrientation: landscape stays landscape, and
				// anything else becomes portrait.
				if (fullscreenAd.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				{
					activity.setRequestedOrientation(ActivityInfo
							.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				else
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				break;
			case 1:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			case 2:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
		}
	}

	/**
	 * False when there is no ad, no view, or the view is already inside a parent.
	 */
	private boolean isAdViewDetached()
	{
		return fullscreenAd != null && fullscreenAd.getAdView() != null && fullscreenAd.getAdView()
				.getParent() == null;
	}

}
