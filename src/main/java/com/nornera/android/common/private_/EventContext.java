/*
 * Holds the five strings that say where an event happened and compares them by value, so two
 * contexts built from the same package, SDK version, OS version, device model and installation id
 * are equal and hash alike. Any field may be null.
 */
package com.nornera.android.common.private_;

import java.util.Arrays;

/**
 * Where an event happened: the app, the SDK version, the device and the SDK installation id.
 * Compared by value.
 */
public class EventContext
{

	private final String appPackageName;

	private final String sdkVersionName;

	private final String osVersion;

	private final String deviceModel;

	private final String installationId;

	/**
	 * Package-private; ProfileManager builds one per process and caches it.
	 */
	EventContext(String appPackageName, String sdkVersionName, String osVersion, String deviceModel, String installationId)
	{
		this.appPackageName = appPackageName;
		this.sdkVersionName = sdkVersionName;
		this.osVersion = osVersion;
		this.deviceModel = deviceModel;
		this.installationId = installationId;
	}

	@Override
	public boolean equals(Object o)
	{
		if( this == o )
		{
			return true;
		}
		if( !( o instanceof EventContext ) )
		{
			return false;
		}

		EventContext other = (EventContext) o;
		return equal( appPackageName, other.appPackageName )
				&& equal( sdkVersionName, other.sdkVersionName )
				&& equal( osVersion, other.osVersion )
				&& equal( deviceModel, other.deviceModel )
				&& equal( installationId, other.installationId );
	}

	@Override
	public int hashCode()
	{
		// Arrays.hashCode counts a null element as 0, so null fields hash consistently with equal.
		return Arrays.hashCode( new Object[]{ appPackageName, sdkVersionName, osVersion, deviceModel, installationId } );
	}

	/**
	 * Null matches only null: equal(null, null) is true, equal(null, "x") is false.
	 */
	private static boolean equal(String a, String b)
	{
		return a != null ? a.equals( b ) : b == null;
	}
}
