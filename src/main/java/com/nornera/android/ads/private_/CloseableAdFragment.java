/*
 * Shows a closeable ad whose layout is handed over through the ad state holder, not through
 * fragment arguments. The launcher stores the container in the holder in createParams. onAttach
 * reads it back and notifies it, and onCreate closes the fragment when none was found.
 * onCreateView returns its layout, and onStart and back presses are forwarded to it. onDestroy
 * clears both the field and the holder, so each launch needs its own createParams call. Exceptions
 * in lifecycle methods go to logError, which also closes the fragment.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.R;
import com.nornera.android.common.core.SdkEnvironment;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentBuilder;

/**
 * Shows a CloseableLayout that the ad state holder handed over, and forwards lifecycle and back
 * presses to its container.
 */
public class CloseableAdFragment extends BaseAdFragment
{

    public static final String TAG = LogTags.forClass(CloseableAdFragment.class);

    @VisibleForTesting
    protected AdCloseableContainer closeableContainer;

    public static AdActivityLauncher newLauncher(AdCloseableContainer closeableContainer)
    {
        return new CloseableAdLauncher(closeableContainer);
    }

    private static class CloseableAdLauncher extends AdActivityLauncher
    {
        private AdCloseableContainer closeableContainer;

        CloseableAdLauncher(AdCloseableContainer closeableContainer)
        {
            this.closeableContainer = closeableContainer;
        }

        @Override
        public boolean canLaunch(Context context)
        {
            // Only requires a container. The Context is not consulted.
            return this.closeableContainer != null;
        }

        @Override
        public ActivityLaunchParams createParams()
        {
            // The fragment picks the container up again when it is attached
            AdsServices.getAdStateHolder().setCloseableContainer(closeableContainer);

            // Uses the two-argument constructor, so the arguments are null and the activity class
            // is AdActivity.
            return new ActivityLaunchParams(
                    fragmentFactory(),
                    R.style.Theme_NorneRa_NoActionBar_Fullscreen);
        }
    }

    /**
     * Builds a plain CloseableAdFragment with whatever arguments it is given. The container is
     * never part of them.
     */
    private static FragmentBuilder fragmentFactory()
    {
        return new FragmentBuilder<BaseAdFragment>()
        {
            @Override public BaseAdFragment createFragment(Activity activity, Bundle arguments)
            {
                CloseableAdFragment fragment = new CloseableAdFragment();
                fragment.setArguments(arguments);
                return fragment;
            }
        };
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // Runs on every attach, before the holder is read.
            SdkEnvironment.initialize(activity.getApplicationContext());

            // May be null after process recreation, because the ad state holder no longer holds the
            // container.
            closeableContainer = AdsServices.getAdStateHolder().getCloseableContainer();
            if(closeableContainer != null)
                closeableContainer.onAttach(activity);
        }
        catch (Throwable throwable)
        {
            logError(TAG, throwable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so a null here means the holder had no container or
        // attaching threw. The screen closes rather than showing no content.
        if (closeableContainer == null)
        {
            close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;
        try
        {
            // Returning null leaves the fragment without a view.
            if (closeableContainer == null)
            {
                return view;
            }
            view = closeableContainer.getCloseableLayout();
            if (view != null)
            {
                // The background is set on the container's layout object itself, not on a wrapper.
                view.setBackgroundResource(R.color.ilm_black_translucent);
            }
        }
        catch (Throwable throwable)
        {
            logError(TAG, throwable);
            // logError has already closed the fragment, so no view is returned.
            return null;
        }
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        try
        {
            if (closeableContainer != null)
            {
                closeableContainer.dispatchStart();
            }
        }
        catch (Throwable throwable)
        {
            logError(TAG, throwable);
        }
    }

    @Override
    public void onDestroy()
    {
        closeableContainer = null;

        // Clearing the holder means a fragment attached later, for example after recreation, finds
        // no container and closes in onCreate.
        AdsServices.getAdStateHolder().setCloseableContainer(null);

        super.onDestroy();
    }

    @Override
    public boolean onBackPressed()
    {
        try
        {
            if (closeableContainer != null)
            {
                // The container's answer is returned as is. super.onBackPressed is reached only
                // when there is no container or this call threw.
                return closeableContainer.handleBackPressed();
            }
        }
        catch (Throwable throwable)
        {
            logError(TAG, throwable);
        }
        return super.onBackPressed();
    }
}
