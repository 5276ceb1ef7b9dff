package com.nornera.android.ads.private_;

/**
 * Static locator of the services behind the public NorneRa facade: the permission requester, the
 * privacy consent switch and the notification ads manager. Each is created on first use and then
 * shared by the whole process.
 */
public final class bh
{

    private static PermissionRequester permissionRequester;
    private static PrivacyConsentSwitch privacyConsentSwitch;
    private static NotificationAdManager notificationAdManager;

    private bh()
    {
    }

    /**
     * Returns the permission requester.
     */
    public static synchronized PermissionRequester b()
    {
        if ( permissionRequester == null )
        {
            permissionRequester = new PermissionRequester();
        }
        return permissionRequester;
    }

    /**
     * Returns the privacy consent switch.
     */
    public static synchronized PrivacyConsentSwitch f()
    {
        if ( privacyConsentSwitch == null )
        {
            privacyConsentSwitch = new PrivacyConsentSwitch();
        }
        return privacyConsentSwitch;
    }

    /**
     * Returns the notification ads manager.
     */
    public static synchronized NotificationAdManager j()
    {
        if ( notificationAdManager == null )
        {
            notificationAdManager = new NotificationAdManager();
        }
        return notificationAdManager;
    }
}
