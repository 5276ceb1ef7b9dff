/*
 * Sets up an AdWebView for MRAID content with a transparent background and no wide viewport. From
 * API 17 on, it also allows media to play without a user gesture.
 */
package com.nornera.android.ads.mraid;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.log.LogTags;

public class MraidWebView extends AdWebView
{

	public static final String LOG_TAG = LogTags.forClass(MraidWebView.class);

	public MraidWebView(Context context)
	{
		super(context);

		setBackgroundColor(Color.TRANSPARENT);
		getSettings().setUseWideViewPort(false);

		// setMediaPlaybackRequiresUserGesture only exists from API 17, so older devices skip this
		// call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
	}

}
