/*
 * Receives broadcasts and hands each context and intent to an InstallReceiverHandler, which this
 * receiver instance creates lazily on its first broadcast.
 */
package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallTrackerReceiver
        extends BroadcastReceiver
{

    private InstallReceiverHandler mReceiverHandler;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (mReceiverHandler == null)
        {
            synchronized (InstallTrackerReceiver.class)
            {
                // Checked again under the lock, so two threads that both saw null create only one
                // handler.
                if (mReceiverHandler == null)
                {
                    mReceiverHandler = new InstallReceiverHandler();
                }
            }
        }

        mReceiverHandler.handle(context, intent);

    }
}
