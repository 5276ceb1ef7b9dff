package com.nornera.android.common.private_;

/**
 * Posted on the event bus when a new SDK configuration is stored.
 */
public class ConfigurationUpdatedEvent
{

	private final SdkConfiguration configuration;

	ConfigurationUpdatedEvent(SdkConfiguration configuration)
	{
		this.configuration = configuration;
	}

	/**
	 * The new configuration.
	 */
	public SdkConfiguration getConfiguration()
	{
		return configuration;
	}
}
