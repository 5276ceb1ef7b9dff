package com.nornera.android.common.private_;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * Describes the app and the device: the event context of formatted events and the environment
 * sent with each ad request. Safe to use from any thread.
 */
public class ProfileManager
{

	private static final String PREFS_NAME = ProfileManager.class.getName();

	private static final String PREFS_INSTALLATION_ID = "installation_id";

	private final Context context;

	private EventContext eventContext;

	ProfileManager(Context context)
	{
		this.context = context;
	}

	/**
	 * The event context of this process, built once.
	 */
	public synchronized EventContext getEventContext()
	{
		if( eventContext == null )
		{
			eventContext = new EventContext( context.getPackageName(),
					EnvironmentInfo.SDK_VERSION_NAME,
					Build.VERSION.RELEASE,
					Build.MODEL,
					getInstallationId() );
		}
		return eventContext;
	}

	/**
	 * A fresh snapshot of the environment.
	 */
	public EnvironmentInfo getProfileConfig()
	{
		return new EnvironmentInfo( context, getInstallationId() );
	}

	/**
	 * Whether ad requests carry the app's "tagged for children" value. No setting enables it, so
	 * it is always false.
	 */
	public boolean isTaggedForChildrenEnabled()
	{
		return false;
	}

	/**
	 * The SDK's installation id: a UUID made on first use and kept in SharedPreferences.
	 */
	private synchronized String getInstallationId()
	{
		SharedPreferences prefs = context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
		String id = prefs.getString( PREFS_INSTALLATION_ID, null );
		if( id == null )
		{
			id = UUID.randomUUID().toString();
			prefs.edit().putString( PREFS_INSTALLATION_ID, id ).commit();
		}
		return id;
	}
}
