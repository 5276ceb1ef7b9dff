package com.nornera.android.ads;

import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess public class AdActions
{

  /* Intent actions */

  /**
   * Notification ready action, broadcast by the NorneRa SDK when a new Notification is scheduled and ready to be shown to the user.
   */
  public static final String ACTION_NOTIFICATION_READY = "com.nornera.android.ads.actions.NOTIFICATION_READY";

  /**
   * NotificationAdResponse id.
   */
  public static final String NOTIFICATION_EXTRA_ID = "NOTIFICATION_EXTRA_ID";

  /**
   * Broadcast action for entering a region; the value sits under the location event namespace, not
   * the ads actions one.
   */
  public static final String ACTION_INSIDE = "com.nornera.location.event.actions.INSIDE";

  /**
   * Broadcast action for leaving a region, the counterpart of ACTION_INSIDE.
   */
  public static final String ACTION_OUTSIDE = "com.nornera.location.event.actions.OUTSIDE";

}
