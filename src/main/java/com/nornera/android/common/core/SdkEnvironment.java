package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.core.log.DevLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes sure the SDK is initialized. Every public entry point calls it; after the first success a
 * call only walks the already completed modules.
 */
public class SdkEnvironment
{

	/**
	 * The descriptors of the SDKs in this build. They are reached by class name only, so each is
	 * loaded by reflection.
	 */
	private static final String[] DESCRIPTOR_CLASSES = { "com.nornera.android.ads.core.AdsSdkDescriptor" };

	private static final List<SdkDescriptor> descriptors = loadDescriptors();

	/**
	 * Initializes the common sdk module, then each SDK with the options stored by NorneRaOptions,
	 * so the app id and log flag set at NorneRa.init are used again after the process restarts.
	 * Never throws; a null context is ignored.
	 */
	public static void initialize(Context context)
	{
		if( context == null )
		{
			return;
		}

		try
		{
			Context appContext = context.getApplicationContext();
			NorneRaOptions options = NorneRaOptions.getInstance( appContext );

			CommonModules.sdkModule.initialize( appContext, options );

			for( SdkDescriptor descriptor : descriptors )
			{
				descriptor.getInitializer().initialize( appContext, options );
			}
		}
		catch( Throwable t )
		{
			DevLogger.e( "SDK initialization failed: " + t );
		}
	}

	private static List<SdkDescriptor> loadDescriptors()
	{
		List<SdkDescriptor> list = new ArrayList<>();
		for( String className : DESCRIPTOR_CLASSES )
		{
			try
			{
				list.add( (SdkDescriptor) Class.forName( className ).newInstance() );
			}
			catch( Throwable t )
			{
				DevLogger.e( "SDK descriptor " + className + " could not be loaded: " + t );
			}
		}
		return list;
	}
}
