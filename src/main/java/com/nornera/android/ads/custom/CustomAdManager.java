package com.nornera.android.ads.custom;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.c;
import com.nornera.android.ads.core.d;
import com.nornera.android.ads.core.i;
import com.nornera.android.ads.private_.ah;
import com.nornera.android.ads.private_.aj;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

/**
 * Manages custom ad requests
 * <p/>
 * <p> CustomAds have multiple use cases and that's why it does not enforce many parameters into it's request.
 * The most important thing is that all the variable parts of the response are sent inside the {@link org.json.JSONObject} obtained on {@link
 * com.nornera.android.ads.custom.CustomAdResponse#getCustomFields()}.
 * <p/>
 *
 * @example
 * <pre>
 *    public class RequestCustomAds extends AppCompatActivity {
 * <p/>
 *         @Override protected void onCreate(Bundle savedInstanceState) {
 *             super.onCreate(savedInstanceState);
 *             setContentView(R.layout.request_custom_ad);
 * <p/>
 *             Button button = (Button) findViewById(R.id.request_button);
 * <p/>
 *             button.setOnClickListener(new View.OnClickListener() {
 *                 @Override public void onClick(View v) {
 *                     CustomAdManager.requestAd(RequestCustomAds.this, new CustomAdManager.RequestListener() {
 *                         @Override public void onAdReceived(CustomAdResponse response) {
 *                             //Show your custom ad
 *                             //Do what you want with the json response
 *                             DevLogger.d("PrimaryImageUrl: " + response.getPrimaryImageUrl() + ", SecondaryImageUrl: " + response.getSecondaryImageUrl());
 * <p/>
 *                         }
 * <p/>
 *                         @Override public void onAdError(AdError adError) {
 *                             //Deal with the error
 *                             DevLogger.d(adError.toString());
 * <p/>
 *                         }
 *                     });
 *                 }
 *             });
 *         }
 *     }
 * </pre>
 */
public class CustomAdManager
{

  /**
   * Static-only entry point; the private constructor keeps it from being instantiated.
   */
  private CustomAdManager()
  {
  }

  /**
   * Requests a custom ad. An {@link com.nornera.android.ads.custom.CustomAdResponse} will be returned if an ad is received.
   *
   * @param context  A context.
   * @param adRequest The ad request object. It is optional but it is recommended to use a valid userProfile.
   * @param listener Listener to handler the request's answer.
   */
  public static void requestAd(Context context, AdRequest adRequest, final RequestListener listener)
  {
    // When the SDK version check fails, the listener has already been sent INVALID_SDK_VERSION on
    // the main thread, so nothing is requested.
    if(checkForErrorsBeforeRequesting(listener))
    {
      DevLogger.i("Requesting CustomAd" + (adRequest != null ? ". " + adRequest : ""));

      // The request is always tagged AdType.CUSTOM; adRequest may be null, and then the request
      // carries no user profile.
      ah adCallRequest = new ah(AdType.CUSTOM, adRequest, 7);

      d.a(new c<aj, Void>(context, adCallRequest)
      {

        // This callback may run off the main thread, so the response is built here and only the
        // listener call is posted to the main thread.
        @Override public void a(final aj ad)
        {
          DevLogger.i("CustomAd received");

          final CustomAdResponse response = new CustomAdResponse(ad);

          ThreadPool.executeInMain(new Runnable()
          {
            @Override public void run()
            {
              // Listeners may touch views, which is why both outcomes reach them only through
              // ThreadPool.executeInMain.
              listener.onAdReceived(response);
            }
          });
        }

        // Failures take the same main-thread path as successes, so callers never need to switch
        // threads themselves.
        @Override public void a(final AdError error)
        {
          DevLogger.w("CustomAd request has failed with error: " + error);
          CustomAdManager.notifyAdError(listener, error);
        }
      });
    }
  }

  /**
   * Requests a custom ad. An {@link com.nornera.android.ads.custom.CustomAdResponse} will be returned if an ad is received.
   *
   * @param context  A context.
   * @param listener Listener to handler the request's answer.
   */
  public static void requestAd(Context context, final RequestListener listener)
  {
    AdRequest adRequest = null;

    // A request with the saved user profile is built only when this check passes; otherwise a null
    // request is forwarded.
    if(i.b.d.isValid())
    {
      adRequest = new AdRequest();
      UserProfile userProfile = UserProfile.getSavedProfile(context);
      adRequest.setUserProfile(userProfile);
    }

    // The listener is used without a null check, so a null listener fails only when a callback is
    // posted.
    requestAd(context, adRequest, listener);
  }


  /**
   * @return true if everything is ok and it is possible to proceed
   */
  private static boolean checkForErrorsBeforeRequesting(RequestListener listener)
  {
    // check sdk minimum version
    if(!Validator.isValidSDKVersion())
    {
      DevLogger.w("Request ad failed. Unsupported Android SDK version.");
      notifyAdError(listener, AdError.INVALID_SDK_VERSION);
      return false;
    }

    return true;
  }

  /**
   * Generic notification method
   */
  private static void notifyAdError(final RequestListener listener, final AdError adError)
  {
    // Errors are delivered asynchronously, even when found before any network call, so the caller
    // never sees the callback run inside requestAd.
    ThreadPool.executeInMain(new Runnable()
    {
      @Override public void run()
      {
        listener.onAdError(adError);
      }
    });
  }

  /**
   * Listener used to alert about events occurred during the custom ad request.
   */
  public interface RequestListener
  {

    /**
     * Called when a custom ad has been successfully received.
     *
     * @param adResponse An {@link com.nornera.android.ads.custom.CustomAdResponse} containing the response.
     */
    public void onAdReceived(CustomAdResponse adResponse);

    /**
     * Called when a custom ad failed to be received.
     *
     * @param adError Returns an according error code.
     */
    public void onAdError(AdError adError);
  }
}
