package com.nornera.android.ads.mraid;

import android.support.annotation.NonNull;
import android.view.View;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdPresenter;
import com.nornera.android.ads.core.ClickTarget;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.private_.MraidState;
import com.nornera.android.ads.private_.PlacementType;
import com.nornera.android.ads.private_.ViewUtils;

/**
 * Presents a DisplayAdvertisement with MRAID markup through one MraidController, whose web view is
 * attached to the AdContentView. The controller is created on the first bind and reused for later
 * ads until the presenter is stopped.
 */
public class MraidAdController extends AdPresenter<DisplayAdvertisement>
{

    private MraidController controller;

    /**
     * Turns the creative's MRAID events into presenter events: ready, errors, opened URLs and
     * close. Other commands keep the Listener's no-op defaults.
     */
    private final MraidController.Listener mraidListener = new MraidController.Listener()
    {
        @Override
        void onReady(final MraidController mraidController)
        {
            DisplayAdvertisement ad = getAd();
            AdContentView view = getView();
            mraidController.setPlacementType(isInterstitial(ad) ? PlacementType.INTERSTITIAL : PlacementType.INLINE);
            mraidController.setState(MraidState.DEFAULT);
            mraidController.setViewable(view != null && view.isVisible());
            mraidController.fireReadyEvent();
            notifyAdReady(ad);
        }

        @Override
        void onError(final MraidController mraidController, final AdError error)
        {
            notifyError(error);
        }

        @Override
        void onOpen(final String url)
        {
            showAd(getAd(), ClickTarget.resolve(getAd(), url));
        }

        /**
         * Hides the view the same way its close button does, then reports the ad hidden.
         */
        @Override
        void onClose()
        {
            if (controller != null)
            {
                controller.setState(MraidState.HIDDEN);
            }
            AdContentView view = getView();
            if (view != null)
            {
                view.setVisibility(View.GONE);
            }
            notifyHidden();
        }
    };

    public MraidAdController(AdContentView view)
    {
        super(view);
    }

    /**
     * Loads the ad's markup and attaches the web view: sized to the ad for banners, filling the view
     * for interstitials. A web view that is already attached stays where it is.
     */
    @Override
    protected void bindView(@NonNull AdContentView contentView, @NonNull DisplayAdvertisement ad)
    {
        if (controller == null)
        {
            controller = new MraidController(contentView.getContext());
            controller.setListener(mraidListener);
        }

        controller.loadAd(ad);

        if (isInterstitial(ad))
        {
            controller.attachTo(contentView);
        }
        else
        {
            controller.attachWithAdSize(contentView, true);
        }
    }

    /**
     * Removes the web view from the content view and destroys the controller; the next bind creates
     * a new one.
     */
    @Override
    public void onStop()
    {
        if (controller != null)
        {
            ViewUtils.removeFromParent(controller.getWebView());
            controller.destroy();
            controller = null;
        }
        super.onStop();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible)
    {
        if (controller != null)
        {
            controller.setViewable(isVisible);
        }
    }

    private static boolean isInterstitial(DisplayAdvertisement ad)
    {
        return ad != null && "interstitial".equals(ad.getUnitType());
    }
}
