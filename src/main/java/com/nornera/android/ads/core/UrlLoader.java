/*
 * Sends the ads SDK's network traffic. Each public method wraps its work in an anonymous Request
 * whose createRequest builds the HttpRequest only when the dispatcher runs it, sets the shared
 * executor, and returns the dispatcher's result as a RequestHandle. Every request reports its
 * RequestOverview through postOverview, which hands it to the event tracker on a background queue.
 * Ad, event and plain URL requests also pass through applyStorage so an enabled RequestStore can
 * record them. Text and image loads read through disk caches made in the constructor, plus an
 * external shared cache created lazily when settings allow. Text requests for the same URL are
 * coalesced: pendingRequests and lock let later callers join the in-flight handle, and
 * PendingNotifier fans the result out and clears the entry.
 */
package com.nornera.android.ads.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.VisibleForTesting;
import android.widget.ImageView;

import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdErrorHandler;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.AdsEndpoints;
import com.nornera.android.common.private_.ErrorNotifier;
import com.nornera.android.common.private_.EventTracker;
import com.nornera.android.common.private_.ProfileManager;
import com.nornera.android.common.private_.RequestOverviewEvent;
import com.nornera.android.common.private_.SdkSettings;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.AccessToken;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.CachePolicy;
import com.nornera.android.core.private_.DiskCache;
import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.ErrorHandlerRegistry;
import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.private_.JsonPostRequest;
import com.nornera.android.core.private_.JsonRequest;
import com.nornera.android.core.private_.NetworkUnavailableException;
import com.nornera.android.core.private_.NetworkUtils;
import com.nornera.android.core.private_.Request;
import com.nornera.android.core.private_.RequestDispatcher;
import com.nornera.android.core.private_.RequestExecutor;
import com.nornera.android.core.private_.RequestHandle;
import com.nornera.android.core.private_.RequestHeaders;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.private_.RequestStore;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.private_.TokenRequest;
import com.nornera.android.core.util.BitmapUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.ValueHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class UrlLoader implements AdRequestClient
{

    //============================================================
    // CONSTANTS
    //============================================================

    private static final String TAG = LogTags.forClass(AdRequestClient.class);

    /**
     * Lower bound for loadImage timeouts: only a timeout strictly above 1000 ms is applied,
     * otherwise the image request goes through executeNow.
     */
    private static final long MIN_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(1);

    //============================================================
    // ATTRIBUTES
    //============================================================

    private final ErrorHandler errorHandler;

    /**
     * Optional; applyStorage skips it when null or disabled.
     */
    private final RequestStore requestStore;

    /**
     * Supplies the profile data that fetchAd serializes into the ad request body through
     * AdRequestParams.toJson.
     */
    private final ProfileManager infoProvider;

    /**
     * Backs loadImage and downloadString, capped at 10 MB; public only so tests can reach it.
     */
    @VisibleForTesting
    public DiskCache generalCache;
    /**
     * Text cache used by fetchCachedString whenever sharedCache is null; 10 MB, version 1.
     */
    @VisibleForTesting
    public DiskCache fileCache;
    /**
     * Created lazily by initSharedCache; it stays null until the setting is on and its directory
     * exists, so readers must fall back to fileCache.
     */
    private DiskCache sharedCache;

    /**
     * Passed to most Request instances; it starts with the advertisement handler added in the
     * constructor.
     */
    private final ErrorHandlerRegistry errorHandlers;
    /**
     * Shared by every request this class builds, set with setExecutor before each dispatch.
     */
    private final RequestExecutor executor;

    private EventTracker eventBus;

    /**
     * At most one in-flight text request per URL: an entry lives from the first requestText call
     * until PendingNotifier delivers, and later callers for that URL join it.
     */
    private ConcurrentHashMap<String, RequestHandle> pendingRequests;
    /**
     * Guards the check-then-put in fetchCachedString together with PendingNotifier's delivery and
     * removal, so a callback is either added before its entry is drained or finds no entry and
     * starts a new request.
     */
    private final Object lock;

    /**
     * Read by fetchCachedString to decide whether to create the shared cache.
     */
    private SdkSettings settings;

    //============================================================
    // CONSTRUCTORS
    //============================================================

    @VisibleForTesting
    UrlLoader(Builder builder)
    {
        // Set first because every later createRequest reads the context from AppContext.get()
        // rather than from a field.
        AppContext.set(builder.context);

        this.requestStore = builder.store;


        this.executor = builder.executor;
        this.eventBus = builder.eventBus;
        this.infoProvider = builder.provider;
        this.settings = builder.settings;

        this.generalCache = new DiskCache(builder.context, "general");
        this.generalCache.setMaxSize(10 * 1024 * 1024); // 10 mb

        this.fileCache = new DiskCache(builder.context, "file", 2592000000L);
        this.fileCache.setMaxSize(10 * 1024 * 1024); // 10 mb
        this.fileCache.setVersion(1);

        this.pendingRequests = new ConcurrentHashMap<>();
        this.lock = new Object();
        this.errorHandlers = new ErrorHandlerRegistry();
        // The registry goes to the Request constructors; the AdErrorHandler below is a separate
        // object handed to requestStore.store.
        this.errorHandlers.addHandler(AdvertisementException.ERROR_HANDLER);
        this.errorHandler = new AdErrorHandler(builder.errorNotifier, AdsModules.adsModule, TAG);
    }

    //============================================================
    // IMPLEMENTATION
    //============================================================

    @Override
    public RequestHandle fetchAd(final AdRequestParams requestParams, ResponseCallback<JSONObject> callback)
    {
        // Registration check, JSON serialization and parameter choice all happen inside
        // createRequest, so they run when the dispatcher builds the request, and anything they
        // throw leaves createRequest to the dispatcher.
        JsonRequest fetchRequest =
                new JsonRequest(errorHandlers)
                {
                    @Override
                    public HttpRequest createRequest() throws Throwable
                    {
                        // Runs before the body is built, so if this check throws, no request is
                        // built.
                        AdValidator.checkRegistered(AppContext.get());

                        JSONObject input = requestParams.toJson(AppContext.get(),
                                                                infoProvider);

                        JsonPostRequest request =
                                new JsonPostRequest(AppContext.get(),
                                                 AdsEndpoints.getAdForUrl());
                        request.setJsonBody(input);

                        // An ad unit id takes precedence; only without one is the app uid from
                        // CoreProvider sent, so exactly one of ad_unit_id and app_uid is added.
                        if (requestParams.getAdUnitId() != null)
                        {
                            request.addParameter("ad_unit_id",
                                      requestParams.getAdUnitId());
                        }
                        else
                        {
                            request.addParameter("app_uid",
                                      CoreProvider.getInstance(AppContext.get()).getUid());
                        }

                        // Called last, so the store sees the request with its body and parameters
                        // already set.
                        applyStorage(request);
                        return request;
                    }

                    @Override
                    public void onRequestOverview(RequestOverview overview)
                    {
                        postOverview(overview);
                    }
                };
        fetchRequest.setExecutor(executor);
        // fetchAd is the only method here that passes a TimeUnit; the others pass a bare timeout
        // or none.
        return RequestHandle.of(RequestDispatcher.execute(fetchRequest,
                callback,
                requestParams.getTimeout(),
                requestParams.getTimeUnit()));
    }

    @Override
    public RequestHandle postEvent(final String url,
            final long duration,
            ResponseCallback<Void> callback)
    {
        // The url is checked only when the request is built, duration is sent as the string
        // parameter duration, and parse discards the body.
        Request<Void> eventRequest = new Request<Void>(errorHandlers)
        {
            @Override
            public HttpRequest createRequest()
            {

                Validator.notNull(url,
                                  "Missing back to application url");
                HttpRequest request = new HttpRequest(AppContext.get(),
                                                            url);
                request.setHeaders(RequestHeaders.defaults());
                request.addParameter("duration",
                          String.valueOf(duration));
                applyStorage(request);
                return request;
            }

            @Override
            public Void parse(byte[] content)
            {
                // The response body is ignored; only success or failure reaches the callback.
                return null;
            }

            @Override
            public void onRequestOverview(RequestOverview overview)
            {
                postOverview(overview);
            }
        };
        eventRequest.setExecutor(executor);
        return RequestHandle.of(RequestDispatcher.execute(eventRequest, callback));
    }


    @Override
    public RequestHandle requestText(String url, ResponseCallback<String> callback, long timeout)
    {
        // The URL doubles as the cache key, so the cache entry and the pending-request entry use
        // the same string.
        return fetchCachedString(url, url, callback, timeout);
    }

    /**
     * Shared cache creation is retried on every call while sharedCache is null and the setting is
     * on, so a failed mkdirs gets another try next time.
     */
    private RequestHandle fetchCachedString(final String url, final String key, ResponseCallback<String> callback, long timeout)
    {
        if (sharedCache == null && settings.isSharedCacheEnabled())
        {
            initSharedCache();
        }

        Request<String> stringRequest =
                new Request<String>()
                {
                    @Override
                    public HttpRequest createRequest()
                    {
                        HttpRequest request =
                                new HttpRequest(AppContext.get(), url);
                        request.setHeaders(RequestHeaders.defaults());
                        // Chosen when the request is built, not when it is queued: the shared
                        // cache if it exists by then, else fileCache.
                        DiskCache cache = (sharedCache == null ? fileCache : sharedCache);
                        request.setCachePolicy(new CachePolicy(key, CachePolicy.StorageStrategy.CACHE_FIRST, cache));
                        request.setPersistent(true);
                        return request;
                    }

                    @Override
                    public String parse(byte[] content) throws Throwable
                    {
                        // Bytes are always decoded as UTF-8, whatever charset the server declares.
                        return new String(content, "UTF-8");
                    }

                    @Override
                    public void onRequestOverview(RequestOverview overview)
                    {
                        postOverview(overview);
                    }
                };
        stringRequest.setExecutor(executor);

        // Register for pending request and add the callback to an notification queue
        synchronized (lock)
        {
            // Only the first caller for a URL dispatches; its handle is stored with a
            // PendingNotifier keyed by url, even when the cache key differs. Example: two calls
            // for URL A before it completes, where the first puts the handle and adds callback1,
            // and the second finds the entry and adds callback2, so one request serves both.
            if (!pendingRequests.containsKey(url))
            {
                pendingRequests.put(url,
                        RequestHandle.of(RequestDispatcher.execute(stringRequest,
                        new PendingNotifier(url),
                        timeout)));
            }

            // Under the lock, which PendingNotifier holds while it delivers, so a request that
            // finishes at once still finds its entry and this callback.
            pendingRequests.get(url).addCallback(callback);

            // Every caller for the same URL gets the same handle.
            return pendingRequests.get(url);
        }
    }

    @Override
    public RequestHandle sendRequest(final String url,
            ResponseCallback<Void> callback)
    {
        // No headers are set here and the response body is dropped; only success or error reaches
        // the callback.
        Request<Void> request = new Request<Void>(errorHandlers)
        {
            @Override
            public HttpRequest createRequest()
            {
                Validator.notNull(url,
                                  "Register url");
                HttpRequest request = new HttpRequest(AppContext.get(),
                                                            url);
                applyStorage(request);
                return request;
            }

            @Override
            public Void parse(byte[] content)
            {
                return null;
            }

            @Override
            public void onRequestOverview(RequestOverview overview)
            {
                postOverview(overview);
            }
        };
        request.setExecutor(executor);
        return RequestHandle.of(RequestDispatcher.execute(request, callback));
    }

    @Override
    public List<RequestHandle> sendRequests(final Collection<String> urls,
            final ResponseCallback<Void> callback)
    {
        // Counts outstanding completions; the caller's callback fires once, on the completion that
        // brings this to zero.
        final AtomicInteger remaining = new AtomicInteger(urls.size());
        // Holds the most recent error; on the final completion a stored error turns the overall
        // result into an error.
        final ValueHolder lastError = new ValueHolder();

        List<RequestHandle> requests = new ArrayList<>();

        // When offline, nothing is sent: the error is delivered from a background task and an
        // empty list is returned, so callers get no handle per URL.
        if (!NetworkUtils.isConnected(AppContext.get()))
        {
            TaskManager.create().runOn(ThreadPools.backgroundQueue()).
                    withAction(new TaskAction()
                    {
                        @Override
                        public void run()
                        {
                            if (callback != null)
                            {
                                callback.onError(new NetworkUnavailableException());

                            }
                        }
                    }).execute();

            return new ArrayList<>();
        }

        // With an empty collection the counter starts at zero, no per-URL callback ever runs, and
        // the caller's callback is never called.
        for (final String url : urls)
        {
            Request<Void> urlRequest = new Request<Void>(errorHandlers)
            {
                @Override
                public HttpRequest createRequest()
                {
                    Validator.notNull(url,
                                      "Register url");
                    HttpRequest request = new HttpRequest(AppContext.get(),
                                                                url);
                    applyStorage(request);
                    return request;
                }

                @Override
                public Void parse(byte[] content)
                {
                    return null;
                }

                @Override
                public void onRequestOverview(RequestOverview overview)
                {
                    postOverview(overview);
                }
            };

            urlRequest.setExecutor(executor);
            requests.add(RequestHandle.of(RequestDispatcher.execute(urlRequest,
                    new ResponseCallback<Void>()
                    {
                        @Override
                        public void onSuccess(Void value)
                        {
                            if (callback != null)
                            {
                                // Example with three URLs completing success, error, success: the
                                // count goes 3 to 2, then 2 to 1 with the error stored, then 1 to
                                // 0, and the stored error is reported; if all succeed,
                                // onSuccess(null) fires once.
                                if (remaining.decrementAndGet() == 0)
                                {
                                    ApiError result = (ApiError) lastError.get();

                                    if (result == null)
                                    {
                                        callback.onSuccess(null);
                                    }
                                    else
                                    {
                                        callback.onError(result);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(ApiError error)
                        {
                            if (callback != null)
                            {
                                // Stored before the decrement so that a later successful final
                                // completion still reports this error.
                                lastError.set(error);

                                if (remaining.decrementAndGet() == 0)
                                {
                                    callback.onError(error);
                                }
                            }
                        }
                    })));
        }

        return requests;
    }

    @Override
    public RequestHandle loadBitmap(final String url,
            ResponseCallback<Bitmap> callback,
            Long timeout)
    {
        // Uses the URL as cache key with no token, view or size, so parse takes the decode path
        // with no view and zero sizes.
        return loadImage(url, callback, url, null, null, null, null, timeout);
    }

    @Override
    public RequestHandle loadImage(final String url,
            ResponseCallback<Bitmap> callback,
            final String key,
            final AccessToken token,
            final ImageView imageView,
            final Integer outWidth,
            final Integer outHeight,
            Long timeout)
    {
        Request<Bitmap> imageRequest = new Request<Bitmap>(errorHandlers)
        {
            @Override
            public HttpRequest createRequest()
                    throws Throwable
            {
                Validator.notNullNorEmpty(url,
                                          "url");
                // A token is validated only when given; the same token also drives
                // getTokenRequest.
                if (token != null)
                {
                    Validator.tokenAccess(token);
                }
                HttpRequest request =
                        new HttpRequest(AppContext.get(), url);
                request.setHeaders(RequestHeaders.defaults());
                // Images are cached in generalCache under the caller's key, which may differ from
                // the url.
                request.setCachePolicy(new CachePolicy(key,
                                          CachePolicy.StorageStrategy.CACHE_FIRST,
                                          generalCache));
                return request;
            }

            @TargetApi(12)
            @Override
            public Bitmap parse(byte[] content) throws Throwable
            {
                Bitmap bitmap = null;

                // A null body becomes an ApiError instead of reaching the decoder.
                if (content == null)
                {
                    throw new ApiError("Null response for image request at url " + url);
                }

                // Without a view the decoder gets zero sizes; with one it gets the caller's
                // outWidth and outHeight.
                if (imageView == null)
                {
                    bitmap = BitmapUtils.decode(content,
                            null, 0, 0);
                }
                else
                {
                    bitmap = BitmapUtils.decode(content,
                            imageView,
                            outWidth,
                            outHeight);
                }

                // A failed decode and an empty bitmap both count as errors; getByteCount needs API
                // 12, hence the TargetApi annotation.
                if (bitmap == null ||
                        bitmap.getByteCount() == 0)
                {
                    throw new ApiError("The bitmap could not be decoded for url " + url);
                }

                return bitmap;
            }

            @Override
            public TokenRequest<?> getTokenRequest()
            {
                // Only a supplied token yields a token request; null means none is needed.
                return (token != null ?
                        RequestDispatcher.createTokenRequest(AppContext.get(),
                                                 token) :
                        null);
            }

            @Override
            public void onRequestOverview(RequestOverview overview)
            {
                postOverview(overview);
            }

        };
        imageRequest.setExecutor(executor);

        // Example: a timeout of 5000 uses the timed execute, while 1000, 500 or null go through
        // executeNow with no timeout.
        if (timeout != null && timeout > MIN_TIMEOUT_MS)
        {
            return RequestHandle.of(RequestDispatcher.execute(imageRequest, callback, timeout.longValue()));
        }
        else
        {
            return RequestHandle.of(RequestDispatcher.executeNow(imageRequest, callback));
        }
    }

    @Override
    public RequestHandle downloadString(final String url, ResponseCallback<String> callback)
    {
        // Unlike requestText there is no coalescing: each call dispatches its own request, caches
        // by url in generalCache and uses context headers instead of the defaults.
        Request<String> request =
                new Request<String>(errorHandlers)
                {
                    @Override
                    public HttpRequest createRequest()
                    {
                        Validator.notNullNorEmpty(url, "url");
                        HttpRequest request =
                                new HttpRequest(AppContext.get(), url);
                        request.setHeaders(RequestHeaders.forContext(AppContext.get()));
                        request.setCachePolicy(new CachePolicy(url, CachePolicy.StorageStrategy.CACHE_FIRST, generalCache));
                        return request;
                    }

                    @Override
                    public String parse(byte[] content) throws Throwable
                    {
                        return new String(content, "UTF-8");
                    }

                    @Override
                    public void onRequestOverview(RequestOverview overview)
                    {
                        postOverview(overview);
                    }
                };

        request.setExecutor(executor);
        return RequestHandle.of(RequestDispatcher.execute(request, callback));
    }

    //============================================================
    // UTILITY
    //============================================================

    private void postOverview(final RequestOverview overview)
    {
        // Tracking runs as its own background task, so the request's overview callback does not
        // wait on the event tracker.
        TaskManager.create()
                .runOn(ThreadPools.backgroundQueue())
                .withAction(new TaskAction()
                {
                    @Override
                    public void run()
                    {
                        eventBus.track(new RequestOverviewEvent(overview));
                    }
                })
                .execute();
    }

    private void applyStorage(HttpRequest request)
    {
        // A null or disabled store means nothing is recorded; otherwise the AdErrorHandler built
        // in the constructor goes along with the request.
        if (requestStore != null &&
                requestStore.isEnabled())
        {
            requestStore.store(request,
                    errorHandler);
        }
    }

    private void initSharedCache()
    {
        File sharedDir = new File(AppContext.get().getExternalFilesDir(null), "NorneRa");

        if (!sharedDir.exists())
        {
            // If the directory cannot be made, sharedCache stays null, requests use fileCache, and
            // the next fetchCachedString call tries again.
            if (!sharedDir.mkdirs())
            {
                return;
            }
        }

        // 100 MB, ten times the other caches, with the same 2592000000L argument that fileCache
        // gets.
        sharedCache = new DiskCache(sharedDir, "shared_cache", 2592000000L);
        sharedCache.setMaxSize(100 * 1024 * 1024); // 100 mb
        sharedCache.setVersion(1);
    }

    //============================================================
    // ASSISTANT CLASSES AND INTERFACES
    //============================================================

    public static class Builder
    {
        /**
         * Required: the constructor passes it to AppContext.set and to both DiskCache
         * constructors.
         */
        private Context context;
        /**
         * May stay null; applyStorage then skips storage.
         */
        private RequestStore store;
        private ErrorNotifier errorNotifier;
        private ProfileManager provider;
        private RequestExecutor executor;
        private EventTracker eventBus;
        /**
         * Must be set before requestText is used, since fetchCachedString reads it directly.
         */
        private SdkSettings settings;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setStore(RequestStore store)
        {
            this.store = store;
            return this;
        }

        public Builder setErrorNotifier(ErrorNotifier errorNotifier)
        {
            this.errorNotifier = errorNotifier;
            return this;
        }

        public Builder setProfileManager(ProfileManager provider)
        {
            this.provider = provider;
            return this;
        }

        public Builder setExecutor(RequestExecutor executor)
        {
            this.executor = executor;
            return this;
        }

        public Builder setEventTracker(EventTracker eventBus)
        {
            this.eventBus = eventBus;
            return this;
        }

        public Builder setSettings(SdkSettings settings)
        {
            this.settings = settings;
            return this;
        }

        /**
         * Nothing is checked here; a missing value shows up only when the loader first uses it.
         */
        public UrlLoader build()
        {
            return new UrlLoader(this);
        }
    }

    /**
     * The one callback given to the dispatcher for a coalesced URL; it passes the result to every
     * callback gathered on that URL's handle, then removes the entry so a later call dispatches
     * again.
     */
    private class PendingNotifier
            implements ResponseCallback<String>
    {
        private String key;

        PendingNotifier(String key)
        {
            this.key = key;
        }

        @Override
        public void onSuccess(String value)
        {
            // Delivery and removal happen under lock, so no caller can add a callback between the
            // loop and the remove and then never be called.
            synchronized (lock)
            {
                if (pendingRequests != null &&
                        pendingRequests.containsKey(key))
                {
                    ArrayList<ResponseCallback<String>> callbacks =
                            (ArrayList<ResponseCallback<String>>) (ArrayList) pendingRequests.get(key).getCallbacks();

                    for (ResponseCallback<String> callback :
                            callbacks)
                    {
                        callback.onSuccess(value);
                    }
                    // Removing after delivery lets the next requestText for this URL start a fresh
                    // request.
                    pendingRequests.remove(key);
                }
            }
        }

        @Override
        public void onError(ApiError error)
        {
            synchronized (lock)
            {
                // Same fan-out as onSuccess: each waiting caller gets the one error, then the
                // entry is cleared so a later call can retry.
                if (pendingRequests != null &&
                        pendingRequests.containsKey(key))
                {
                    ArrayList<ResponseCallback<String>> callbacks =
                            (ArrayList<ResponseCallback<String>>) (ArrayList) pendingRequests.get(key).getCallbacks();
                    for (ResponseCallback<String> callback : callbacks)
                    {
                        callback.onError(error);
                    }
                    pendingRequests.remove(key);
                }
            }
        }
    }
}
