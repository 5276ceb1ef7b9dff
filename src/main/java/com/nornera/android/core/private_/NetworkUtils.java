package com.nornera.android.core.private_;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public final class NetworkUtils
{
    private NetworkUtils()
    {
    }

    /**
     * Whether the active network is connected. Without the ACCESS_NETWORK_STATE permission the
     * state cannot be read, and the device is taken as connected.
     */
    public static boolean isConnected(Context context)
    {
        try
        {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        catch (SecurityException e)
        {
            return true;
        }
    }
}
