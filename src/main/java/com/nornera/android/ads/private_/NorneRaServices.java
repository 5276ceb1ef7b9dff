package com.nornera.android.ads.private_;

/**
 * Static locator of the services behind the public NorneRa facade: the permission requester, the
 * privacy consent switch and the notification ads manager. Each is created on first use and then
 * shared by the whole process.
 */
public final class NorneRaServices
{

    private static PermissionRequester permissionRequester;
    private static PrivacyConsentSwitch privacyConsentSwitch;
    private static NotificationAdManager notificationAdManager;

    private NorneRaServices()
    {
    }

    /**
     * Returns the permission requester.
     */
    public static synchronized PermissionRequester getPermissionRequester()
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
    public static synchronized PrivacyConsentSwitch getPrivacyConsentSwitch()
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
    public static synchronized NotificationAdManager getNotificationAdManager()
    {
        if ( notificationAdManager == null )
        {
            notificationAdManager = new NotificationAdManager();
        }
        return notificationAdManager;
    }
}
