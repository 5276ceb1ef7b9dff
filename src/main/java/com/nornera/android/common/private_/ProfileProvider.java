package com.nornera.android.common.private_;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the last known SDK configuration, kept in the app's SharedPreferences.
 */
public class ProfileProvider
{

	private static final String PREFS_NAME = ProfileProvider.class.getName();

	private static final String PREFS_CONFIGURATION = "configuration";

	private final Context context;

	ProfileProvider(Context context)
	{
		this.context = context;
	}

	/**
	 * @return the stored SDK configuration, or null when none is stored or it cannot be read
	 */
	public SdkConfiguration getProfile()
	{
		String stored = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE )
				.getString( PREFS_CONFIGURATION, null );
		if( stored == null )
		{
			return null;
		}

		try
		{
			return new SdkConfiguration( new JSONObject( stored ) );
		}
		catch( JSONException e )
		{
			return null;
		}
	}
}
