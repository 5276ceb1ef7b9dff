package com.nornera.android.common.private_;

import com.nornera.android.core.private_.JsonParseable;
import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "analytics" section of a module configuration, kept as it was read.
 */
public class AnalyticsConfig implements JsonParseable
{

	/**
	 * The section as JSON text; empty settings until parsed.
	 */
	private String settings = "{}";

	/**
	 * Builds the immutable events configuration from what was read.
	 */
	public EventsConfig build()
	{
		return new EventsConfig( settings );
	}

	@Override
	public void parseFromJSON(JSONObject json) throws ParseFailure
	{
		settings = json.toString();
	}

	@Override
	public JSONObject parseToJSON() throws ParseFailure
	{
		try
		{
			return new JSONObject( settings );
		}
		catch( JSONException e )
		{
			throw new ParseFailure( "Failed to parse json: " + e.getMessage(), e );
		}
	}
}
