package com.nornera.android.ads;

import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.common.core.SdkEnvironment;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;

/**
 * Handles the broadcasts delivered to InstallTrackerReceiver: the install referrer that Google
 * Play sends with com.android.vending.INSTALL_REFERRER is kept in SharedPreferences and logged.
 */
class InstallReceiverHandler
{

    private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    private static final String EXTRA_REFERRER = "referrer";

    private static final String PREFS_NAME = InstallReceiverHandler.class.getName();

    private static final String PREFS_REFERRER = InstallReceiverHandler.class.getName() + "#REFERRER";

    /**
     * Drops the intent while the ads module is not initialized; otherwise stores and logs the
     * referrer on a background task. Intents with another action, or without a referrer, are
     * dropped.
     */
    void handle(final Context context, final Intent intent)
    {
        // Restores the SDK from its stored options, so a broadcast that starts the process can
        // still pass the gate below.
        SdkEnvironment.initialize(context);
        if (!AdsModules.adsModule.isInitialized())
        {
            return;
        }

        TaskManager.create()
                .runOn(ThreadPools.backgroundQueue())
                .withAction(new TaskAction()
                {
                    @Override
                    public void run()
                    {
                        if (!ACTION_INSTALL_REFERRER.equals(intent.getAction()))
                        {
                            return;
                        }

                        String referrer = intent.getStringExtra(EXTRA_REFERRER);
                        if (referrer == null)
                        {
                            return;
                        }

                        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                                .edit()
                                .putString(PREFS_REFERRER, referrer)
                                .apply();
                        DevLogger.i("Install referrer received: " + referrer);
                    }
                })
                .withModule(AdsModules.adsModule)
                .execute();
    }
}
