package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.AdActions;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdReceiver;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AdLoader;
import com.nornera.android.ads.core.AdResult;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.ResponseParser;
import com.nornera.android.ads.models.NotificationAd;
import com.nornera.android.ads.notification.NotificationAdRequest;
import com.nornera.android.ads.notification.NotificationAdResponse;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.ParseFailure;
import com.nornera.android.core.private_.ResponseCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Fetches, keeps and shows notification ads. While enabled and given a request, it loads one
 * notification ad through the ad request pipeline, downloads its icon and image, keeps the
 * response by its request id and broadcasts {@link AdActions#ACTION_NOTIFICATION_READY} with that
 * id. The app then shows it, reads it or discards it by id. The enabled flag and the request are
 * stored in preferences; the responses only in memory.
 */
public final class NotificationAdManager
{

    private static final String TAG = LogTags.forClass( NotificationAdManager.class );

    private static final String PREFS_NAME = NotificationAdManager.class.getName();
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_AD_UNIT_ID = "ad_unit_id";
    private static final String KEY_ICON_RESOURCE_ID = "icon_resource_id";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_HAS_REQUEST = "has_request";

    private static final String AD_UNIT_TYPE = "notification";

    /**
     * Action of the broadcast a tap on a shown notification sends to {@link AdReceiver}.
     */
    private static final String ACTION_NOTIFICATION_CLICK = "com.android.nornera.ads.notification_click";

    /**
     * Seconds allowed for the ad request, the default of {@link AdRequestParams}.
     */
    private static final int REQUEST_TIMEOUT = 7;

    /**
     * Milliseconds allowed for each image download.
     */
    private static final long IMAGE_TIMEOUT = 10000L;

    /**
     * Every notification is posted under this id, tagged with the response id.
     */
    private static final int NOTIFICATION_ID = 0x1A0;

    private final Map<String, NotificationAdResponse> responses = new HashMap<>();

    NotificationAdManager()
    {
    }

    /**
     * Stores whether notification ads are enabled. Enabling with a stored request fetches an ad.
     *
     * @param activity the calling activity
     * @param enabled  whether notification ads are enabled
     */
    public void setEnabled( Activity activity, boolean enabled )
    {
        Context context = activity.getApplicationContext();
        prefs( context ).edit().putBoolean( KEY_ENABLED, enabled ).apply();

        NotificationAdRequest request = loadRequest( context );
        if ( enabled && request != null )
        {
            fetch( context, request );
        }
    }

    /**
     * Stores the request notification ads are fetched with. When enabled, an ad is fetched with it
     * right away.
     *
     * @param context the context
     * @param request the notification ad request
     */
    public void setAdRequest( Context context, NotificationAdRequest request )
    {
        Context appContext = context.getApplicationContext();
        prefs( appContext ).edit()
                .putBoolean( KEY_HAS_REQUEST, true )
                .putString( KEY_AD_UNIT_ID, request.getAdUnitId() )
                .putInt( KEY_ICON_RESOURCE_ID, request.getNotificationIconResourceId() )
                .putString( KEY_CHANNEL_ID, request.getChannelId() )
                .apply();

        if ( isEnabled( appContext ) )
        {
            fetch( appContext, request );
        }
    }

    /**
     * @param context the context
     * @return the stored enabled flag, false when never set
     */
    public boolean isEnabled( Context context )
    {
        return prefs( context.getApplicationContext() ).getBoolean( KEY_ENABLED, false );
    }

    /**
     * @param id the response id given in the ready broadcast
     * @return the kept response with that id, or null
     */
    @Nullable
    public NotificationAdResponse getById( String id )
    {
        synchronized ( responses )
        {
            return responses.get( id );
        }
    }

    /**
     * Posts a system notification for the kept response with that id, on the request's channel and
     * with the request's icon, and registers its impression. Tapping it performs the ad's click.
     * An unknown id only logs a warning.
     *
     * @param id the response id
     */
    public void showById( String id )
    {
        NotificationAdResponse response = getById( id );
        if ( response == null )
        {
            DevLogger.w( "No notification ad with id " + id + " to show." );
            return;
        }

        try
        {
            Context context = AppContext.get();
            NotificationAdRequest request = loadRequest( context );
            if ( request == null )
            {
                request = new NotificationAdRequest();
            }

            Intent click = new Intent( context, AdReceiver.class )
                    .setAction( ACTION_NOTIFICATION_CLICK )
                    .putExtra( AdActions.NOTIFICATION_EXTRA_ID, id );
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
            {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent contentIntent = PendingIntent.getBroadcast( context, id.hashCode(), click, flags );

            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder( context, request.getChannelId() )
                    : new Notification.Builder( context );
            builder.setSmallIcon( request.getNotificationIconResourceId() )
                    .setContentTitle( response.getTitle() )
                    .setContentText( response.getDescription() )
                    .setContentIntent( contentIntent )
                    .setAutoCancel( true );

            if ( response.getIcon() != null )
            {
                builder.setLargeIcon( response.getIcon() );
            }
            if ( response.getImage() != null )
            {
                builder.setStyle( new Notification.BigPictureStyle().bigPicture( response.getImage() ) );
            }

            int defaults = 0;
            if ( response.getNotificationAd().isSoundEnabled() )
            {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if ( response.isVibrationEnabled() )
            {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            builder.setDefaults( defaults );

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
            notificationManager.notify( id, NOTIFICATION_ID, builder.build() );

            response.registerImpression( context );
        }
        catch ( Throwable t )
        {
            CommonServices.getErrorNotifier().notifyError( TAG, t, AdsModules.adsModule );
        }
    }

    /**
     * Drops the kept response with that id and removes its notification if it is showing.
     *
     * @param id the response id
     * @return true if a response was dropped
     */
    public boolean discardById( String id )
    {
        NotificationAdResponse removed;
        synchronized ( responses )
        {
            removed = responses.remove( id );
        }

        Context context = AppContext.get();
        if ( removed != null && context != null )
        {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
            notificationManager.cancel( id, NOTIFICATION_ID );
        }
        return removed != null;
    }

    /**
     * Handles the tap on a shown notification: performs the click of the response whose id the
     * intent carries.
     *
     * @param context the receiver's context
     * @param intent  the click broadcast
     */
    public void onNotificationClick( Context context, Intent intent )
    {
        String id = intent.getStringExtra( AdActions.NOTIFICATION_EXTRA_ID );
        NotificationAdResponse response = id != null ? getById( id ) : null;
        if ( response != null )
        {
            response.performClick( context );
        }
    }

    // Fetching

    /**
     * Loads one notification ad for the request and hands it to the image download. Runs in the
     * background; the loader calls back on the main thread.
     */
    private void fetch( final Context context, NotificationAdRequest request )
    {
        AdRequest adRequest = new AdRequest().setAdUnitId( request.getAdUnitId() );
        AdRequestParams params = new AdRequestParams( AD_UNIT_TYPE, adRequest, REQUEST_TIMEOUT );

        AdLoader<AdResult> loader = new AdLoader<AdResult>( context, params, new ResponseParser()
        {
            @Override
            public AdResult parse( Context context, @NonNull JSONObject response ) throws ParseFailure
            {
                JSONObject adJson = response.optJSONObject( "ad" );
                // A response without an ad, such as a bare configuration, gives an empty result.
                return new AdResult( adJson != null ? new NotificationAd( adJson ) : null, null );
            }
        } )
        {
            @Override
            public void onAdLoaded( AdResult result )
            {
                NotificationAd ad = (NotificationAd) result.getAdvertisement();
                if ( ad != null )
                {
                    loadImages( context, ad );
                }
            }

            @Override
            public void onAdFailed( AdError error )
            {
                DevLogger.w( "Notification ad request has failed: " + error );
            }
        };

        AdsServices.getAdStateHolder().startLoading( loader );
    }

    /**
     * Downloads the icon and the image, then keeps the response. A missing URL or a failed download
     * leaves that bitmap null.
     */
    private void loadImages( final Context context, final NotificationAd ad )
    {
        final Bitmap[] bitmaps = new Bitmap[ 2 ];
        final AtomicInteger remaining = new AtomicInteger( 2 );
        String[] urls = { ad.getIconUrl(), ad.getImageUrl() };

        for ( int i = 0; i < urls.length; i++ )
        {
            final int index = i;
            ResponseCallback<Bitmap> done = new ResponseCallback<Bitmap>()
            {
                @Override
                public void onSuccess( Bitmap bitmap )
                {
                    bitmaps[ index ] = bitmap;
                    onError( null );
                }

                @Override
                public void onError( ApiError error )
                {
                    if ( remaining.decrementAndGet() == 0 )
                    {
                        onReady( context, ad, bitmaps[ 0 ], bitmaps[ 1 ] );
                    }
                }
            };

            if ( urls[ i ] == null )
            {
                done.onError( null );
            }
            else
            {
                AdsServices.getAdRequestClient().loadBitmap( urls[ i ], done, IMAGE_TIMEOUT );
            }
        }
    }

    /**
     * Keeps the response under the ad's request id and announces it.
     */
    private void onReady( Context context, NotificationAd ad, Bitmap icon, Bitmap image )
    {
        try
        {
            String id = ad.getAdRequestId();
            NotificationAdResponse response = new NotificationAdResponse( ad, icon, image );
            synchronized ( responses )
            {
                responses.put( id, response );
            }

            Intent ready = new Intent( AdActions.ACTION_NOTIFICATION_READY )
                    .setPackage( context.getPackageName() )
                    .putExtra( AdActions.NOTIFICATION_EXTRA_ID, id );
            context.sendBroadcast( ready );
        }
        catch ( Throwable t )
        {
            CommonServices.getErrorNotifier().notifyError( TAG, t, AdsModules.adsModule );
        }
    }

    // Storage

    private static SharedPreferences prefs( Context context )
    {
        return context.getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );
    }

    /**
     * @return the stored request, or null when none was stored
     */
    @Nullable
    private static NotificationAdRequest loadRequest( @Nullable Context context )
    {
        if ( context == null )
        {
            return null;
        }

        SharedPreferences prefs = prefs( context );
        if ( !prefs.getBoolean( KEY_HAS_REQUEST, false ) )
        {
            return null;
        }

        NotificationAdRequest request = new NotificationAdRequest();
        request.setAdUnitId( prefs.getString( KEY_AD_UNIT_ID, null ) );
        request.setNotificationIconResourceId(
                prefs.getInt( KEY_ICON_RESOURCE_ID, request.getNotificationIconResourceId() ) );
        request.setChannelId( prefs.getString( KEY_CHANNEL_ID, null ) );
        return request;
    }
}
