/*
 * The device facts the ads views need, bound to the application context: network connectivity,
 * screen density, size and orientation, dp to pixel conversion, and screen on/off changes. While
 * any screen state listener is registered, one receiver for ACTION_SCREEN_ON and ACTION_SCREEN_OFF
 * is registered on the application context (these broadcasts cannot be declared in a manifest).
 */
package com.nornera.android.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.nornera.android.core.private_.Dimensions;
import com.nornera.android.core.private_.NetworkUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConnectivityChecker
{

  /**
   * Told when the screen turns on or off.
   */
  public interface ScreenStateListener
  {

    /**
     * Called on the main thread.
     *
     * @param screenOn true when the screen turned on
     */
    void onScreenStateChanged(boolean screenOn);
  }

  private final Context context;

  private final Set<ScreenStateListener> screenStateListeners = new CopyOnWriteArraySet<>();

  /**
   * Registered while screenStateListeners is not empty; guarded by screenStateListeners.
   */
  private BroadcastReceiver screenReceiver;

  /**
   * Creates the checker for the application context of the given context.
   */
  public ConnectivityChecker(Context context)
  {
    this.context = context.getApplicationContext();
  }

  /**
   * Adds a listener for screen on/off changes, registering the screen receiver for the first one.
   */
  public void addScreenStateListener(ScreenStateListener l)
  {
    synchronized(screenStateListeners)
    {
      screenStateListeners.add(l);

      if(screenReceiver == null)
      {
        screenReceiver = new BroadcastReceiver()
        {
          @Override
          public void onReceive(Context context, Intent intent)
          {
            boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());

            for(ScreenStateListener listener : screenStateListeners)
            {
              listener.onScreenStateChanged(screenOn);
            }
          }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, filter);
      }
    }
  }

  /**
   * Removes a listener, unregistering the screen receiver once no listener is left.
   */
  public void removeScreenStateListener(ScreenStateListener l)
  {
    synchronized(screenStateListeners)
    {
      screenStateListeners.remove(l);

      if(screenStateListeners.isEmpty() && screenReceiver != null)
      {
        context.unregisterReceiver(screenReceiver);
        screenReceiver = null;
      }
    }
  }

  /**
   * @return true if the active network is connected
   */
  public boolean isConnected()
  {
    return NetworkUtils.isConnected(context);
  }

  /**
   * @return the screen density, the number of pixels in one dp
   */
  public float getDensity()
  {
    return context.getResources().getDisplayMetrics().density;
  }

  /**
   * @return the given dp value in pixels
   */
  public float dpToPixels(float dp)
  {
    return dp * getDensity();
  }

  /**
   * @return the screen width and height in pixels, or null when there is no window manager
   */
  public Dimensions getScreenSize(Context c)
  {
    WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);

    if(windowManager == null)
    {
      return null;
    }

    Display display = windowManager.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);

    return new Dimensions(size.x, size.y);
  }

  /**
   * @return the orientation of the context's configuration, a Configuration.ORIENTATION_* value
   */
  public int getScreenOrientation(Context c)
  {
    return c.getResources().getConfiguration().orientation;
  }

  /**
   * Writes the ad size, given in dp, into out in pixels. Leaves out untouched when the ad has no
   * size.
   */
  public void calculateAdSize(Dimensions adSize, Dimensions out)
  {
    if(adSize == null)
    {
      return;
    }

    float density = getDensity();
    out.width = adSize.width * density;
    out.height = adSize.height * density;
  }
}
