package com.nornera.android.common.private_;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nornera.android.ads.NorneRaOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A snapshot of the app, SDK, device and network, taken when it is built. Each value becomes one
 * field of the ad request.
 */
public class EnvironmentInfo
{

	/**
	 * Must match SdkVersions.register(context, 50602) and the version logged by AdsModules.
	 */
	static final String SDK_VERSION_NAME = "5.6.2";

	static final int SDK_CODE_VERSION = 50602;

	private final String appPackageName;
	private final String timezone;
	private final long timestamp;
	private final boolean privacyConsent;
	private final String ilmId;
	private final String osVersion;
	private final String deviceModel;
	private final String deviceName;
	private final String manufacturer;
	private final float densityRatio;
	private final List<String> simCountryIsoList = new ArrayList<>();
	private final List<String> simOperatorList = new ArrayList<>();
	private final List<String> networkCountryIsoList = new ArrayList<>();
	private final List<String> networkOperatorList = new ArrayList<>();
	private final String networkConnectionType;
	private final String mobileConnectionType;

	EnvironmentInfo(Context context, String ilmId)
	{
		appPackageName = context.getPackageName();
		timezone = TimeZone.getDefault().getID();
		timestamp = System.currentTimeMillis();
		privacyConsent = NorneRaOptions.getInstance( context ).hasGivenPrivacyConsent();
		this.ilmId = ilmId;
		osVersion = Build.VERSION.RELEASE;
		deviceModel = Build.MODEL;
		deviceName = Build.DEVICE;
		manufacturer = Build.MANUFACTURER;
		densityRatio = context.getResources().getDisplayMetrics().density;

		TelephonyManager telephony = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		if( telephony != null )
		{
			addIfPresent( simCountryIsoList, telephony.getSimCountryIso() );
			addIfPresent( simOperatorList, telephony.getSimOperator() );
			addIfPresent( networkCountryIsoList, telephony.getNetworkCountryIso() );
			addIfPresent( networkOperatorList, telephony.getNetworkOperator() );
		}

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
		if( network != null && network.isConnected() )
		{
			networkConnectionType = connectionType( network.getType() );
			mobileConnectionType = network.getType() == ConnectivityManager.TYPE_MOBILE ? mobileType( network.getSubtype() ) : null;
		}
		else
		{
			networkConnectionType = null;
			mobileConnectionType = null;
		}
	}

	/**
	 * The package name of the app.
	 */
	public String getAppPackageName()
	{
		return appPackageName;
	}

	/**
	 * The id of the device's default time zone.
	 */
	public String getTimezone()
	{
		return timezone;
	}

	/**
	 * When the snapshot was taken, in ms.
	 */
	public long getTimestamp()
	{
		return timestamp;
	}

	/**
	 * Whether the user has given privacy consent, as stored by NorneRaOptions.
	 */
	public boolean getPrivacyConsent()
	{
		return privacyConsent;
	}

	/**
	 * The device advertising id. This build has no provider of it, so it is always null.
	 */
	public String getMadId()
	{
		return null;
	}

	/**
	 * The SDK's own installation id.
	 */
	public String getIlmId()
	{
		return ilmId;
	}

	/**
	 * False when the user limited ad tracking. With no advertising id provider the limit is
	 * unknown, so it is always true.
	 */
	public boolean isAdTrackingEnabled()
	{
		return true;
	}

	/**
	 * The SDK version name, "5.6.2".
	 */
	public String getSdkVersionName()
	{
		return SDK_VERSION_NAME;
	}

	/**
	 * The SDK version code, 50602.
	 */
	public int getSdkCodeVersion()
	{
		return SDK_CODE_VERSION;
	}

	/**
	 * Always "Android".
	 */
	public String getOsName()
	{
		return "Android";
	}

	/**
	 * The Android release, e.g. "14".
	 */
	public String getOsVersion()
	{
		return osVersion;
	}

	/**
	 * Build.MODEL.
	 */
	public String getDeviceModel()
	{
		return deviceModel;
	}

	/**
	 * Build.DEVICE.
	 */
	public String getDeviceName()
	{
		return deviceName;
	}

	/**
	 * Build.MANUFACTURER.
	 */
	public String getManufacturer()
	{
		return manufacturer;
	}

	/**
	 * The display density of the screen.
	 */
	public float getDensityRatio()
	{
		return densityRatio;
	}

	/**
	 * The country of the default SIM; empty without one.
	 */
	public List<String> getSimCountryIsoList()
	{
		return simCountryIsoList;
	}

	/**
	 * The operator (MCC+MNC) of the default SIM; empty without one.
	 */
	public List<String> getSimOperatorList()
	{
		return simOperatorList;
	}

	/**
	 * The country of the registered mobile network; empty without one.
	 */
	public List<String> getNetworkCountryIsoList()
	{
		return networkCountryIsoList;
	}

	/**
	 * The operator (MCC+MNC) of the registered mobile network; empty without one.
	 */
	public List<String> getNetworkOperatorList()
	{
		return networkOperatorList;
	}

	/**
	 * "wifi", "mobile", "ethernet", "bluetooth" or "other", or null when not connected.
	 */
	public String getNetworkConnectionType()
	{
		return networkConnectionType;
	}

	/**
	 * "2g", "3g", "4g" or "5g" on a mobile network, or null when not on one or the generation is
	 * unknown.
	 */
	public String getMobileConnectionType()
	{
		return mobileConnectionType;
	}

	private static void addIfPresent(List<String> list, String value)
	{
		if( value != null && value.length() > 0 )
		{
			list.add( value );
		}
	}

	private static String connectionType(int type)
	{
		switch( type )
		{
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_MOBILE:
				return "mobile";
			case ConnectivityManager.TYPE_ETHERNET:
				return "ethernet";
			case ConnectivityManager.TYPE_BLUETOOTH:
				return "bluetooth";
			default:
				return "other";
		}
	}

	private static String mobileType(int networkType)
	{
		switch( networkType )
		{
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return "3g";
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return "4g";
			case TelephonyManager.NETWORK_TYPE_NR:
				return "5g";
			default:
				return null;
		}
	}
}
