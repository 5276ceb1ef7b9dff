package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.util.AdsDebugFlags;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.location.LocationReceiver;

/**
 * Receiver that forwards power and boot broadcasts to the {@link LocationReceiver}.
 */
public class NorneRaReceiver extends BroadcastReceiver
{

    /**
     * Lazily created handler for the received broadcasts.
     */
    private ReceiverHandler mReceiverHandler;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Does nothing unless the SDK module is valid, so broadcasts that arrive before that are
        // dropped.
        if (!AdsModules.sdkModule.isInitialized())
        {
            return;
        }

        // Created on first use and then reused for later broadcasts to this receiver instance.
        if (mReceiverHandler == null)
        {
            mReceiverHandler = ReceiverHandler.create();
        }
        mReceiverHandler.handle(context, intent);
    }

    /**
     * Inner class to handle all receiver's requests on a new thread.
     */
    public static class ReceiverHandler implements Thread.UncaughtExceptionHandler
    {

        private final String mTag = LogTags.forClass(ReceiverHandler.class);

        static ReceiverHandler create()
        {
            // A factory registered for ReceiverHandler replaces the default; with no factory a
            // plain instance is used.
            Factories.EmptyConstructor factory =
                    (Factories.EmptyConstructor) FactoryManager.getFactory(ReceiverHandler.class);
            if (factory == null)
            {
                return new ReceiverHandler();
            }
            else
            {
                return (ReceiverHandler) factory.newInstance();
            }
        }

        private void handle(final Context context, final Intent intent)
        {
            // A second validity check; the broadcast is dropped if the main module is not
            // initialized.
            if (!AdsModules.mainModule.isInitialized())
            {
                return;
            }

            // The work runs on the pool so onReceive returns quickly; this handler receives any
            // uncaught exception from the task.
            TaskManager.create().runOn(ThreadPools.backgroundQueue()).withAction(new TaskAction()
            {
                @Override
                public void run()
                {
                    String action = intent.getAction();
                    // Only the five power and boot actions are forwarded to LocationReceiver, and
                    // only when the location SDK is present; a null action is ignored.
                    if (AdsDebugFlags.isPrivateModuleAvailable() && action != null)
                    {
                        switch (action)
                        {
                            case Intent.ACTION_BATTERY_LOW:
                            case Intent.ACTION_BATTERY_OKAY:
                            case Intent.ACTION_POWER_CONNECTED:
                            case Intent.ACTION_POWER_DISCONNECTED:
                            case Intent.ACTION_BOOT_COMPLETED:
                                new LocationReceiver().onReceive(context, intent);
                                break;
                            default:
                                break;
                        }

                    }
                }
            }).withModule(this).execute();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex)
        {
            // Errors from the pooled task are reported through the SDK error manager instead of
            // being rethrown.
            CommonServices.getErrorNotifier().notifyError(mTag, ex, AdsModules.sdkModule);
        }
    }
}
