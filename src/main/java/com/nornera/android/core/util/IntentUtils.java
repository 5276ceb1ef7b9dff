/*
 * Builds the intents the SDK starts to open URLs in other apps.
 */
package com.nornera.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils
{

  /**
   * Creates an intent that views the URL. Outside an Activity it starts a new task, as starting
   * an activity from another context requires.
   */
  public static Intent createViewIntent(Context context, String url)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

    if(!(context instanceof Activity))
    {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    return intent;
  }
}
