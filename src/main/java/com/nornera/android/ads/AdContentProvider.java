/*
 * Contract that accepts an Advertisement through provideAd and exposes a ViewAdPresenter through
 * getContent.
 */
package com.nornera.android.ads;

import com.nornera.android.ads.core.ViewAdPresenter;
import com.nornera.android.ads.private_.Advertisement;

public interface AdContentProvider
{
    AdContentProvider provideAd(Advertisement ad);
    
    ViewAdPresenter getContent();
    
}
