/*
 * Runs one ad request and delivers the result through the abstract onAdLoaded and onAdFailed
 * callbacks. load checks the SDK state and the request type, then hands a callback to the request
 * client. On success, or on an error that carries a body, the JSON is parsed into an AdResult and
 * delivered through postCallback. Failures from every stage go through notifyFailure, which skips
 * the callback once the loader is cancelled, and they are tracked as failure events carrying the
 * request id and elapsed time. requestId and requestStartTime are the state shared between load
 * and its callbacks.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.private_.AdRequestEvent;
import com.nornera.android.ads.private_.AdRequestFailureEvent;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.util.AdsDebugFlags;
import com.nornera.android.common.core.SdkEnvironment;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.common.private_.EventTracker;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.ClockProvider;
import com.nornera.android.core.private_.FatalException;
import com.nornera.android.core.private_.RequestHandle;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.util.BaseLoader;
import com.nornera.android.core.util.IdGenerator;
import com.nornera.android.location.InLocoPrivate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public abstract class AdLoader<T extends AdResult> extends BaseLoader
{

  protected static final String TAG = LogTags.forName(AdLoader.class.getSimpleName());

  private Context appContext;

  private AdRequestParams requestConfig;

  private ResponseParser responseParser;

  /**
   * Generated anew on each load and replaced by the ad's own request id when the response carries
   * one. It is package-visible for tests.
   */
  @VisibleForTesting
  String requestId;

  /**
   * The elapsedRealtime value taken when the request is sent. Tracked durations are measured from
   * it, so changes to the wall clock do not affect them.
   */
  private long requestStartTime;

  /**
   * Handle returned by the request client for the fetch started by the latest load.
   */
  @VisibleForTesting
  RequestHandle pendingRequest;

  private ErrorNotifier errorNotifier;
  private AdRequestClient adFetcher;
  private ClockProvider clock;
  private EventTracker eventTracker;

  /**
   * Only the application context is kept, so the loader holds no activity. Services are looked up
   * here and again on each load.
   */
  public AdLoader(Context context, AdRequestParams requestConfig, ResponseParser responseParser)
  {
    appContext = context.getApplicationContext();
    this.requestConfig = requestConfig;
    this.responseParser = responseParser;

    initServices();
  }

  private void initServices()
  {
    errorNotifier = CommonServices.getErrorNotifier();
    adFetcher = AdsServices.getAdRequestClient();
    clock = CommonServices.getClockProvider();
    eventTracker = CommonServices.getEventTracker();
  }

  public abstract void onAdLoaded(T result);

  public abstract void onAdFailed(AdError error);

  /**
   * Fetches and generates the ad.
   * <p/>
   */
  public void load()
  {
    try
    {
      SdkEnvironment.initialize(getContext());
      // Services are looked up again after the environment is initialized, replacing the
      // references taken in the constructor.
      initServices();

      requestId = IdGenerator.generate();

      /* If the application is in an invalid state, it should return*/
      if (!AdsModules.adsModule.isInitialized())
      {
        DevLogger.e("AdRequest has failed. Invalid application state. Check your log for more details");
        reportFailure(AdError.INTERNAL_ERROR, "Invalid application state");
        return;
      }

      requestStartTime = SystemClock.elapsedRealtime();

      // A request without an ad unit type fails with INVALID_REQUEST before any request is sent.
      if (getRequestConfig().getAdUnitType() == null)
      {
        DevLogger.e("AdRequest has failed. Missing AdType");
        reportFailure(AdError.INVALID_REQUEST, "Missing AdType");
        return;
      }

      if (AdsDebugFlags.isPrivateModuleAvailable())
      {
        InLocoPrivate.requestLocalizationRefresh(appContext);
      }

      // A loader cancelled before this point sends no request and reports nothing.
      if (!isCancelled())
      {
        ResponseCallback<JSONObject> callback =
          new ResponseCallback<JSONObject>()
          {
            @Override
            public void onSuccess(final JSONObject response)
            {
              try
              {
                // Measured before parsing, so the tracked duration covers only the time until the
                // response arrived. For example, sent at 1000 ms and answered at 1350 ms gives
                // 350.
                final long loadingTime = SystemClock.elapsedRealtime() - requestStartTime;
                final AdResult result = responseParser.parse(getContext(), response);
                final Advertisement advertisement = result.getAdvertisement();

                /* Add timestamp on advertisement/response **/
                if (advertisement != null)
                {
                  // Stamped with wall-clock time from the clock provider, unlike the elapsed-time
                  // durations.
                  advertisement.setTimestamp(clock.currentTimeMillis());
                  // Keeps one id per request. A server-supplied id wins and becomes the id for the
                  // tracking event below; otherwise the local id is written onto the ad.
                  if (advertisement.getAdRequestId() != null)
                  {
                    requestId = advertisement.getAdRequestId();
                  }
                  else
                  {
                    advertisement.setAdRequestId(requestId);
                  }
                }

                AdLoader.this.postCallback(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    handleResponse((T) result);
                  }
                });
                // A response without an ad, such as a bare configuration, ends the load like an
                // error body does: its result first, then no fill.
                if (advertisement == null)
                {
                  notifyFailure(AdError.NO_FILL);
                }

                // Tracked as a request event even when no ad was returned, in which case setAd
                // receives null.
                eventTracker.track(new AdRequestEvent.Builder()
                  .setIdentifier(requestId)
                  .setDuration(loadingTime)
                  .setTargetId(requestConfig.getAdUnitId())
                  .setAd(advertisement)
                  .build());

              }
              catch (Throwable t)
              {
                // Any throwable while parsing, stamping or tracking is turned into a failure
                // through handleException.
                handleException(t);
              }
            }

            @Override
            public void onError(final ApiError error)
            {
              try
              {
                /* An error response may still carry a body, which is parsed and handled
                 * before the failure is reported.
                 **/
                if (error.getResponseBody() != null)
                {
                  final T result = responseParser.parse(getContext(), error.getResponseBody());
                  AdLoader.this.postCallback(new Runnable()
                  {
                    @Override
                    public void run()
                    {
                      handleResponse(result);
                    }
                  });
                }

                // The failure is reported whether or not a body was parsed. A parsed error body
                // therefore leads to both onAdLoaded, unless cancelled, and onAdFailed.
                reportException(error);
              }
              catch (Throwable t)
              {
                handleException(t);
              }
            }
          };

        pendingRequest = adFetcher.fetchAd(getRequestConfig(), callback);
      }
    }
    catch (Throwable t)
    {
      handleException(t);
    }
  }

  /**
   * Used for failures found before a request is sent. The given message becomes the tracked
   * failure text.
   */
  private void reportFailure(AdError error, String message)
  {
    notifyFailure(error);

    long loadingTime = SystemClock.elapsedRealtime() - requestStartTime;

    eventTracker.track(new AdRequestFailureEvent.Builder()
      .setIdentifier(requestId)
      .setDuration(loadingTime)
      .setMessage(message)
      .setTargetId(requestConfig.getAdUnitId())
      .build());
  }

  /**
   * Maps the error to an AdError, logs it, posts the failure, and tracks it with ApiError's
   * description as the message.
   */
  private void reportException(Throwable e)
  {
    AdError error = AdError.fromThrowable(e);
    AdError.logError(e);

    notifyFailure(error);

    long loadingTime = SystemClock.elapsedRealtime() - requestStartTime;

    eventTracker.track(new AdRequestFailureEvent.Builder()
      .setIdentifier(requestId)
      .setDuration(loadingTime)
      .setMessage(ApiError.describe(e))
      .setTargetId(requestConfig.getAdUnitId())
      .build());
  }

  private void handleException(Throwable error)
  {
    long loadingTime = SystemClock.elapsedRealtime() - requestStartTime;
    AdError adError = AdError.fromThrowable(error);
    AdError.logError(error);

    notifyFailure(adError);

    // Only fatal errors and throwables that are not API errors reach the error notifier. Ordinary
    // API errors are only logged, posted and tracked.
    if (error instanceof FatalException || !(error instanceof ApiError))
    {
      errorNotifier.notifyError(TAG, error, AdsModules.adsModule);
    }

    eventTracker.track(new AdRequestFailureEvent.Builder()
      .setIdentifier(requestId)
      .setDuration(loadingTime)
      .setMessage(ApiError.describe(error))
      .setTargetId(requestConfig.getAdUnitId())
      .build());
  }

  /**
   * Every failure path ends here. The cancellation check runs inside the posted runnable, so a
   * cancel that happens before the runnable runs still suppresses onAdFailed.
   */
  private void notifyFailure(@NonNull final AdError error)
  {
    AdLoader.this.postCallback(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          if (!AdLoader.this.isCancelled())
          {
            onAdFailed(error);
          }
        }
        catch (Throwable e)
        {
          /* Swallowed: reporting it would call onAdFailed(AdError) again. */
        }
      }
    });
  }

  /**
   * Runs inside a posted callback. A cancelled loader drops the result, and a throw from
   * onAdLoaded is routed to handleException, which posts onAdFailed.
   */
  private void handleResponse(@NonNull final T result)
  {
    try
    {
      if (!isCancelled())
      {
        CacheableResponse response = result.getResponse();
        if (response != null)
        {
          logLastUpdated(getContext(), response, getRequestConfig().getAdUnitId());
        }
        onAdLoaded(result);
      }
    }
    catch (Throwable e)
    {
      handleException(e);
    }
  }

  /**
   * Writes to the dev log only, and is skipped when logging is disabled or the ad unit is null.
   * The timestamp is printed in the device's default time zone with a fixed US locale, so the
   * format does not change with the device language.
   */
  private static void logLastUpdated(Context context, CacheableResponse response, String adUnit)
  {
    if (LogPolicy.isDisabled(context))
    {
      return;
    }
    if (adUnit == null)
    {
      return;
    }

    Date date = new Date(response.getTimestamp());
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss z", Locale.US);
    simpleDateFormat.setTimeZone(TimeZone.getDefault());
    String formattedDate = simpleDateFormat.format(date);
    DevLogger.i("The Ad Unit " + adUnit + " was last updated on: " + formattedDate);
  }

  //// Overridable methods

  protected void onStart()
  {

  }

  //// Getters

  protected AdRequestParams getRequestConfig()
  {
    return requestConfig;
  }

  protected Context getContext()
  {
    return appContext;
  }

}
