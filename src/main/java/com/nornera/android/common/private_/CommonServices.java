package com.nornera.android.common.private_;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.ClockProvider;
import com.nornera.android.core.private_.RequestExecutor;
import com.nornera.android.core.private_.RequestStore;

/**
 * Hands out the shared services of the SDK. Each getter returns one process-wide instance; services
 * that need a Context are made on first use with the application context, so they are fetched
 * only after the common sdk module has been initialized.
 */
public class CommonServices
{

	private static final ErrorNotifier errorNotifier = new ErrorNotifier();
	private static final EventTracker eventTracker = new EventTracker();
	private static final ClockProvider clockProvider = new ClockProvider();
	private static final SdkSettings settings = new SdkSettings();
	private static final RequestExecutor backgroundExecutor = new RequestExecutor();
	private static ProfileManager profileManager;
	private static ProfileProvider profileProvider;
	private static RequestStore store;

	/**
	 * The shared error notifier.
	 */
	public static ErrorNotifier getErrorNotifier()
	{
		return errorNotifier;
	}

	/**
	 * The shared event bus.
	 */
	public static EventTracker getEventTracker()
	{
		return eventTracker;
	}

	/**
	 * The shared wall clock.
	 */
	public static ClockProvider getClockProvider()
	{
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
	public static SdkSettings getSettings()
	{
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
	public static RequestExecutor getBackgroundExecutor()
	{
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
