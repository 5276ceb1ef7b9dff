/*
 * Contract for the network calls the ads code makes: fetching an ad as JSON from request
 * parameters, fetching text, firing tracking URLs, loading bitmaps or images into an ImageView,
 * and posting events. Each call reports through a ResponseCallback typed to its payload and
 * returns a RequestHandle, or a list of them for sendRequests.
 */
package com.nornera.android.ads.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.core.private_.AccessToken;
import com.nornera.android.core.private_.RequestHandle;
import com.nornera.android.core.private_.ResponseCallback;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public interface AdRequestClient
{
	 RequestHandle fetchAd( AdRequestParams requestParams, ResponseCallback<JSONObject> responseCallback );

	 RequestHandle requestText( String url, ResponseCallback<String> responseCallback, long timeout );

	 RequestHandle downloadString( String url, ResponseCallback<String> responseCallback );

	 RequestHandle sendRequest( String url, ResponseCallback<Void> callback );

	 List<RequestHandle> sendRequests( Collection<String> trackingUrls, ResponseCallback<Void> callback );

	 /**
	  * The timeout is a boxed Long here and in loadImage, so callers may pass null, whereas
	  * requestText and postEvent take a primitive long.
	  */
	 RequestHandle loadBitmap( String url, ResponseCallback<Bitmap> responseCallback, Long timeout );

	 RequestHandle loadImage( String imageUrl, ResponseCallback<Bitmap> responseCallback, String key, AccessToken token, ImageView imageView, Integer width, Integer height, Long timeout );

	 RequestHandle postEvent( String url, long timeout, ResponseCallback<Void> responseCallback );

}
