package com.nornera.android.ads.private_;

import com.nornera.android.common.private_.Trackable;

/**
 * Turns the ads SDK's event reporting off while the user's privacy consent is missing, and back on
 * once it is given. Ad requests carry the consent themselves, so only the events need the switch.
 */
public final class PrivacyConsentSwitch
{

    PrivacyConsentSwitch()
    {
    }

    /**
     * Applies the consent state: true stops the ads events from being formatted and sent, false
     * subscribes them again.
     *
     * @param consentMissing whether the user has not given privacy consent
     */
    public void setConsentMissing( boolean consentMissing )
    {
        Trackable events = AdsServices.getAdEventTracker();
        if ( consentMissing )
        {
            // Only the ads tracker can unsubscribe; the interface knows just how to start.
            if ( events instanceof AdEventTracker )
            {
                ( (AdEventTracker) events ).stopTracking();
            }
        }
        else if ( events != null )
        {
            events.startTracking();
        }
    }
}
