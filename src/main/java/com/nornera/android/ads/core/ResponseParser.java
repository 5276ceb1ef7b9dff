package com.nornera.android.ads.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.core.private_.ParseFailure;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse the Response Object.
 * <p>
 * Used to parse through the response object and convert it to an
 * {@link AdResult}
 */
public interface ResponseParser
{

  /**
   * Converts the response into an {@link AdResult}
   *
   * @param context  the android Context
   * @param response the raw {@link JSONObject}
   * @param <T>      the generic type
   * @return the parsed result
   * @throws JSONException
   * @throws ParseFailure
   * @throws AdvertisementException
   */
  <T extends AdResult> T parse(Context context, @NonNull JSONObject response) throws JSONException, ParseFailure, AdvertisementException;
}
