package com.nornera.android.ads;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * Class listeners for {@link AdManager}. <br/><br/>
 * Implement this class and set it to {@link AdManager#setAdManagerListener(AdManagerListener)}
 */
@ApiAccess
public class AdManagerListener {

  /**
   * Called when an advertisement is available to be shown
   * @param adManager the source ad manager
   */
  public void onAdViewReady(AdManager adManager) {
  }

  /**
   * Called when an advertisement leaves the application.
   * @param adManager the source ad manager
   */
  public void onAdLeftApplication(AdManager adManager) {
  }

  /**
   * Called when an error occurs while trying to load an advertisement.
   * @param adManager the source ad manager
   * @param error error code
   */
  public void onAdError(AdManager adManager, AdError error) {
  }

}
