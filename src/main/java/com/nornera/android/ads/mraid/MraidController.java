package com.nornera.android.ads.mraid;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdWebViewListener;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.AdRequestClient;
import com.nornera.android.ads.exception.MraidException;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.DisplayAdvertisement;
import com.nornera.android.ads.private_.AdPosition;
import com.nornera.android.ads.private_.MraidCommand;
import com.nornera.android.ads.private_.OrientationProperties;
import com.nornera.android.ads.private_.AdLayout;
import com.nornera.android.ads.private_.MraidState;
import com.nornera.android.ads.private_.MraidFeature;
import com.nornera.android.ads.private_.PlacementType;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.private_.ViewUtils;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.Dimensions;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.ConnectivityChecker;
import com.nornera.android.core.util.ValueParser;
import com.nornera.android.core.util.TypeConverter;
import com.nornera.android.core.util.UrlUtils;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Map;

/**
 * This class provides a terminal that controls the behavior of one MraidWebView. It provides an abstraction for
 * all of the MRAID commands it can receive from the creative, allowing communication with the SDK. A Listener can be
 * set on this class for receiving callbacks from the MRAID when commands are handled.
 */
public class MraidController
{

    /**
     * Used to connect to this terminal from another class, so that it can be informed when certain MRAID actions occur,
     * such as Mraid.open().
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE) public static abstract class Listener
    {

        void onReady(final MraidController mraidController)
        {
        }

        void onError(final MraidController mraidController, final AdError error)
        {
        }

        void onResize(int width, int height, int offsetX, int offsetY, @NonNull AdPosition adPosition, boolean allowOffscreen)
                throws MraidException
        {
        }

        void onExpand(final String url, final boolean useCustomClose) throws MraidException
        {
        }

        void onClose()
        {
        }

        void onUseCustomClose(final boolean useCustomClose)
        {
        }

        void onOrientationChange(final OrientationProperties orientationProperties) throws MraidException
        {
        }

        void onOpen(final String url) throws MraidException
        {
        }

        void onPlayVideo(final String url) throws MraidException
        {
        }

        void onStorePicture(final String url) throws MraidException
        {
        }

        void onCreateCalendarEvent(final Map<String, Object> eventParams) throws MraidException
        {
        }
    }

    private static final String TAG = LogTags.forClass(MraidController.class);

    @VisibleForTesting protected MraidWebView webView;
    @Nullable
    @VisibleForTesting protected Listener listener;
    @VisibleForTesting protected String currentUrl;
    private ConnectivityChecker displayScaler;
    private AdRequestClient contentLoader;

    @UiThread public MraidController(@NonNull final Context context)
    {
        // A MutableContextWrapper allows the web view's base context to be swapped later, for
        // example when the view is moved into another Activity.
        this.webView = new MraidWebView(new MutableContextWrapper(context));
        webView.setAdWebViewClient(new MraidWebViewClient(this));
        displayScaler = AdsServices.getConnectivityChecker();
        contentLoader = AdsServices.getAdRequestClient();
    }

    public void setListener(@Nullable final Listener listener)
    {
        this.listener = listener;
    }

    @UiThread public boolean loadAd(DisplayAdvertisement ad)
    {
        final boolean loaded = this.webView != null && ad != null && this.webView
                .loadAd(ad, ad.getMarkup());
        if (loaded)
        {
            // A new ad clears the cached view state so the next updateViewState sends every value
            // again.
            this.lastViewState = null;
        }
        return loaded;
    }

    public boolean loadContent(final String contentUrl)
    {
        if (this.webView == null)
        {
            return false;
        }

        // The download finishes on another thread. Both outcomes are posted to the UI thread,
        // because the web view and the listener must be touched there. A true result only means
        // the request was started.
        contentLoader.downloadString(contentUrl, new ResponseCallback<String>()
        {
            @Override public void onSuccess(final String text)
            {
                TaskManager.create()
                        .runOn(ThreadPools.mainQueue())
                        .withAction(new TaskAction()
                        {
                            public void run()
                            {
                                // destroy() may have run while the download was under way.
                                if (webView != null)
                                {
                                    webView.loadHtmlContent(text);
                                }
                            }
                        })
                        .withModule(AdsModules.adsModule)
                        .execute();
            }

            @Override public void onError(final ApiError error)
            {
                TaskManager.create()
                        .runOn(ThreadPools.mainQueue())
                        .withAction(new TaskAction()
                        {
                            public void run()
                            {
                                // A failure is logged and reported only when a listener is set;
                                // otherwise it is dropped.
                                if (listener != null)
                                {
                                    AdError.logError(error);
                                    listener.onError(MraidController.this, AdError.fromThrowable(error));
                                }
                            }
                        })
                        .withModule(AdsModules.adsModule)
                        .execute();
            }
        });

        return true;
    }

    protected void notifyReady()
    {
        if (this.listener != null)
        {
            this.listener.onReady(this);
        }
    }

    protected void notifyError(AdError error)
    {
        if (this.listener != null)
        {
            this.listener.onError(this, error);
        }
    }

    /**
     * When a URL event occurs on the creative, it comes here to be interpreted. URLs with the mraid scheme, like
     * "mraid://close", are executed as MRAID commands; any other URL is passed to the listener to be opened.
     *
     * @param url the URL requested by the creative
     * @param userClick whether the request came from a user click
     */
    protected void handleUrl(final String url, boolean userClick)
    {
        // Declared outside the try so the catch can tell whether the URL got as far as a parsed
        // command. Only then is an error event sent back to the creative; a malformed URI or a
        // failing onOpen is swallowed silently.
        MraidCommand command = null;

        try
        {
            final URI uri = new URI(url);
            if (isMraidUri(uri))
            {
                // Recorded before the command runs, so getUrl() returns the latest mraid URL even
                // when that command later throws.
                this.currentUrl = url;
                command = commandFromUri(uri);
                executeCommand(command, UrlUtils.getQueryParameters(uri), userClick);
                // The web view is refreshed after every mraid command, whether it succeeded or
                // failed, so that the page picks up bridge calls made while the command ran.
                refreshWebView();
            }
            else if (listener != null)
            {
                listener.onOpen(url);
            }
        }
        catch (final Exception e)
        {
            if (command != null)
            {
                fireErrorEvent(command, e.getMessage());
                refreshWebView();
            }
        }
    }

    public MraidWebView getWebView()
    {
        return this.webView;
    }

    @UiThread public boolean attachTo(@Nullable final ViewGroup container)
    {
        return attachWithAdSize(container, false);
    }

    @UiThread public boolean attachWithAdSize(@Nullable ViewGroup container, boolean useAdSize)
    {
        // Dereferences webView without a null check, so calling this after destroy() throws
        // instead of returning false.
        final ViewGroup.LayoutParams layoutParams = useAdSize ?
                createLayoutParams(container, this.webView.getAd()) :
                createDefaultLayoutParams(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return addWebView(container, layoutParams);
    }

    @UiThread public boolean addWebView(@Nullable ViewGroup container, @Nullable ViewGroup.LayoutParams layoutParams)
    {
        // Refuses to add the view off the main thread or while it already has a parent. A false
        // result means nothing was changed.
        if (this.webView != null         &&
                container   != null         &&
                layoutParams != null        &&
                !isAttached() &&
                Validator.isMainThread())
        {
            this.webView.attachHiddenView(container);
            container.addView(this.webView, layoutParams);
            return true;
        }
        else
        {
            return false;
        }
    }

    @UiThread public boolean attachSafely(@Nullable final ViewGroup container, boolean useAdSize)
    {
        final ViewGroup.LayoutParams layoutParams = useAdSize ?
                createLayoutParams(container, this.webView.getAd()) :
                createDefaultLayoutParams(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return attachSafely(container, layoutParams);
    }

    @UiThread public boolean attachSafely(@Nullable ViewGroup container, @Nullable ViewGroup.LayoutParams layoutParams)
    {
        // Removes the web view from any current parent first, then adds it. The order matters,
        // because addWebView rejects a view that is already attached.
        return Validator.isMainThread() &&
                (ViewUtils.removeFromParent(this.webView) || !isAttached()) &&
                addWebView(container, layoutParams);
    }

    public boolean isAttached()
    {
        return this.webView != null && this.webView.getParent() != null;
    }

    private ViewGroup.LayoutParams createLayoutParams(@Nullable ViewGroup container, @Nullable Advertisement ad)
    {
        if (ad != null)
        {
            Dimensions adSize = ad.getAdSize();
            // Converts ad dp to pixels and truncates toward zero. For example, 320x50 at density
            // 1.5 gives 480x75.
            return createGravityLayoutParams(container, (int)(adSize.width * displayScaler.getDensity()),
                    (int)(adSize.height * displayScaler.getDensity()), Gravity.CENTER);
        }
        else
        {
            return createGravityLayoutParams(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }
    }

    private static ViewGroup.LayoutParams createDefaultLayoutParams(@Nullable ViewGroup container, int width, int height)
    {
        return createGravityLayoutParams(container, width, height, Gravity.NO_GRAVITY);
    }

    private static ViewGroup.LayoutParams createGravityLayoutParams(@Nullable ViewGroup container, int width, int height, int gravity)
    {
        ViewGroup.LayoutParams newLayoutParams;

        // Only FrameLayout accepts gravity in its constructor. For other containers the gravity
        // argument is dropped, so CENTER has no effect there.
        if (container instanceof FrameLayout)
        {
            newLayoutParams = new FrameLayout.LayoutParams(width, height, gravity);
        }
        else if (container instanceof  LinearLayout)
        {
            newLayoutParams = new LinearLayout.LayoutParams(width, height);
        }
        else if (container instanceof RelativeLayout)
        {
            newLayoutParams = new RelativeLayout.LayoutParams(width, height);
        }
        else
        {
            newLayoutParams = new ViewGroup.LayoutParams(width, height);
        }
        return newLayoutParams;
    }

    public void onResume()
    {
        if (webView != null)
        {
            webView.onResume();
        }
    }

    public void onPause()
    {
        if (webView != null)
        {
            webView.onPause();
        }
    }

    /**
     * To be called when your app no longer needs the WebView controlled by this abstraction. It destroys the WebView
     * and releases the reference to it, as well as the last known view state.
     */
    public void destroy()
    {
        // Cleared as well, so a later updateViewState (which is a no-op while webView is null)
        // would not compare against a destroyed ad's state.
        this.lastViewState = null;
        if (this.webView != null)
        {
            this.webView.destroy();
            this.webView = null;
        }
    }

    /**
     * Sets the placement type for the ad
     *
     * @param placementType the placement type of this advertisement
     */
    public void setPlacementType(PlacementType placementType)
    {
        callBridge("setPlacementType", placementType);
    }

    /**
     * Sets the MRAID state as described in the enumeration
     *
     * @param state current state of the MRAID web page
     */
    public void setState(MraidState state)
    {
        callBridge("setState", state);
    }

    public void setSupportedFeatures(Map<MraidFeature, Boolean> supportedFeatures)
    {
        // The order of the arguments must match the parameter order of the JS setSupportsAll. A
        // feature missing from the map is sent as null.
        callBridge("setSupportsAll",
                supportedFeatures.get(MraidFeature.SMS),
                supportedFeatures.get(MraidFeature.TEL),
                supportedFeatures.get(MraidFeature.CALENDAR),
                supportedFeatures.get(MraidFeature.STORE_PICTURE),
                supportedFeatures.get(MraidFeature.INLINE_VIDEO));
    }

    public void setViewable(boolean viewable)
    {
        callBridge("setViewable", viewable);
    }

    private AdLayout lastViewState;

    /**
     * Updates the view state, notifying the creative only of the sizes and positions that changed since the last
     * update.
     *
     * @param newViewState with the new position of the creative.
     */
    public void updateViewState(@NonNull AdLayout newViewState)
    {
        // Each property is sent only on first use (lastViewState null) or when it differs from the
        // previous state, so repeated layout passes don't flood the bridge. Note that the bridge
        // names are fed from different getters: setMaxSize from getAdjustedScreenRect,
        // setDefaultPosition from getAdjustedMaxRect, and so on.
        if (lastViewState == null || !lastViewState.getAdjustedScreenSize()
                .equals(newViewState.getAdjustedScreenSize()))
        {
            callBridge("setScreenSize", sizeToArray(newViewState.getAdjustedScreenSize()));
        }

        if (lastViewState == null || !lastViewState.getAdjustedScreenRect()
                .equals(newViewState.getAdjustedScreenRect()))
        {
            callBridge("setMaxSize", sizeToArray(Dimensions.fromRect(newViewState.getAdjustedScreenRect())));
        }

        if (lastViewState == null || !lastViewState.getAdjustedMaxRect().equals(newViewState.getAdjustedMaxRect()))
        {
            callBridge("setDefaultPosition", rectToArray(newViewState.getAdjustedMaxRect()));
        }

        if (lastViewState == null || !lastViewState.getAdjustedDefaultRect()
                .equals(newViewState.getAdjustedDefaultRect()))
        {
            // A change in the adjusted default rect sends both the new position and a size-change
            // event. For example, moving from 320x50 to 320x250 sends
            // notifySizeChangeEvent(320,250).
            callBridge("setCurrentPosition", rectToArray(newViewState.getAdjustedDefaultRect()));
            callBridge("notifySizeChangeEvent",
                    sizeToArray(Dimensions.fromRect(newViewState.getAdjustedDefaultRect())));
        }

        if (!newViewState.equals(lastViewState))
        {
            // Stores a copy, not the caller's object, so later changes the caller makes to
            // newViewState cannot quietly match the next comparison.
            lastViewState = newViewState.copy();
        }
    }


    /**
     * Notifies the creative that the ad is ready to be interacted with.
     */
    public void fireReadyEvent()
    {
        callBridge("fireReadyEvent");
    }

    /**
     * Notifies the Javascript that a particular command failed.
     *
     * @param mraidCommand the command that failed
     * @param errorString the error message
     */
    public void fireErrorEvent(@NonNull final MraidCommand mraidCommand, @NonNull final String errorString)
    {
        callBridge("fireErrorEvent", errorString, mraidCommand);
    }

    public String getUrl()
    {
        return currentUrl;
    }

    @VisibleForTesting protected void refreshWebView()
    {
        if (this.webView != null)
        {
            this.webView.notifyNativeCallComplete();
        }
    }

    private boolean callBridge(String func, Object ... params)
    {
        if (webView == null)
            return false;

        // Builds a statement such as window.mraidbridge.setViewable(true); and passes it to
        // evaluateScript. Returns false without doing anything once the web view has been
        // destroyed.
        final String script = String.format("%s.%s(%s);", "window.mraidbridge", func,
                joinArguments(params));
        webView.evaluateScript(script);
        return true;
    }

    /**
     * Executes the command by calling the matching Listener method.
     *
     * @param mraidCommand  the command to be executed
     * @param argMap a bundle that contains the parameters of the mraidCommand
     * @param userInteraction whether the command was triggered by a user click
     */
    @VisibleForTesting protected void executeCommand(final MraidCommand mraidCommand, @NonNull final Map<String, Object> argMap,
            boolean userInteraction) throws MraidException
    {
        // Every mraid command needs a listener. Without one the command fails and the creative
        // receives an error event.
        if (this.listener == null)
        {
            throw new MraidException("There is no listener to attend the MRAID command.");
        }

        // Only a command whose requiresUserClick() is true is gated here: it throws unless it came
        // from a user click. The exception reaches handleUrl, which reports it to the creative
        // through fireErrorEvent.
        if (mraidCommand.requiresUserClick() && !userInteraction)
        {
            throw new MraidException("Cannot execute this command (" + mraidCommand + ") unless the user clicks");
        }

        switch (mraidCommand)
        {
            case CLOSE:
                this.listener.onClose();
                break;
            case RESIZE:
                AdPosition closePosition = AdPosition
                        .fromStringOrDefault(TypeConverter.toStringValue(argMap.get("customClosePosition")), AdPosition.TOP_RIGHT);
                boolean allowOffscreen = ValueParser.parseBoolean(argMap.get("allowOffscreen"), true);
                Integer width = ValueParser.parseInteger(argMap.get("width"));
                Integer height = ValueParser.parseInteger(argMap.get("height"));
                Integer offsetX = ValueParser.parseInteger(argMap.get("offsetX"));
                Integer offsetY = ValueParser.parseInteger(argMap.get("offsetY"));

                // All four numbers are required; a resize with any of them missing or unparseable
                // is rejected before the listener is called.
                if (width == null || height == null || offsetX == null || offsetY == null)
                {
                    throw new MraidException("Missing required parameters for (" + mraidCommand + ")");
                }

                this.listener.onResize(width, height, offsetX, offsetY, closePosition, allowOffscreen);

                break;
            case EXPAND:
                final String expandUrl = TypeConverter.toStringValue(argMap.get("url"));
                // When shouldUseCustomClose is absent, the default close button is used.
                boolean useCustomClose = ValueParser.parseBoolean(argMap.get("shouldUseCustomClose"), false);
                this.listener.onExpand(expandUrl, useCustomClose);
                break;
            case USE_CUSTOM_CLOSE:
                boolean shouldUseCustomClose = ValueParser.parseBoolean(argMap.get("shouldUseCustomClose"), false);
                this.listener.onUseCustomClose(shouldUseCustomClose);
                break;
            case OPEN:
                final String openUrl = TypeConverter.toStringValue(argMap.get("url"));
                this.listener.onOpen(openUrl);
                break;
            case SET_ORIENTATION_PROPERTIES:
                final OrientationProperties orientationProperties = OrientationProperties.fromMap(argMap);
                this.listener.onOrientationChange(orientationProperties);
                break;
            case PLAY_VIDEO:
                final String playVideoUrl = TypeConverter.toStringValue(argMap.get("uri"));
                this.listener.onPlayVideo(playVideoUrl);
                break;
            case STORE_PICTURE:
                final String storePictureUrl = TypeConverter.toStringValue(argMap.get("uri"));
                this.listener.onStorePicture(storePictureUrl);
                break;
            case CREATE_CALENDAR_EVENT:
                this.listener.onCreateCalendarEvent(argMap);
                break;
            // Unrecognised command names map to UNSPECIFIED and are reported back to the creative
            // as an error.
            case UNSPECIFIED:
                throw new MraidException("Unspecified MRAID Javascript command");

        }
    }

    @NonNull
    private static String joinArguments(@Nullable final Object ... params)
    {
        if (params == null)
        {
            return "";
        }

        final StringBuilder bobTheBuilder = new StringBuilder();
        for (int i = 0; i < params.length; i += 1)
        {
            bobTheBuilder.append(toJsLiteral(params[i]));
            // A comma is placed only between arguments, never at the end. An empty params array
            // gives "", so the call is emitted as func().
            if (i + 1 < params.length)
            {
                bobTheBuilder.append(',');
            }
        }
        return bobTheBuilder.toString();
    }

    @Nullable
    private static String toJsLiteral(@Nullable final Object value)
    {
        if (value == null)
        {
            // A null argument becomes the text "null" when it is appended in joinArguments. For
            // example, a missing entry in setSupportsAll shows up as the JS value null.
            return null;
        }
        else
        {
            // Numbers and booleans are written bare; anything else, including enums such as
            // MraidState, is written as a quoted string.
            if (isPlainValue(value))
            {
                return value.toString();
            }
            else
            {
                // Escapes backslashes and quotes so the value cannot break out of the Javascript string literal
                return "'" + value.toString().replace("\\", "\\\\").replace("'", "\\'") + "'";
            }
        }

    }
    private static boolean isPlainValue(@NonNull final Object value){
        final Class valueClass = value.getClass();
        // getClass() never returns a primitive class for an object, so that check never matches.
        // Short, Byte and Character fall through and get quoted.
        return  (valueClass.isPrimitive() || valueClass == Long.class || valueClass == Double.class ||
                valueClass == Float.class || valueClass == Integer.class || valueClass == Boolean.class );
    }

    @NonNull
    private static Object[] rectToArray(Rect rect)
    {
        return new Integer[]
                {
                        rect.left, rect.top, rect.width(), rect.height()
                };
    }

    @NonNull
    private static Object[] sizeToArray(Dimensions size)
    {
        // Truncates fractional sizes toward zero. For example, 320.7 becomes 320.
        return new Integer[]
                {
                        (int) size.width, (int) size.height
                };
    }

    /**
     *
     * @param uri the URI with mraid format (mraid://command?param1=value1&... )
     * @return the MraidCommand type associated with the command
     */
    @NonNull
    private static MraidCommand commandFromUri(final URI uri)
    {
        return MraidCommand.fromString(uri.getHost());
    }

    /**
     * Checks the scheme of the URI for the MRAID Scheme (mraid).
     * @param uri the URI that need to be verified.
     * @return true if the scheme of the URI matches the MRAID scheme, false otherwise.
     */
    private static boolean isMraidUri(final URI uri)
    {
        return "mraid".equals(uri.getScheme());
    }

    /**
     * The client for the WebView to communicate back to this controller. It forwards page loads, URL commands and
     * errors to the controller, which it holds only weakly.
     */
    static class MraidWebViewClient extends AdWebViewListener
    {
        /**
         * Held weakly because the controller owns the web view that owns this client; a strong
         * reference would keep the controller alive through its own web view.
         */
        private WeakReference<MraidController> ownerRef;

        protected MraidWebViewClient(MraidController owner)
        {
            this.ownerRef = new WeakReference<MraidController>(owner);
        }

        @Override
        public void onPageLoaded(@NonNull AdWebView adWebView)
        {
            MraidController controller = ownerRef.get();
            if (controller != null)
            {
                controller.notifyReady();
            }
        }

        /**
         * Passes the URL to the controller to be handled.
         */
        @Override
        public boolean shouldOverrideUrl(@NonNull AdWebView adWebView, String url, boolean clicked)
        {
            MraidController controller = ownerRef.get();
            if (controller != null)
            {
                controller.handleUrl(url, clicked);
            }
            // Always returns true, so the web view never navigates on its own. Every URL goes
            // through handleUrl, even after the controller has been collected.
            return true;
        }

        @Override
        public void onError(@NonNull AdWebView adWebView, @NonNull AdError error, String url, String description)
        {
            MraidController controller = ownerRef.get();
            if (controller != null)
            {
                controller.notifyError(error);
            }
        }
    }
}
