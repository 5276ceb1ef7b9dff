/*
 * Receives the outcome of a runtime permission request started through NorneRa.requestPermissions.
 * It is passed through unchanged to the permission requester, which calls it back once.
 */
package com.nornera.android.core.permissions;

import java.util.Map;

public interface PermissionsListener
{
  /**
   * Called once the request is over, on the main thread when the user was asked.
   *
   * @param granted every requested permission, mapped to whether it is granted
   */
  void onPermissionRequestCompleted(Map<String, Boolean> granted);
}
