/*
 * Receives broadcasts and hands each one to a ReceiverHandler that is built on first use, either
 * from a factory registered with FactoryManager or with the default constructor. The handler drops
 * the intent unless the ads module is initialized, sets up the SDK environment, and then works on
 * a background queue. There it checks the client id and dispatches on the intent action. The
 * notification-click action is the only one acted on, and only when
 * AdsDebugFlags.isPrivateModuleAvailable() holds.
 */
package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.CoreProvider;
import com.nornera.android.ads.private_.NorneRaServices;
import com.nornera.android.ads.util.AdsDebugFlags;
import com.nornera.android.common.core.SdkEnvironment;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryManager;

@ApiAccess public class AdReceiver extends BroadcastReceiver
{

  /**
   * Built on the first onReceive and reused for later broadcasts delivered to the same receiver
   * instance.
   */
  private ReceiverHandler mReceiverHandler;

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if (mReceiverHandler == null)
    {
      mReceiverHandler = ReceiverHandler.create();
    }
    mReceiverHandler.handle(context, intent);
  }

  public static class ReceiverHandler
  {

    /**
     * A factory registered for ReceiverHandler.class takes precedence over the default
     * constructor; the cast requires that factory to be a Factories.EmptyConstructor.
     */
    public static ReceiverHandler create()
    {
      ReceiverHandler receiverHandler;
      Factories.EmptyConstructor provider =
          (Factories.EmptyConstructor) FactoryManager.getFactory(ReceiverHandler.class);
      if (provider != null)
      {
        receiverHandler = (ReceiverHandler) provider.newInstance();
      }
      else
      {
        receiverHandler = new ReceiverHandler();
      }
      return receiverHandler;
    }

    /**
     * Drops the intent unless the ads module is initialized, then runs the work on a background
     * task owned by that module.
     */
    void handle(final Context context, final Intent intent)
    {
      if (!AdsModules.adsModule.isInitialized())
      {
        return;
      }
      // Runs synchronously on the caller's thread, before the task is queued, so the environment
      // is set up before the background work starts.
      SdkEnvironment.initialize(context);

      TaskManager.create()
          .runOn(ThreadPools.backgroundQueue())
          .withAction(new TaskAction()
          {
            @Override
            public void run()
            {

              // Don't handle if there is no client id
              if (!Validator.clientId(CoreProvider.getInstance(context)))
              {
                return;
              }

              // An intent with no action is dropped silently.
              String action = intent.getAction();
              if (action == null)
              {
                return;
              }

              // There is no default branch, so any action other than the notification click passes
              // through without effect.
              switch (action)
              {

                // Notification clicks are forwarded only when the location SDK is present;
                // otherwise they are ignored.
                case "com.android.nornera.ads.notification_click":
                  if (AdsDebugFlags.isPrivateModuleAvailable())
                  {
                    NorneRaServices.getNotificationAdManager()
                        .onNotificationClick(context, intent);
                  }
                  break;
              }
            }
          })
          .withModule(AdsModules.adsModule)
          .execute();
    }
  }
}
