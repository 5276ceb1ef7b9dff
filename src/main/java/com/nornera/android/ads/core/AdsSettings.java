/*
 * Ads-wide settings: a log tag taken from LogConfig, a class-load switch for debug mode, and a
 * lookup of whether a context's options mark a development environment.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.core.LogConfig;
import com.nornera.android.core.util.DebugMode;

public class AdsSettings
{

	public static final String logTag = LogConfig.TAG;

	static
	{
		// build-time switch; debug mode stays off in this build
		switch( 2 )
		{
			case 0:
				DebugMode.setEnabled( true );
				break;
			default:
				break;
		}
	}

	public static boolean isDevelopmentEnvironment( Context context )
	{
		return com.nornera.android.ads.NorneRaOptions.getInstance( context ).isDevelopmentEnvironment();
	}
}
