/*
 * Authentication id for the ads module, built from a context with or without data, which
 * identifies itself by a fixed unique name.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.core.private_.AuthenticationId;

public class AdsAuthenticationId extends AuthenticationId
{
  public AdsAuthenticationId(Context context, String data)
  {
    super(context, data);
  }

  public AdsAuthenticationId(Context context)
  {
    super(context);
  }

  @Override public String getUniqueName()
  {
    return "AdsAuthenticationId";
  }
}
