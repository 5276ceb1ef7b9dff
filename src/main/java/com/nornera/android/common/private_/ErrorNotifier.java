package com.nornera.android.common.private_;

import android.util.Log;

import com.nornera.android.common.core.InitializationModule;

/**
 * Reports SDK errors that were caught, charged to the module they happened in. Reports are
 * written to the log; nothing is thrown back to the caller.
 */
public class ErrorNotifier
{

	/**
	 * Logs the error under the tag, with the module's tag and the stack trace. Safe to call from
	 * any thread; never throws.
	 */
	public void notifyError(String tag, Throwable error, InitializationModule module)
	{
		try
		{
			Log.e( tag, "Error in module " + ( module != null ? module.getTag() : null ), error );
		}
		catch( Throwable ignore )
		{
			// Reporting an error must never fail the caller.
		}
	}
}
