package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.core.i;
import com.nornera.android.ads.private_.bb;
import com.nornera.android.core.Environment;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.core.util.ThreadPool;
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
        if (!Environment.CoreModulesManager.SDK.isValid())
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

        private final String mTag = Logger.makeTag(ReceiverHandler.class);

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
            // A second validity check; the broadcast is dropped if i.b.c is not valid.
            if (!i.b.c.isValid())
            {
                return;
            }

            // The work runs on the pool so onReceive returns quickly; this handler receives any
            // uncaught exception from the task.
            ThreadPool.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    String action = intent.getAction();
                    // Only the five power and boot actions are forwarded to LocationReceiver, and
                    // only when bb.a() is true; a null action is ignored.
                    if (bb.a() && action != null)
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
            }, this);
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex)
        {
            // Errors from the pooled task are reported through the SDK error manager instead of
            // being rethrown.
            CriticalErrorManager.notifyError(mTag, ex, Environment.CoreModulesManager.SDK, true);
        }
    }
}
