package com.nornera.android.ads.private_;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.R;
import com.nornera.android.ads.core.ClickTarget;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentBuilder;

/**
 * A fragment that performs the ad click the first time it is resumed, using the
 * {@link AdClickHandler}. If the click has opened another application, the fragment
 * is closed when the user returns back to this application.
 */
public class AdClickFragment extends BaseAdFragment
{

    /**
     * AdClickFragment reads its "ad" and "ad_click_url" arguments in onCreate, so the keys below
     * must match those names.
     */
    private static final String TAG = LogTags.forClass(AdClickFragment.class);

    /** Flag to identify the first time the fragment is resumed. */
    @VisibleForTesting
    protected boolean firstResume;

    /** Responsible for keeping track of relevant analytics events. */
    @VisibleForTesting
    protected AdClickTracker clickManager;

    private AdClickHandler clickPerformer;

    /**
     * canLaunch only checks, through a silent click that opens nothing, that the click can be
     * handled; the fragment made from createParams performs it.
     */
    public static AdActivityLauncher newLauncher(final Advertisement ad, final ClickTarget clickTarget)
    {
        return new AdActivityLauncher()
        {
            @Override public boolean canLaunch(Context context)
            {
                // A null ad or target never launches. Otherwise the silent click attempt decides
                // the result.
                return ad != null && clickTarget != null && AdClickHandler.performSilentClick(context, ad, clickTarget);
            }

            @Override public ActivityLaunchParams createParams()
            {
                Bundle arguments = new Bundle();
                // Serialized under these keys so the click survives process recreation.
                arguments.putSerializable("ad", ad);
                arguments.putSerializable("ad_click_url", clickTarget);

                return new ActivityLaunchParams(
                        fragmentFactory(), R.style.Theme_NorneRa_NoActionBar_Fullscreen, arguments);
            }
        };
    }

    private static FragmentBuilder fragmentFactory()
    {
        return new FragmentBuilder<BaseAdFragment>()
        {
            @Override public BaseAdFragment createFragment(Activity activity, Bundle arguments)
            {
                AdClickFragment fragment = new AdClickFragment();
                fragment.setArguments(arguments);
                return fragment;
            }
        };
    }

    /**
     * Creates the click manager and the click performer, restoring their saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            Advertisement ad = (Advertisement)
                    getArguments().get("ad");
            ClickTarget clickTarget = (ClickTarget)
                    getArguments().get("ad_click_url");

            // Default for a fresh creation. A saved state below overrides it, so a restored
            // fragment does not click twice.
            firstResume = true;

            // The check keeps an instance that was injected beforehand instead of replacing it.
            if (clickManager == null)
            {
                clickManager = new AdClickTracker(ad, clickTarget);
            }

            // The performer is rebuilt every time, then receives its saved state below.
            clickPerformer = AdClickHandler.getFactory().create(ad, clickTarget);

            if (savedInstanceState != null)
            {
                firstResume = savedInstanceState.getBoolean(
                        "firstResume", firstResume);
                clickManager.restoreState(
                        savedInstanceState.getBundle("adClickManager"));

                clickPerformer.restoreState(
                        savedInstanceState.getBundle("adClickPerformer"));
            }
        }
        catch (Throwable t)
        {
            // logError also closes the fragment, so any failure during setup ends the screen.
            logError(TAG, t);
        }
    }

    /**
     * Performs the click on the first resume; on later resumes closes the fragment.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // Safe check to prevent potential null objects
            if (clickManager == null || isActivityFinishing())
            {
                close();
            }
            // First click action. We perform the click actions from the click performer.
            else if (firstResume)
            {
                // Cleared before clicking so that a later resume, after returning from another
                // app, closes instead of clicking again.
                firstResume = false;

                boolean calendarEvent = false;
                boolean clicked = clickPerformer.performClick(getActivity());
                if (clicked)
                {
                    clickManager.trackClick(getActivity());
                    // Checked only for successful clicks; with a null last URL it is not treated
                    // as a calendar event.
                    calendarEvent = isCalendarEvent(clickPerformer.getLastOpenUrl());
                }
                // The click was not performed or created a calendar event, close the fragment immediately
                if (!clicked || calendarEvent)
                {
                    close();
                }
            }
            // We are resumed but not for the first time, which means the user came back
            // from another application. In that case, we just close the activity.
            else
            {
                // Any resume after the first means the user returned, so it is tracked and the
                // screen closes.
                clickManager.trackBackToApplication(getActivity());
                close();
            }
        }
        catch (Throwable t)
        {
            logError(TAG, t);
        }
    }

    /**
     * Saves the state of the click manager and the click performer.
     * @param outState Bundle where the parameters are saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        try
        {
            // Each part is saved only when it exists, and restoreState then receives a null bundle
            // for any part that is missing.
            if (clickManager != null)
            {
                Bundle adBundle = new Bundle();
                clickManager.saveState(adBundle);
                outState.putBundle("adClickManager", adBundle);
            }

            if (clickPerformer != null)
            {
                Bundle adBundle = new Bundle();
                clickPerformer.saveState(adBundle);
                outState.putBundle("adClickPerformer", adBundle);
            }

            outState.putBoolean("firstResume", firstResume);
        }
        catch (Throwable t)
        {
            logError(TAG, t);
        }
        // Runs after the local state is written, even if saving it threw.
        super.onSaveInstanceState(outState);
    }

    private boolean isCalendarEvent(@Nullable String url)
    {
        if (url == null)
        {
            return false;
        }
        // Calendar actions stay inside this app, so the fragment closes at once instead of waiting
        // for a return.
        return ActionParser.parseAction(url) == ActionType.CREATE_CALENDAR_EVENT;
    }
}
