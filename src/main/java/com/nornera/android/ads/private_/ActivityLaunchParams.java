/*
 * Holds, in final fields, what is needed to open an ad screen: a fragment factory, a theme
 * resource id, optional arguments and the activity class to start. The two shorter constructors
 * delegate to the full one with AdActivity as the activity class. The first of them also passes
 * null arguments. The launchers' createParams methods build and return it.
 */
package com.nornera.android.ads.private_;

import android.os.Bundle;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.core.util.FragmentBuilder;

public class ActivityLaunchParams
{

    private final int themeResId;
    private final FragmentBuilder fragmentFactory;
    private final Bundle arguments;
    private final Class<?> activityClass;

    public ActivityLaunchParams(FragmentBuilder fragmentFactory, int themeResId)
    {
        this(fragmentFactory, themeResId, null, AdActivity.class);
    }

    public ActivityLaunchParams(FragmentBuilder fragmentFactory, int themeResId, Bundle arguments)
    {
        this(fragmentFactory, themeResId, arguments, AdActivity.class);
    }

    /**
     * The fourth argument is the activity to start; the shorter constructors pass AdActivity.
     */
    public ActivityLaunchParams(FragmentBuilder fragmentFactory, int themeResId, Bundle arguments, Class<?> activityClass)
    {
        this.fragmentFactory = fragmentFactory;
        this.themeResId = themeResId;
        this.arguments = arguments;
        this.activityClass = activityClass;
    }

    public FragmentBuilder getFragmentFactory()
    {
        return fragmentFactory;
    }

    public int getThemeResId()
    {
        return themeResId;
    }

    public Bundle getArguments()
    {
        // May be null, which is what the two-argument constructor stores.
        return arguments;
    }

    public Class<?> getActivityClass()
    {
        return activityClass;
    }

}
