/*
 * Static entry point of the SDK. init starts the sdk module, and the other calls forward to
 * InLoco, NorneRaOptions or NorneRaServices, many of them after SdkEnvironment.initialize on the
 * given context. Location and Notification calls check AdsDebugFlags.isPrivateModuleAvailable()
 * first. When that check is false they only log a warning and return false or null where a value
 * is due. Privacy consent is stored synchronously through NorneRaOptions and then propagated on a
 * background task.
 */
package com.nornera.android.ads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.notification.NotificationAdRequest;
import com.nornera.android.ads.notification.NotificationAdResponse;
import com.nornera.android.ads.private_.NorneRaServices;
import com.nornera.android.ads.util.AdsDebugFlags;
import com.nornera.android.common.core.SdkEnvironment;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.location.InLoco;

@ApiAccess public final class NorneRa
{

  private NorneRa()
  {
  }

  /**
   * Only the application context reaches the sdk module, whatever kind of context the caller
   * passes; options are handed over as given.
   */
  public static void init(@NonNull Context context, NorneRaOptions options)
  {
    AdsModules.sdkModule.initialize(context.getApplicationContext(), options);
  }

  /**
   * Silently has no effect, apart from a warning, when AdsDebugFlags.isPrivateModuleAvailable() is false.
   */
  public static void setLocationTrackingEnabled(Context context, boolean enabled)
  {
    // The environment is initialized even when the location SDK is absent and the call ends in a
    // warning.
    SdkEnvironment.initialize(context);

    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      InLoco.setLocationTrackingEnabled(context, enabled);
    }
    else
    {
      DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
    }
  }

  /**
   * Returns false, not an error, when AdsDebugFlags.isPrivateModuleAvailable() is false.
   */
  public static boolean isLocationTrackingEnabled(Context context)
  {
    SdkEnvironment.initialize(context);

    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      return InLoco.isLocationTrackingEnabled(context);
    }
    else
    {
      DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
      return false;
    }
  }

  /**
   * Consent is written synchronously so hasGivenPrivacyConsent reflects it at once; propagation
   * runs later on a task owned by AdsModules.mainModule.
   */
  public static void givePrivacyConsent(Context context, final boolean consent)
  {
    // store the value in preferences right away
    NorneRaOptions.getInstance(context)
        .givePrivacyConsent(consent);

    // The application context is captured for the task, which runs later on a background queue.
    final Context appContext = context.getApplicationContext();
    TaskManager.create()
        .runOn(ThreadPools.backgroundQueue())
        .withAction(new TaskAction()
        {
          @Override
          public void run()
          {
            // Consent is forwarded to InLoco first, so its state is set before the privacy consent
            // switch is updated below.
            if (AdsDebugFlags.isPrivateModuleAvailable())
            {
              InLoco.givePrivacyConsent(appContext, consent);
            }

            // Initialization repeats here on the application context because this task can run
            // after the caller's context is gone.
            SdkEnvironment.initialize(appContext);

            // The switch is driven by the stored options rather than by the consent argument. For
            // example, consent=false with consent not required gives
            // hasGivenPrivacyConsent()=true, so setConsentMissing(false).
            NorneRaOptions options = NorneRaOptions.getInstance(appContext);
            NorneRaServices.getPrivacyConsentSwitch()
                .setConsentMissing(!options.hasGivenPrivacyConsent());
          }
        })
        .withModule(AdsModules.mainModule)
        .execute();
  }

  /**
   * Reads the stored options without initializing the environment; the result is also true when
   * the options say consent is not required.
   */
  public static boolean hasGivenPrivacyConsent(Context context)
  {
    return NorneRaOptions.getInstance(context)
        .hasGivenPrivacyConsent();
  }

  /**
   * True only when no consent value has ever been stored and the options mark consent as required.
   */
  public static boolean isWaitingUserPrivacyConsent(Context context)
  {
    return NorneRaOptions.getInstance(context)
        .isWaitingUserPrivacyConsent();
  }

  public static void requestLocationPermission(Activity context, boolean askIfDenied)
  {
    SdkEnvironment.initialize(context);

    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      // askIfDenied is forwarded unchanged; any prompting is left to InLoco.
      InLoco.requestLocationPermission(context, askIfDenied);
    }
    else
    {
      DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
    }
  }

  @ApiAccess
  public static void requestCoarseLocationPermission(Activity context, boolean askIfDenied)
  {
    SdkEnvironment.initialize(context);

    if (AdsDebugFlags.isPrivateModuleAvailable())
    {
      InLoco.requestCoarseLocationPermission(context, askIfDenied);
    }
    else
    {
      DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
    }
  }

  /**
   * Unlike the location permission calls, this does not check AdsDebugFlags.isPrivateModuleAvailable().
   */
  public static void requestPermissions(Activity context, String[] permissions, boolean askIfDenied, PermissionsListener listener)
  {
    SdkEnvironment.initialize(context);

    // Requests any permission list through NorneRaServices, with listener passed through
    // unchanged.
    NorneRaServices.getPermissionRequester()
        .requestPermissions(context, permissions, askIfDenied, listener);
  }

  @ApiAccess
  public static final class Notification
  {

    private Notification()
    {
    }

    /**
     * Every Notification method does nothing but warn, returning false or null, when
     * AdsDebugFlags.isPrivateModuleAvailable() is false.
     */
    public static void setEnabled(Activity activity, boolean notificationEnabled)
    {
      if (AdsDebugFlags.isPrivateModuleAvailable())
      {
        // setEnabled and setAdRequest initialize with the application context; the other
        // Notification methods pass the context as given.
        SdkEnvironment.initialize(activity.getApplicationContext());
        NorneRaServices.getNotificationAdManager()
            .setEnabled(activity, notificationEnabled);
      }
      else
      {
        DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
      }
    }

    public static void setAdRequest(Context context, NotificationAdRequest request)
    {
      if (AdsDebugFlags.isPrivateModuleAvailable())
      {
        SdkEnvironment.initialize(context.getApplicationContext());
        // The request is forwarded together with the caller's context, not the application
        // context.
        NorneRaServices.getNotificationAdManager()
            .setAdRequest(context, request);
      }
      else
      {
        DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
      }
    }

    public static boolean isEnabled(Context context)
    {
      if (AdsDebugFlags.isPrivateModuleAvailable())
      {
        SdkEnvironment.initialize(context);
        // Initialization happens only inside the guard, so with no location SDK nothing is set up.
        return NorneRaServices.getNotificationAdManager()
            .isEnabled(context);
      }
      else
      {
        DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
        return false;
      }
    }

    /**
     * Returns null both when AdsDebugFlags.isPrivateModuleAvailable() is false and, possibly, when
     * the id is unknown.
     */
    public static NotificationAdResponse getById(Context context, String id)
    {
      if (AdsDebugFlags.isPrivateModuleAvailable())
      {
        SdkEnvironment.initialize(context);
        // The id is forwarded as is, and the context is used only for initialization.
        return NorneRaServices.getNotificationAdManager()
            .getById(id);
      }
      else
      {
        DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
        return null;
      }
    }

    public static void showById(Context context, String id)
    {
      if (AdsDebugFlags.isPrivateModuleAvailable())
      {
        SdkEnvironment.initialize(context);
        // No result is returned, so callers cannot tell from this call whether the id matched.
        NorneRaServices.getNotificationAdManager()
            .showById(id);
      }
      else
      {
        DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
      }
    }

    public static boolean discardById(Context context, String id)
    {
      if (AdsDebugFlags.isPrivateModuleAvailable())
      {
        SdkEnvironment.initialize(context);
        // Returns the manager's result unchanged.
        return NorneRaServices.getNotificationAdManager()
            .discardById(id);
      }
      else
      {
        DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
        return false;
      }
    }

  }

}
