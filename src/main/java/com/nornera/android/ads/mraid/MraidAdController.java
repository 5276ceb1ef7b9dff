package com.nornera.android.ads.mraid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdPresenter;
import com.nornera.android.ads.core.ClickTarget;
import com.nornera.android.ads.exception.MraidException;
import com.nornera.android.ads.private_.ActionType;
import com.nornera.android.ads.private_.AdCloseableContainer;
import com.nornera.android.ads.private_.AdPosition;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.private_.CloseableAdFragment;
import com.nornera.android.ads.private_.CustomActionUrlBuilder;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.private_.MraidState;
import com.nornera.android.ads.private_.Orientation;
import com.nornera.android.ads.private_.OrientationProperties;
import com.nornera.android.ads.private_.PlacementType;
import com.nornera.android.ads.private_.ViewUtils;
import com.nornera.android.ads.views.CloseableLayout;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * Presents a DisplayAdvertisement with MRAID markup through one MraidController, whose web view is
 * attached to the AdContentView. The controller is created on the first bind and reused for later
 * ads until the presenter is stopped. The creative's commands are carried out here: open, play
 * video and calendar events go through the click path, expand and resize move the ad into a
 * CloseableLayout, close collapses or hides it.
 */
public class MraidAdController extends AdPresenter<DisplayAdvertisement>
{

    private MraidController controller;

    /**
     * Loads the page of a two-part expand (expand with a URL); null otherwise.
     */
    private MraidController expandedController;

    /**
     * The layout an expanded (full screen, in an AdActivity) or resized (inside the content view)
     * ad is shown in; null in the default state.
     */
    private CloseableLayout closeableLayout;

    /**
     * The activity that shows an expanded ad, once it has attached the layout.
     */
    private Activity expandedActivity;

    private MraidState state;

    private OrientationProperties orientationProperties = new OrientationProperties();

    /**
     * Turns the creative's MRAID commands into presenter events and container changes. A command
     * that cannot be carried out throws, and the creative receives it as an error event.
     */
    private final MraidController.Listener mraidListener = new MraidController.Listener()
    {
        @Override
        void onReady(final MraidController mraidController)
        {
            // The page of a two-part expand is ready in the expanded state; the ad itself was
            // already reported ready.
            if (mraidController == expandedController)
            {
                mraidController.setPlacementType(PlacementType.INLINE);
                mraidController.setState(MraidState.EXPANDED);
                mraidController.setViewable(true);
                mraidController.fireReadyEvent();
                return;
            }

            DisplayAdvertisement ad = getAd();
            AdContentView view = getView();
            mraidController.setPlacementType(isInterstitial(ad) ? PlacementType.INTERSTITIAL : PlacementType.INLINE);
            state = MraidState.DEFAULT;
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
        void onOpen(final String url) throws MraidException
        {
            open(url);
        }

        /**
         * Collapses an expanded or resized ad. Otherwise hides the view the same way its close
         * button does, then reports the ad hidden.
         */
        @Override
        void onClose()
        {
            if (closeableLayout != null)
            {
                collapse();
                return;
            }
            if (controller != null)
            {
                state = MraidState.HIDDEN;
                controller.setState(MraidState.HIDDEN);
            }
            AdContentView view = getView();
            if (view != null)
            {
                view.setVisibility(View.GONE);
            }
            notifyHidden();
        }

        @Override
        void onExpand(final String url, final boolean useCustomClose) throws MraidException
        {
            expand(url, useCustomClose);
        }

        @Override
        void onResize(int width, int height, int offsetX, int offsetY, @NonNull AdPosition adPosition,
                boolean allowOffscreen) throws MraidException
        {
            resize(width, height, offsetX, offsetY, adPosition);
        }

        /**
         * Hides the close button of an expanded ad while the creative draws its own.
         */
        @Override
        void onUseCustomClose(final boolean useCustomClose)
        {
            if (closeableLayout != null && state == MraidState.EXPANDED)
            {
                closeableLayout.setCloseEnabled(!useCustomClose);
            }
        }

        /**
         * Kept for the expanded ad's activity, and applied to it at once when the ad is expanded.
         */
        @Override
        void onOrientationChange(final OrientationProperties properties)
        {
            orientationProperties = properties;
            applyOrientation();
        }

        @Override
        void onPlayVideo(final String url) throws MraidException
        {
            openAction(ActionType.PLAY_VIDEO, Collections.<String, Object>singletonMap("url", url));
        }

        @Override
        void onCreateCalendarEvent(final Map<String, Object> eventParams) throws MraidException
        {
            openAction(ActionType.CREATE_CALENDAR_EVENT, eventParams);
        }
    };

    /**
     * Hands the expanded ad's activity over, and collapses the ad on back.
     */
    private final AdCloseableContainer.Callback containerCallback = new AdCloseableContainer.Callback()
    {
        @Override
        public void onStart()
        {
        }

        @Override
        public boolean onBackPressed()
        {
            collapse();
            return true;
        }

        @Override
        public void onActivityAttached(Activity activity)
        {
            expandedActivity = activity;
            applyOrientation();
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
     * Starts the click path for url, as a tap on the ad does.
     *
     * @throws MraidException when the click is not shown (the ad is not viewable yet, or nothing
     * can open the url)
     */
    private void open(String url) throws MraidException
    {
        if (!showAd(getAd(), ClickTarget.resolve(getAd(), url)))
        {
            throw new MraidException("The ad could not open " + url);
        }
    }

    /**
     * Opens a custom action (ubee:// url) with the command's parameters through the click path,
     * where ActionParser carries it out.
     */
    private void openAction(ActionType action, Map<String, Object> params) throws MraidException
    {
        try
        {
            open(CustomActionUrlBuilder.buildUrl(action, params));
        }
        catch (UnsupportedEncodingException | JSONException e)
        {
            throw new MraidException(e);
        }
    }

    /**
     * Shows the ad full screen in an AdActivity: its own page when url is null (one-part expand),
     * else the page at url in a second controller (two-part expand). The close button of the
     * layout collapses it; it is hidden when the creative draws its own close.
     */
    private void expand(@Nullable String url, boolean useCustomClose) throws MraidException
    {
        AdContentView view = getView();
        if (view == null || state == MraidState.EXPANDED || isInterstitial(getAd()))
        {
            throw new MraidException("The ad cannot expand in the state " + state);
        }

        ViewUtils.removeFromParent(closeableLayout);
        closeableLayout = newCloseableLayout(view.getContext());
        closeableLayout.setCloseEnabled(!useCustomClose);

        if (url == null)
        {
            controller.attachSafely(closeableLayout, false);
        }
        else
        {
            expandedController = new MraidController(view.getContext());
            expandedController.setListener(mraidListener);
            expandedController.attachTo(closeableLayout);
            expandedController.loadContent(url);
        }

        AdActivity.startActivity(view.getContext(),
                CloseableAdFragment.newLauncher(new AdCloseableContainer(closeableLayout, containerCallback)).createParams());
        state = MraidState.EXPANDED;
        controller.setState(MraidState.EXPANDED);
        notifyExpanded(closeableLayout);
    }

    /**
     * Resizes the ad inside the content view: its page moves into a layout of width x height dp,
     * offset from the view's top left corner, with a close button at closePosition that collapses
     * it.
     */
    private void resize(int width, int height, int offsetX, int offsetY, AdPosition closePosition)
            throws MraidException
    {
        AdContentView view = getView();
        if (view == null || state == MraidState.EXPANDED || isInterstitial(getAd()))
        {
            throw new MraidException("The ad cannot resize in the state " + state);
        }

        float density = AdsServices.getConnectivityChecker().getDensity();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (width * density),
                (int) (height * density), Gravity.TOP | Gravity.LEFT);
        layoutParams.leftMargin = (int) (offsetX * density);
        layoutParams.topMargin = (int) (offsetY * density);

        if (closeableLayout == null)
        {
            closeableLayout = newCloseableLayout(view.getContext());
            closeableLayout.setCloseEnabled(true);
            controller.attachSafely(closeableLayout, false);
            view.addView(closeableLayout, layoutParams);
        }
        else
        {
            closeableLayout.setLayoutParams(layoutParams);
        }
        closeableLayout.setCloseButtonGravity(closePosition.getGravity());

        state = MraidState.RESIZED;
        controller.setState(MraidState.RESIZED);
        notifyResized(view);
    }

    /**
     * Puts an expanded or resized ad back in the content view at its own size, closes the expanded
     * ad's activity and reports the ad back in the default state.
     */
    private void collapse()
    {
        dropExpansion();

        AdContentView view = getView();
        if (controller != null && view != null)
        {
            controller.attachSafely(view, true);
        }
        state = MraidState.DEFAULT;
        if (controller != null)
        {
            controller.setState(MraidState.DEFAULT);
        }
        notifyHidden();
    }

    /**
     * Removes the expanded or resized layout, destroys the page of a two-part expand and closes the
     * expanded ad's activity.
     */
    private void dropExpansion()
    {
        ViewUtils.removeFromParent(closeableLayout);
        closeableLayout = null;
        if (expandedController != null)
        {
            expandedController.destroy();
            expandedController = null;
        }
        if (expandedActivity != null)
        {
            expandedActivity.finish();
            expandedActivity = null;
        }
    }

    private CloseableLayout newCloseableLayout(Context context)
    {
        return new CloseableLayout(context)
        {
            @Override
            protected void onClose()
            {
                collapse();
            }
        };
    }

    /**
     * Locks the expanded ad's activity to the forced orientation, or to the current one when
     * orientation changes are not allowed.
     */
    private void applyOrientation()
    {
        if (expandedActivity == null)
        {
            return;
        }
        if (orientationProperties.forceOrientation == Orientation.PORTRAIT)
        {
            expandedActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if (orientationProperties.forceOrientation == Orientation.LANDSCAPE)
        {
            expandedActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            expandedActivity.setRequestedOrientation(orientationProperties.allowOrientationChange ?
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /**
     * Removes the web view from the content view and destroys the controller; the next bind creates
     * a new one. An expanded ad's activity is closed.
     */
    @Override
    public void onStop()
    {
        dropExpansion();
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
