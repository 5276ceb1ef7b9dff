package com.nornera.android.common.private_;

/**
 * Settings of the SDK itself.
 */
public class SdkSettings
{

	/**
	 * Whether text responses are kept in the shared cache on external storage. No setting turns it
	 * on, so it is always false and the private file cache is used.
	 */
	public boolean isSharedCacheEnabled()
	{
		return false;
	}
}
