/*
 * Base for ad fragments that remembers whether close() was called and reports caught errors before
 * closing. isActivityFinishing uses the activity's own state while one is attached, and falls back
 * to that flag once it is detached.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.core.BaseFragment;

public class BaseAdFragment extends BaseFragment
{

    private boolean finished = false;

    @Override
    protected void close()
    {
        finished = true;
        super.close();
    }

    public void logError(String tag, Throwable throwable)
    {
        CommonServices.getErrorNotifier().notifyError(tag, throwable, AdsModules.adsModule);
        // Every reported error also closes the fragment.
        close();
    }

    protected boolean isActivityFinishing()
    {
        Activity activity = getActivity();
        if (activity != null) return activity.isFinishing();
        return finished;
    }

}
