/*
 * Loads and shows one fullscreen ad per instance, tracking progress in an int state: 0 created, 1
 * loading, 2 loaded, 3 finished. Every loadAd overload ends in loadAd(AdRequest), which runs on a
 * background pool, requests the ad through the ads core and, when data arrives, builds a
 * FullscreenAdView that moves the state to 2 once it is ready. show then starts the ad activity,
 * whose fragment takes over that view, and sets the state to 3, so an instance is shown at most
 * once. Subclasses override the empty on* hooks to hear results.
 */
package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AdLoader;
import com.nornera.android.ads.core.AdResult;
import com.nornera.android.ads.core.AdStateHolder;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.ResponseParser;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.util.AdLoadTimer;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.ConnectivityChecker;
import com.nornera.android.core.util.Validator;

/**
 * Use this class to create and control fullscreen ads.
 * Call one of the loadAd methods and, once the ad is ready, call {@link #show()}.
 */
public class FullscreenAd<T extends AdResult>
{

	// Request settings
	@VisibleForTesting
	private final MutableContextWrapper contextWrapper;

	/**
	 * Defines the duration that the system takes to discard the ad request
	 */
	@VisibleForTesting
	int timeout;
	/**
	 * The ad unit type
	 */
	@VisibleForTesting
	public String adUnitType;
	/**
	 * -1 means not set; loading then fills it from the screen orientation, and the fragment uses
	 * it to lock ads that allow any orientation.
	 */
	@VisibleForTesting
	int orientation;

	// Helpers
	private ConnectivityChecker contextHelper;
	/**
	 * Same ads core the launcher and fragment use; here it only runs the loader.
	 */
	private AdStateHolder requestManager;
	private ResponseParser responseParser;
	/**
	 * Times the load; started on each loadAd call and stopped with a success flag when the view is
	 * ready or the load fails.
	 */
	private AdLoadTimer adLoadTimer;

	// Data
	// 0: created, 1: loading, 2: loaded, 3: finished
	@VisibleForTesting
	int state;
	@VisibleForTesting
	public Advertisement adData;
	/**
	 * Built only after data arrives and null until then, which the fragment checks before taking
	 * over the view.
	 */
	private FullscreenAdView adView;

	public FullscreenAd(Context context, String adUnitType, ResponseParser responseParser)
	{
		Validator.notNull(context, "Context");
		// A mutable wrapper lets attachToActivity later point the view's context at the ad
		// activity without rebuilding the view.
		this.contextWrapper = new MutableContextWrapper(context);
		this.timeout = 7;
		this.orientation = -1;

		// With the ads module disabled the instance starts finished, so every load and show
		// reports an error.
		state = (AdsModules.adsModule.isInitialized() ? 0 : 3);

		this.adUnitType = adUnitType;
		this.responseParser = responseParser;
		this.contextHelper = AdsServices.getConnectivityChecker();
		this.requestManager = AdsServices.getAdStateHolder();

		this.adLoadTimer = new AdLoadTimer();
	}

	/**
	 * Loads an interstitial ad.
	 * <p>
	 * Once ready, {@link #onAdReady()} will be called.
	 * </p>
	 */
	public void loadAd()
	{
		loadAd((String) null);
	}

	/**
	 * Loads an interstitial ad, optionally for the given ad unit id.
	 *
	 * @param adUnitId the ad unit id, or null
	 */
	public void loadAd(String adUnitId)
	{
		// Stays null when the module is disabled; the load task then fails the state check before
		// the request is used.
		AdRequest request = null;
		if (AdsModules.adsModule.isInitialized())
		{
			request = new AdRequest();
			if (adUnitId != null)
			{
				request.setAdUnitId(adUnitId);
			}
		}
		loadAd(request);
	}

	/**
	 * Loads an interstitial ad with the given ad unit id and request.
	 *
	 * @param adUnitId the ad unit id, or null
	 * @param request  the ad request
	 */
	public void loadAd(String adUnitId, AdRequest request)
	{
		// request must be non-null whenever adUnitId is given.
		if (adUnitId != null)
		{
			request.setAdUnitId(adUnitId);
		}
		loadAd(request);
	}

	/**
	 * Loads an interstitial ad with the given settings.
	 * <p>
	 * Once ready, {@link #onAdReady()} will be called.
	 * </p>
	 *
	 * @param request the ad request
	 */
	public void loadAd(final AdRequest request)
	{
		// Work runs on the default pool; anything it throws reaches onError, which finishes the
		// instance.
		TaskManager.create().runOn(ThreadPools.backgroundQueue())
				.withAction(new TaskAction()
				{
					public void run()
					{
						// The timer restarts even when this call is rejected below.
						adLoadTimer.start();
						DevLogger.i("Loading FullscreenAd" + (request != null ? ". " + request : ""));
						if (!Validator.isValidSDKVersion())
						{
							DevLogger.w(
									"FullscreenAd.loadAd() failed. Invalid SDK Version");
							state = 3;
							onAdError(AdError.INVALID_SDK_VERSION);
							return;
						}
						// A disabled module aborts the load unless a load is already in flight.
						if (state != 1 && !AdsModules.adsModule.isInitialized())
						{
							DevLogger.w(
									"FullscreenAd.loadAd() failed. Invalid sdk state");
							state = 3;
							onAdError(AdError.INTERNAL_ERROR);
							return;
						}
						if (state == 0)
						{
							state = 1;

							// Resolved once, so an orientation from setOrientation or an earlier
							// load is kept.
							if(orientation == -1){
								orientation = contextHelper.getScreenOrientation(contextWrapper);
							}

							// Creating the ad request params
							AdRequestParams requestParams = new AdRequestParams(adUnitType, request, timeout);

							AdLoader<T> loader = new AdLoader<T>(contextWrapper, requestParams, responseParser)
							{
								@Override
								public void onAdLoaded(T ad)
								{
									adData = ad.getAdvertisement();
									// Only a non-null advertisement reaches onAdLoaded and the
									// view setup; the hook runs before the view is built.
									if (adData != null)
									{
										FullscreenAd.this.onAdLoaded(ad);
										initAdView();
									}
								}

								@Override
								public void onAdFailed(AdError error)
								{
									// A failed request leaves the instance free to load again.
									state = 0;
									adLoadTimer.stop(adData, false);
									FullscreenAd.this.onAdError(error);
								}
							};

							requestManager.startLoading(loader);
						}
						else if (state == 1)
						{
							DevLogger.w(
									"FullscreenAd load error: The FullscreenAd is already loading");
						}
						else if (state == 2)
						{
							DevLogger.w(
									"FullscreenAd load error: The FullscreenAd is loaded. Call the show method if you want to open it");
							// Repeated loads on a loaded ad only report ready again.
							onAdReady();
						}
						else if (state == 3)
						{
							DevLogger.w(
									"FullscreenAd load error: The FullscreenAd is finished. Create another FullscreenAd object if you wish to show fullscreen ads");
							onAdError(AdError.INVALID_REQUEST);
						}
					}
				})
				.withErrorHandler(new ErrorHandler()
				{
					public void onError(Throwable error)
					{
						DevLogger.w(
								"FullscreenAd show error: " + error.getMessage());
						state = 3;
						onAdError(AdError.INTERNAL_ERROR);
					}
				})
				.withModule(AdsModules.adsModule)
				.execute();
	}

	// Initiates the AdView and set all configurations.
	private void initAdView(){
		// The view is built on the context wrapper, not an activity; attachToActivity rebases it
		// when shown.
		adView = new FullscreenAdView(contextWrapper);
		adView.setAdListener(new FullscreenAdListener()
		{
			@Override
			public void onAdReady(FullscreenAdView view)
			{
				// Only here does the state reach 2, so isReady and show depend on the view
				// finishing its own load, not just on the data arriving.
				state = 2;
				adLoadTimer.stop(adData, true);
				FullscreenAd.this.onAdReady();
			}

			@Override
			public void onAdError(FullscreenAdView view, AdError error)
			{
				adLoadTimer.stop(adData, false);
				FullscreenAd.this.onAdError(error);
			}
		});

		adView.loadAd(adData);
	}

	/**
	 * Attaches the ad to an activity
	 * @param activity
	 */
	protected void attachToActivity(Activity activity)
	{
		((MutableContextWrapper) getAdView().getContext()).setBaseContext(activity);
	}

	/**
	 * Gets the ad view;
	 *
	 * @return the add view
	 */
	@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
	public FullscreenAdView getAdView()
	{
		return adView;
	}

	/**
	 * Show the interstitial ad on display
	 */
	public void show()
	{
		TaskManager.create().runOn(ThreadPools.backgroundQueue())
				.withAction(new TaskAction()
				{
					public void run()
					{
						if (state == 2)
						{
							try
							{
								// createParams stores this ad in the ads core before the activity
								// starts, which is where the fragment finds it.
								AdActivity.startActivity(contextWrapper, FullscreenAdFragment
										.createLauncher(FullscreenAd.this).createParams());
								// Set only after a successful start; if the activity is missing,
								// the state stays 2.
								state = 3;
							}
							catch (ActivityNotFoundException exception)
							{
								DevLogger.e(
										"FullscreenAd show error: Missing " + AdActivity.class
												.getName());
								onAdError(AdError.INVALID_REQUEST);
							}
						}
						else if (state == 3)
						{
							DevLogger.w("FullscreenAd show error: The FullscreenAd is finished. Create another FullscreenAd object if you wish to show fullscreen ads");
							onAdError(AdError.INVALID_REQUEST);
						}
						else
						{
							DevLogger.w("FullscreenAd show error: The FullscreenAd needs to be loaded before trying to show it");
							onAdError(AdError.INVALID_REQUEST);
						}
					}
				})
				.withErrorHandler(new ErrorHandler()
				{
					public void onError(Throwable error)
					{
						state = 3;
						DevLogger.w(
								"FullscreenAd show error: " + error.getMessage());
						onAdError(AdError.INTERNAL_ERROR);
					}
				})
				.withModule(AdsModules.adsModule)
				.execute();
	}

	/**
	 * Defines the duration that the system takes to discard the ad request. Values under 5
	 * are raised to 5.
	 *
	 * @param timeout the duration that the system takes to discard the ad request. 7 is the
	 *                default value.
	 */
	public void setTimeout(int timeout)
	{
		// Example: setTimeout(3) stores 5, while setTimeout(10) stores 10. The value is read when
		// a load starts.
		if (timeout < 5)
		{
			timeout = 5;
		}
		this.timeout = timeout;
	}

	/**
	 * Returns the loading state and availability of the interstitial ads.
	 *
	 * @return true if an interstitial ad is ready to be shown
	 */
	public boolean isReady()
	{
		// True only after the view reported ready and before show succeeded or an error finished
		// the instance.
		return state == 2;
	}

	/**
	 * Returns the loaded Advertisement data
	 *
	 * @return Advertisement
	 */
	public Advertisement getAdData()
	{
		return adData;
	}

	/**
	 * Set before loading to skip the screen lookup; the fragment reads it when attaching, so a
	 * value set later still applies.
	 */
	public void setOrientation(int orientation){
		this.orientation = orientation;
	}

	public int getOrientation(){
		return this.orientation;
	}

	/**
	 * Called when the ad response has been loaded.
	 *
	 * @param response the loaded response
	 */
	public void onAdLoaded(T response) {

	}

	/**
	 * Define an action to be taken after the ad view is created
	 */
	public void onAdViewCreated() {

	}

	/**
	 * The Full Screen ad is ready to be shown.
	 */
	public void onAdReady() {

	}

	/**
	 * Indicate an error to be taken care of.
	 *
	 * @param error the error that occurred
	 */
	public void onAdError(AdError error) {

	}

	/**
	 * And action to be taken when clicking the ad
	 */
	public void onAdClicked() {

	}

	/**
	 * The interstitial ad has been closed
	 */
	public void onAdClosed() {

	}

	/**
	 * The fullscreen ad has been shown.
	 */
	public void onAdShown() {

	}

}
