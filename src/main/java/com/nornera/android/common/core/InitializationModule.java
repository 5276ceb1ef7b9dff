package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.core.log.DevLogger;

/**
 * One step of the SDK start-up. A module runs its own work once, after the common sdk module and
 * all of its parents have completed, and can be disabled for the rest of the process.
 */
public abstract class InitializationModule
{

	private final String tag;

	private final InitializationModule[] parents;

	/**
	 * This module's own completion flag. Parents are checked through it, not through the
	 * overridable isInitialized().
	 */
	private volatile boolean completed;

	private volatile boolean disabled;

	/**
	 * @param tag the name used in logs and error reports, e.g. "Ads - Sdk"
	 * @param parents the modules that must complete first, in the order they are initialized
	 */
	protected InitializationModule(String tag, InitializationModule... parents)
	{
		this.tag = tag;
		this.parents = parents;
	}

	/**
	 * Initializes the common sdk module, then each parent in order, then this module. Does nothing
	 * once this module has completed, while it is disabled or when a parent did not complete. A
	 * failure leaves the module not completed, so a later call tries again. Never throws.
	 */
	public void initialize(Context context, NorneRaOptions options)
	{
		if( completed )
		{
			return;
		}

		synchronized( this )
		{
			if( this != CommonModules.sdkModule )
			{
				CommonModules.sdkModule.initialize( context, options );
			}

			for( InitializationModule parent : parents )
			{
				parent.initialize( context, options );
			}

			if( completed || disabled )
			{
				return;
			}

			for( InitializationModule parent : parents )
			{
				if( !parent.completed )
				{
					return;
				}
			}

			boolean success = false;
			try
			{
				beforeInitialize();
				onInitialize( context, options );
				completed = true;
				success = true;
			}
			catch( Throwable throwable )
			{
				onInitializeError( throwable );
			}
			finally
			{
				afterInitialize();
			}

			if( success )
			{
				onInitializeFinished();
			}
		}
	}

	/**
	 * The module's own work. Does nothing by default.
	 */
	protected void onInitialize(Context context, NorneRaOptions options)
	{
	}

	/**
	 * Called right before onInitialize. Does nothing by default.
	 */
	protected void beforeInitialize()
	{
	}

	/**
	 * Called after onInitialize, whether it succeeded or failed. Does nothing by default.
	 */
	protected void afterInitialize()
	{
	}

	/**
	 * Called after afterInitialize, only when onInitialize succeeded. Does nothing by default.
	 */
	protected void onInitializeFinished()
	{
	}

	/**
	 * Called with whatever onInitialize threw. Logs it; the module stays not completed.
	 */
	protected void onInitializeError(Throwable throwable)
	{
		DevLogger.e( tag + ": initialization failed: " + throwable );
	}

	/**
	 * True once this module has completed and while it is not disabled.
	 */
	public boolean isInitialized()
	{
		return completed && !disabled;
	}

	/**
	 * Turns this module off for the rest of the process. From then on isInitialized() is false and
	 * initialize skips it, even if it has not run yet.
	 */
	public void disable()
	{
		disabled = true;
	}

	/**
	 * The name given at construction, e.g. "Ads - Sdk".
	 */
	public String getTag()
	{
		return tag;
	}
}
