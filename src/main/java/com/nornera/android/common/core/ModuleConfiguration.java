package com.nornera.android.common.core;

/**
 * Holds the values an SDK module declares about itself.
 */
public final class ModuleConfiguration
{

	/**
	 * The ad formats a module can serve.
	 */
	public enum Format
	{
		BANNER,
		INTERSTITIAL,
		NATIVE
	}

	private ModuleConfiguration()
	{
	}
}
