/*
 * Pairs a CloseableLayout with an optional Callback and forwards attach, start and back-press
 * events to that callback. CloseableAdFragment gets it from the ad state holder, shows its layout,
 * and calls onAttach, dispatchStart and handleBackPressed from its own lifecycle methods. Without
 * a callback the forwarding methods do nothing.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.views.CloseableLayout;

public class AdCloseableContainer
{

    @VisibleForTesting
    Callback listener;

    private CloseableLayout closeableLayout;

    public AdCloseableContainer(@NonNull CloseableLayout closeableLayout, @Nullable Callback listener)
    {
        this.closeableLayout = closeableLayout;
        this.listener = listener;
    }

    public CloseableLayout getCloseableLayout()
    {
        return closeableLayout;
    }

    public void onAttach(Activity activity)
    {
        if(listener != null)
            listener.onActivityAttached(activity);
    }

    public void dispatchStart()
    {
        if (listener != null)
            listener.onStart();
    }

    public boolean handleBackPressed()
    {
        // Reports false, meaning not handled, when no listener is set.
        return listener != null && listener.onBackPressed();
    }

    public interface Callback
    {
        public void onStart();
        public boolean onBackPressed();
        public void onActivityAttached(Activity activity);
    }

}
