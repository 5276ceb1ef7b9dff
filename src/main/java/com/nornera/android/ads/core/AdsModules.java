/*
 * Builds the ads initialization chain as five static modules, each created with the earlier ones
 * as parents: main, configuration, events, ads and sdk. The main module sets the app context,
 * logging, credentials, manifest checks, migration and the ads environment. The configuration and
 * events modules start their controllers, and the ads module logs a device ID hint. The sdk module
 * times its own initialization and reports it as an event on a background queue. Every module
 * refuses to start without an ads key and counts as initialized only together with the sdk
 * modules.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.private_.AdEnvironmentImpl;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.AdsMigration;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.common.core.CommonModules;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.common.private_.SdkInitEvent;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.LogConfig;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.CoreConfig;
import com.nornera.android.core.private_.SdkVersions;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.private_.Stopwatch;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsModules
{
	private final static String logTag = LogTags.forClass( AdsModules.class );

	/**
	 * Field order matters, because each create call receives the modules above it, which must
	 * already be assigned. The main module reads sdkModule only inside methods that run after
	 * class initialization.
	 */
	public final static Module mainModule = createMainModule();
	public final static Module configModule = createConfigModule( mainModule );
	public final static Module eventsModule = createEventsModule( mainModule, configModule );
	public final static Module adsModule = createAdsModule( mainModule, configModule, eventsModule );
	public final static Module sdkModule = createSdkModule( mainModule, configModule, eventsModule, adsModule );

	/**
	 * Wrapped in a mutable ArrayList rather than the fixed-size Arrays.asList view.
	 */
	public final static List<Module> modules = new ArrayList<>( Arrays.asList( mainModule, configModule, eventsModule, adsModule, sdkModule ) );

	private static Module createMainModule(Module... parents)
	{
		return new Module( "Ads - Main", parents )
		{
			protected void onInitialize( final Context context, NorneRaOptions options )
			{
				AppContext.set( context );
				LogConfig.setLogEnabled( options.isLogEnabled() );
				SdkVersions.register( context, 50602 );

				// Replaces any AuthenticationId that CoreProvider cached earlier with one built
				// from the ads key.
				CoreProvider.init( context, options.getAdsKey() );

				AdValidator.validateManifest( context );

				AdsMigration.runMigration( context );

				CoreConfig config = new CoreConfig.Builder()
					.context( context )
					.build();

				AdsServices.registerInstance( new AdEnvironmentImpl(
					context,
					options,
					config ) );

				DevLogger.i( context, "In Loco Ads SDK 5.6.2 is running" );

				// Missing credentials or library dependencies disable only the sdk module; the
				// rest of main's setup has already run.
				if( !AdValidator.isRegistered( AppContext.get() ) )
				{
					DevLogger.e( "Error: Ad init without id or secret.  You must call NorneRa.init() with your credentials before trying to show Ads" );
					sdkModule.disable();
				}

				if( !Validator.hasLibraryDependencies() )
				{
					sdkModule.disable();
				}
			}

			@Override
			protected void onInitializeError( Throwable throwable )
			{
				super.onInitializeError( throwable );
				// Any failure in main also disables the sdk module, on top of the base error
				// handling and error report.
				sdkModule.disable();
			}
		};
	}

	private static Module createAdsModule( Module... modules )
	{
		return new Module( "Ads - Ads", modules )
		{
			@Override
			protected void onInitialize( Context context, NorneRaOptions options )
			{
				if( !NorneRaOptions.getInstance( context ).isDevelopmentEnvironment() )
				{
					DevLogger.i( String.format("To get test ads on this device, add \"%s\" as a development device ID on inLocoOptions", Device.getDevelopmentDeviceId( AppContext.get() )) );
				}
			}
		};
	}

	private static Module createConfigModule( Module... modules )
	{
		return new Module( "Ads - Configurable Models", modules )
		{
			@Override
			protected void onInitialize( Context context, NorneRaOptions options )
			{
				AdsServices.getConfigController().start();
			}
		};
	}

	private static Module createEventsModule( Module... modules )
	{
		return new Module( "Ads - Events Producer", modules )
		{
			@Override
			protected void onInitialize( Context context, NorneRaOptions options )
			{
				AdsServices.getAdEventTracker().startTracking();
			}
		};
	}


	private static Module createSdkModule( Module... parents )
	{
		return new Module( "Ads - Sdk", parents )
		{
			// Measures the span from beforeInitialize to afterInitialize; the elapsed time is read
			// later by the background task.
			private final Stopwatch lifecycle = new Stopwatch();

			private boolean mainThread;

			protected void beforeInitialize()
			{
				lifecycle.start();

				// Captured before any work, so the event reports whether initialization started on
				// the main thread.
				mainThread = Validator.isMainThread();
			}

			protected void afterInitialize()
			{
				lifecycle.stop();
			}

			protected void onInitializeFinished()
			{
				// Sends the duration and thread flag as an SdkInitEvent from the background queue,
				// tied to the sdk module.
				TaskManager.create()
					.runOn( ThreadPools.backgroundQueue() )
					.withAction( new TaskAction()
					{
						@Override
						public void run()
						{
							CommonServices.getEventTracker()
								.track( new SdkInitEvent.Builder()
									.duration( lifecycle.getElapsedTime() )
									.mainThread( mainThread )
									.sdk( "ads" )
									.build() );
						}
					} )
					.withModule( sdkModule )
					.execute();
			}
		};
	}

	public static class Module extends com.nornera.android.common.core.InitializationModule implements Thread.UncaughtExceptionHandler
	{

		private Module( String tag, Module... parents )
		{
			super( tag, parents );
		}

		@Override
		public void initialize( Context context, NorneRaOptions options )
		{
			// A null or empty ads key logs an error and returns before super.initialize, so none
			// of this module's initialization runs.
			if( Validator.isNullOrEmpty( options.getAdsKey() ) )
			{
				DevLogger.e( "Error: NorneRa.init called without any app id" );
				return;
			}

			super.initialize( context, options );
		}

		@Override
		public boolean isInitialized()
		{
			// Example: the events module reports true only when the common sdk module, itself and
			// the ads sdk module all do; sdkModule checks just the common module and itself, so it
			// never calls itself.
			if( !CommonModules.sdkModule.isInitialized() )
			{
				return false;
			}

			if( this.equals( sdkModule ) )
			{
				return super.isInitialized();
			}

			return super.isInitialized() && sdkModule.isInitialized();
		}

		@Override
		protected void onInitializeError( Throwable throwable )
		{
			super.onInitializeError( throwable );

			// Initialization errors from any module are reported against sdkModule, while uncaught
			// thread exceptions below are reported against the module itself, under its tag.
			CommonServices.getErrorNotifier()
				.notifyError( logTag, throwable, sdkModule );
		}

		@Override
		public void uncaughtException( @NonNull Thread t, @NonNull Throwable e )
		{
			CommonServices.getErrorNotifier()
				.notifyError( getTag(), e, this );
		}
	}
}
