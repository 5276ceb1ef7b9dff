package com.nornera.android.common.private_;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.ClockProvider;
import com.nornera.android.core.private_.RequestExecutor;
import com.nornera.android.core.private_.RequestStore;

/**
 * Hands out the shared services of the SDK. Each getter returns one process-wide instance, made on
 * first use; services that need a Context are built with the application context, so they are
 * fetched only after the common sdk module has been initialized.
 */
public class CommonServices
{

	private static ErrorNotifier errorNotifier;
	private static EventTracker eventTracker;
	private static ClockProvider clockProvider;
	private static ProfileManager profileManager;
	private static ProfileProvider profileProvider;
	private static SdkSettings settings;
	private static RequestStore store;
	private static RequestExecutor backgroundExecutor;

	/**
	 * The shared error notifier.
	 */
	public static synchronized ErrorNotifier getErrorNotifier()
	{
		if( errorNotifier == null )
		{
			errorNotifier = new ErrorNotifier();
		}
		return errorNotifier;
	}

	/**
	 * The shared event bus.
	 */
	public static synchronized EventTracker getEventTracker()
	{
		if( eventTracker == null )
		{
			eventTracker = new EventTracker();
		}
		return eventTracker;
	}

	/**
	 * The shared wall clock.
	 */
	public static synchronized ClockProvider getClockProvider()
	{
		if( clockProvider == null )
		{
			clockProvider = new ClockProvider();
		}
		return clockProvider;
	}

	/**
	 * The app and device profile service.
	 */
	public static synchronized ProfileManager getProfileManager()
	{
		if( profileManager == null )
		{
			profileManager = new ProfileManager( AppContext.get() );
		}
		return profileManager;
	}

	/**
	 * The holder of the last known SDK configuration.
	 */
	public static synchronized ProfileProvider getProfileProvider()
	{
		if( profileProvider == null )
		{
			profileProvider = new ProfileProvider( AppContext.get() );
		}
		return profileProvider;
	}

	/**
	 * The settings of the SDK.
	 */
	public static synchronized SdkSettings getSettings()
	{
		if( settings == null )
		{
			settings = new SdkSettings();
		}
		return settings;
	}

	/**
	 * The store for SDK requests.
	 */
	public static synchronized RequestStore getStore()
	{
		if( store == null )
		{
			store = new RequestStore( AppContext.get() );
		}
		return store;
	}

	/**
	 * The executor SDK requests run on.
	 */
	public static synchronized RequestExecutor getBackgroundExecutor()
	{
		if( backgroundExecutor == null )
		{
			backgroundExecutor = new RequestExecutor();
		}
		return backgroundExecutor;
	}

	/**
	 * A fresh snapshot of the environment.
	 */
	public static EnvironmentInfo getEnvironment()
	{
		return getProfileManager().getProfileConfig();
	}
}
