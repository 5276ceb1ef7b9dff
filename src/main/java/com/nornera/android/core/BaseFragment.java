/*
 * Base of the SDK's full-screen fragments, hosted by the SDK's own activities. It lets a fragment
 * end its screen and gives it the first chance to consume the back key.
 */
package com.nornera.android.core;

import android.app.Activity;
import android.app.Fragment;

public class BaseFragment extends Fragment
{

  /**
   * Ends the screen by finishing the hosting activity. Does nothing while detached.
   */
  protected void close()
  {
    Activity activity = getActivity();

    if(activity != null)
    {
      activity.finish();
    }
  }

  /**
   * Called by the hosting activity when the back key is pressed, before its own handling.
   *
   * @return true if the fragment consumed the key; false here, so the activity handles it
   */
  public boolean onBackPressed()
  {
    return false;
  }
}
