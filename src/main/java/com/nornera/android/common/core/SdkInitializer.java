package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;

import java.util.List;

/**
 * Starts one SDK. Each SDK descriptor hands out its own initializer.
 */
public interface SdkInitializer
{

	/**
	 * Initializes the SDK with the given options.
	 */
	void initialize(Context context, NorneRaOptions options);

	/**
	 * The ad formats the SDK serves.
	 */
	List<ModuleConfiguration.Format> getSupportedFormats();
}
