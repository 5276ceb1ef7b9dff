/*
 * Exposes the SDK's public entry points as static methods of one class that cannot be
 * instantiated. Each method passes its arguments unchanged to a static method of b and returns
 * that method's result where there is one. No state is held here; what a call reads or changes
 * lives behind b, reached through the passed context or activity. Many of b's methods share the
 * names a and b, so the declared parameter types here decide which overload each call binds to.
 */
package com.nornera.android;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.b;
import com.nornera.android.ads.c;
import com.nornera.android.ads.notification.NotificationAdRequest;
import com.nornera.android.ads.notification.NotificationAdResponse;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.listeners.ImageRequestListener;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.location.core.communication.listeners.RetailMapImageRequestListener;
import com.nornera.android.location.core.communication.listeners.RetailMapsRequestListener;
import com.nornera.android.location.core.communication.listeners.RetailsRequestListener;
import com.nornera.android.location.core.communication.listeners.StoresRequestListener;
import com.nornera.android.location.listeners.LocationListener;

import java.util.Locale;

public final class NorneRa
{

    /**
     * The constructor is private, so no instances can exist and every member is used statically.
     */
    private NorneRa()
    {
    }

    public static void init(@NonNull Context context, NorneRaOptions options)
    {
        // Before forwarding, c.a builds a second argument from the same context, so b.a receives
        // both the context and that value.
        b.a(context, c.a(context));
    }

    public static void setLocationTrackingEnabled(Context context, boolean enabled)
    {
        // The parameters are Context and boolean, which select the b.a overload that takes a
        // Context and a boolean.
        b.a(context, enabled);
    }

    public static boolean isLocationTrackingEnabled(Context context)
    {
        return b.a(context);
    }

    public static void setNotificationAdEnabled(Activity context, boolean enabled)
    {
        // The first parameter is declared Activity, so overload resolution uses that static type
        // and may bind to a different b.a than the Context version used by
        // setLocationTrackingEnabled.
        b.a(context, enabled);
    }

    public static void setNotificationAdRequest(Context context, NotificationAdRequest notificationAdRequest)
    {
        b.a(context, notificationAdRequest);
    }

    public static boolean isNotificationAdEnabled(Context context)
    {
        return b.b(context);
    }

    public static void requestRetails(Context context, RetailsRequestListener retailsRequestListener)
    {
        b.a(context, retailsRequestListener);
    }

    public static Request requestRetailImage(Context context, String retailId,
                                             ImageRequestListener imageRequestListener)
    {
        // This overload has no useCache argument, so it binds to the three-argument b.a, and the
        // cache choice is left to that method.
        return b.a(context, retailId, imageRequestListener);
    }

    public static Request requestRetailImage(Context context, String retailId,
                                             boolean useCache,
                                             ImageRequestListener imageRequestListener)
    {
        // The four arguments reach b.a unchanged, and the Request it returns is handed back to the
        // caller as is.
        return b.a(context, retailId, useCache, imageRequestListener);
    }

    public static Request requestRetailImageThumbNail(Context context, String retailId,
                                                      ImageRequestListener imageRequestListener)
    {
        return b.b(context, retailId, imageRequestListener);
    }

    public static Request requestRetailImageThumbnail(Context context, String retailId,
                                                      boolean useCache,
                                                      ImageRequestListener imageRequestListener)
    {
        return b.b(context, retailId, useCache, imageRequestListener);
    }

    /**
     * The only request method here that declares NorneRaAPIException, so callers must catch or
     * rethrow it.
     */
    public static Request requestMaps(Context context, String retailId,
                                      RetailMapsRequestListener listener) throws NorneRaAPIException
    {
        return b.a(context, retailId, listener);
    }

    public static Request requestMapImage(Context context, String retailId, String mapId,
                                          RetailMapImageRequestListener listener)
    {
        // With two String ids before the listener, this call binds to the b.a overload that takes
        // a context, two Strings and a listener.
        return b.a(context, retailId, mapId, listener);
    }

    public static Request requestMapImage(Context context, String retailId, String mapId,
                                          boolean useCache, RetailMapImageRequestListener listener)
    {
        return b.a(context, retailId, mapId, useCache, listener);
    }

    public static Request requestStores(Context context,
                                        String retailId,
                                        Locale locale,
                                        StoresRequestListener listener)
    {
        // The locale is forwarded as given, with no default filled in when it is null.
        return b.a(context, retailId, locale, listener);
    }

    public static void requestMapsLocationUpdates(Context context, LocationListener listener)
    {
        // It is paired with removeMapsLocationUpdates, which forwards the same kind of listener to
        // b.b.
        b.a(context, listener);
    }

    public static void removeMapsLocationUpdates(Context context, LocationListener listener)
    {
        b.b(context, listener);
    }

    public static void requestLocationUpdates(Context context, LocationListener listener)
    {
        // It is paired with removeLocationUpdates, which forwards to b.d.
        b.c(context, listener);
    }

    public static void removeLocationUpdates(Context context, LocationListener listener)
    {
        b.d(context, listener);
    }

    public static void requestMapsLocation(Context context, LocationListener listener)
    {
        b.e(context, listener);
    }

    public static void requestLocation(Context context, LocationListener listener)
    {
        b.f(context, listener);
    }

    public static void requestLocationPermission(Activity activity, boolean askIfDenied)
    {
        // askIfDenied passes straight through; the coarse variant below differs only in calling
        // b.c.
        b.b(activity, askIfDenied);
    }

    public static void requestCoarseLocationPermission(Activity activity, boolean askIfDenied)
    {
        b.c(activity, askIfDenied);
    }

    public static void requestPermissions(Activity activity, String[] permissions, boolean askIfDenied,
                                          PermissionsListener permissionsListener)
    {
        // The permissions array reference is passed on as is and is not copied here.
        b.a(activity, permissions, askIfDenied, permissionsListener);
    }

    public static NotificationAdResponse getNotificationById(Context context, String id)
    {
        // The returned response comes directly from b.a and is not checked here.
        return b.a(context, id);
    }

    public static void showNotificationById(Context context, String id)
    {
        b.b(context, id);
    }

    public static boolean discardNotificationById(Context context, String id)
    {
        // The boolean result of b.c is returned unchanged.
        return b.c(context, id);
    }

}
