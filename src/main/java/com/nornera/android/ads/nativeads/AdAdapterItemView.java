package com.nornera.android.ads.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * Plain container for one ad item of an ad adapter; an app can use it in its ad layout XML.
 */
@ApiAccess
public class AdAdapterItemView extends FrameLayout
{

    public AdAdapterItemView(Context context)
    {
        super(context);
    }

    public AdAdapterItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
