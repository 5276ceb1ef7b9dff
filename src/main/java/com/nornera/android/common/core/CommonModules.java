package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.core.AppContext;

/**
 * The modules of the common part of the SDK. Every other module initializes sdkModule first.
 */
public class CommonModules
{

	/**
	 * The common sdk module. It stores the application context, which the services of
	 * CommonServices are built with.
	 */
	public static final InitializationModule sdkModule = new InitializationModule( "Common - Sdk" )
	{
		@Override
		protected void onInitialize(Context context, NorneRaOptions options)
		{
			AppContext.set( context );
		}
	};
}
