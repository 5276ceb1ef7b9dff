/*
 * Holds one shared AuthenticationId. getInstance lazily builds it from the context alone, while
 * init always replaces it with one that carries the app id.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.private_.AdsAuthenticationId;
import com.nornera.android.core.private_.AuthenticationId;

public class CoreProvider
{
	private static AuthenticationId instance;

	public static AuthenticationId getInstance( Context context )
	{
		// An instance set by init is returned as it is, so the context passed here is then
		// ignored.
		if( instance == null )
		{
			synchronized( CoreProvider.class )
			{
				if( instance == null )
				{
					instance = new AdsAuthenticationId( context );
				}
			}
		}

		return instance;
	}

	public static void init( Context context, String appId )
	{
		synchronized( CoreProvider.class )
		{
			instance = new AdsAuthenticationId( context, appId );
		}
	}
}
