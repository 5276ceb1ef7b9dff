package com.nornera.android.common.core;

/**
 * Describes an SDK that SdkEnvironment starts: its name, a description and its initializer.
 */
public interface SdkDescriptor
{

	/**
	 * The SDK's name, e.g. "ads".
	 */
	String getName();

	/**
	 * A free-text description of the SDK.
	 */
	String getDescription();

	/**
	 * The initializer that starts the SDK.
	 */
	SdkInitializer getInitializer();
}
