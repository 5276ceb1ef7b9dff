/*
 * Builds content presenters for binder-based native ads. A caller stores a NativeViewBinder, and
 * each getContent call wraps it in a new NativeBinderAdView. provideAd returns the same builder
 * without using the ad.
 */
package com.nornera.android.ads.nativeads;

import com.nornera.android.ads.AdContentProvider;
import com.nornera.android.ads.core.ViewAdPresenter;
import com.nornera.android.ads.private_.Advertisement;

public class NativeBinderBuilder implements AdContentProvider
{

    private NativeViewBinder viewBinder;

    public NativeBinderBuilder()
    {
    }

    /**
     * Returns the builder itself so calls can be chained.
     */
    public NativeBinderBuilder setViewBinder(NativeViewBinder nativeViewBinder)
    {
        this.viewBinder = nativeViewBinder;
        return this;
    }

    public NativeBinderBuilder withOptions(Advertisement ad)
    {
        return this;
    }

    @Override
    public ViewAdPresenter getContent()
    {
        // Creates a new presenter on every call, using whatever binder setViewBinder last stored,
        // or null if it was never called.
        return new NativeBinderAdView(viewBinder);
    }

    @Override
    public AdContentProvider provideAd(Advertisement ad)
    {
        return withOptions(ad);
    }
}
