package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.core.n;
import com.nornera.android.ads.core.q;
import com.nornera.android.ads.private_.bh;
import com.nornera.android.ads.util.d;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.fm;
import com.nornera.android.core.private_.fo;
import com.nornera.android.core.private_.ft;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.h;
import com.nornera.android.core.util.i;

/**
 * Receives SDK broadcasts and hands each one to a lazily created ReceiverHandler.
 */
@ApiAccess public class AdReceiver extends BroadcastReceiver
{

  private ReceiverHandler mReceiverHandler;

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    // Created on first broadcast and reused for later broadcasts delivered to this same receiver
    // instance.
    if (mReceiverHandler == null)
    {
      mReceiverHandler = ReceiverHandler.create();
    }
    mReceiverHandler.handle(context, intent);
  }

  public static class ReceiverHandler
  {

    public static ReceiverHandler create()
    {
      ReceiverHandler receiverHandler;
      // A registered provider may supply a different handler; without one, the base handler is
      // used.
      h.c provider = (h.c) i.a(ReceiverHandler.class);
      if (provider != null)
      {
        receiverHandler = (ReceiverHandler) provider.a();
      }
      else
      {
        receiverHandler = new ReceiverHandler();
      }
      return receiverHandler;
    }

    /**
     * Drops the intent unless q.e.a() holds, then runs the work on a task that runs only once q.e
     * is ready.
     */
    void handle(final Context context, final Intent intent)
    {
      if (!q.e.a())
      {
        return;
      }
      q.e.a(context);

      fm.m()
          .b(fo.b())
          .b(new ft()
          {
            @Override
            public void a()
            {

              // Don't handle if there is no client id
              if (!Validator.clientId(n.a(context)))
              {
                return;
              }

              String action = intent.getAction();
              // An intent without an action can't be dispatched, so it is dropped.
              if (action == null)
              {
                return;
              }

              switch (action)
              {

                // Notification clicks are forwarded only when d.a() holds; otherwise they are
                // ignored.
                case "com.android.nornera.ads.notification_click":
                  if (d.a())
                  {
                    bh.j()
                        .a(context, intent);
                  }
                  break;
              }
            }
          })
          .a(q.e)
          .b();
    }
  }
}
