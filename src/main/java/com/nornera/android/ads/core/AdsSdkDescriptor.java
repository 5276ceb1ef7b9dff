/*
 * Describes the ads SDK to the common SDK layer with a fixed name, a description, and one shared
 * AdsModule that serves as its initializer.
 */
package com.nornera.android.ads.core;

import com.nornera.android.common.core.SdkDescriptor;
import com.nornera.android.common.core.SdkInitializer;
import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class AdsSdkDescriptor implements SdkDescriptor
{
  public static final String NAME = "ads";
  private static final String DESCRIPTION = "Sample Ads SDK";

  /**
   * Created once when the class loads, so every descriptor instance returns the same initializer.
   */
  private final static AdsModule INITIALIZER = new AdsModule();

  public String getName()
  {
    return NAME;
  }

  public String getDescription()
  {
    return DESCRIPTION;
  }

  public SdkInitializer getInitializer()
  {
    return INITIALIZER;
  }
}
