/*
 * Builds a JSON profile from an EnvironmentInfo snapshot and the screen size. App, timezone,
 * timestamp and consent fields sit at the top level, with nested user_identifiers, sdk and device
 * objects. Any JSONException is rethrown as a ParseFailure that carries only its message.
 */
package com.nornera.android.ads.profile;

import android.content.Context;

import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.common.private_.EnvironmentInfo;
import com.nornera.android.core.private_.Dimensions;
import com.nornera.android.core.private_.ParseFailure;
import com.nornera.android.core.util.Validator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileJsonBuilder
{

	public static JSONObject toJson(Context context, EnvironmentInfo info)
			throws ParseFailure
	{
		try
		{
			JSONObject json = new JSONObject();

			json.put("app_package_name", info.getAppPackageName());
			json.put("timezone", info.getTimezone());
			json.put("timestamp", info.getTimestamp());
			json.put("privacy_consent", info.getPrivacyConsent());

			JSONObject user = new JSONObject();
			user.put("mad_id", info.getMadId());
			user.put("ilm_id", info.getIlmId());
			user.put("ad_tracking_enabled", info.isAdTrackingEnabled());
			json.put("user_identifiers", user);

			// Sdk Info
			JSONObject sdkProps = new JSONObject();
			sdkProps.put("sdk_version_name", info.getSdkVersionName());
			sdkProps.put("sdk_code_version", info.getSdkCodeVersion());
			json.put("sdk", sdkProps);

			JSONObject device = new JSONObject();

			// OS
			device.put("os_name", info.getOsName());
			device.put("os_version", info.getOsVersion());

			// Device Specs
			device.put("device_model", info.getDeviceModel());
			device.put("device_name", info.getDeviceName());
			device.put("manufacturer", info.getManufacturer());

			// Screen
			Dimensions sizes = AdsServices.getConnectivityChecker().getScreenSize(context);
			// Width, height and density_ratio are written together only when a screen size is
			// available; a null size omits all three.
			if(sizes != null)
			{
				device.put("screen_width",
						sizes.width);
				device.put("screen_height", sizes.height);
				device.put("density_ratio", info.getDensityRatio());
			}

			// Each list becomes a JSON array only when it is neither null nor empty; otherwise its
			// key is absent rather than an empty array.
			if(!Validator.isNullOrEmpty(info.getSimCountryIsoList()))
			{
				device.put("sim_country_iso_list", new JSONArray(info.getSimCountryIsoList()));
			}

			if(!Validator.isNullOrEmpty(info.getSimOperatorList()))
			{
				device.put("sim_operator_list", new JSONArray(info.getSimOperatorList()));
			}

			if(!Validator.isNullOrEmpty(info.getNetworkCountryIsoList()))
			{
				device.put("network_country_iso_list", new JSONArray(info.getNetworkCountryIsoList()));
			}

			if(!Validator.isNullOrEmpty(info.getNetworkOperatorList()))
			{
				device.put("network_operator_list", new JSONArray(info.getNetworkOperatorList()));
			}

			// putOpt adds the key only when the value is non-null, so either connection type may
			// be missing from the output.
			device.putOpt("network_connection_type", info.getNetworkConnectionType());
			device.putOpt("mobile_connection_type", info.getMobileConnectionType());

			json.put("device", device);

			return json;
		}
		catch(JSONException e)
		{
			throw new ParseFailure(e.getMessage());
		}
	}

}
