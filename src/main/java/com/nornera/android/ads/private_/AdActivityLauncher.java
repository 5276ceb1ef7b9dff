/*
 * Launcher contract: canLaunch tests whether launching is possible for a context, and createParams
 * builds the ActivityLaunchParams.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

public abstract class AdActivityLauncher {

    public abstract boolean canLaunch(Context context);
    public abstract ActivityLaunchParams createParams();

}
