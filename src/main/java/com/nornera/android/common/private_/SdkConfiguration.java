package com.nornera.android.common.private_;

import org.json.JSONObject;

/**
 * The SDK configuration sent by the server: one JSON section per module, e.g.
 * {"ads": {"viewability": {...}, "analytics": {...}}}.
 */
public class SdkConfiguration
{

	private final JSONObject json;

	SdkConfiguration(JSONObject json)
	{
		this.json = json;
	}

	/**
	 * @return the section of the module, e.g. "ads", or null when there is none
	 */
	public JSONObject getModuleConfig(String module)
	{
		return json.optJSONObject( module );
	}
}
