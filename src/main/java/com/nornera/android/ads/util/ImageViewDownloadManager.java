/*
 * Loads images into ImageViews, keeping per-view state in the view's keyed tags: the URL being
 * loaded, the pending request handle, the listener that will receive the bitmap, the caller's
 * listener and the view's first drawable. downloadAndSet is the entry point. It skips a URL the
 * view already has, clears the view, and cancels whatever was pending on it. It then either reuses
 * a large enough cached bitmap or starts a download, whose ImageViewBitmapListener sets the bitmap
 * on the main queue. Every load overwrites the tags, so results of earlier requests on the same
 * view are ignored. View changes and listener calls are posted to the main queue.
 */
package com.nornera.android.ads.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.core.R;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.FatalException;
import com.nornera.android.core.private_.RequestHandle;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;

@ApiAccess
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
final public class ImageViewDownloadManager
{
    // Constants
    @SuppressWarnings("unused") private static final String TAG = LogTags.forClass(ImageViewDownloadManager.class);

    // Fields stored in the tag of the ImageView
    private static final int TAG_KEY_URL = R.id.ilm_private_id_url;
    /**
     * Set on a view's first load, so the original drawable is saved only once.
     */
    private static final int TAG_KEY_IS_RECYCLED = R.id.ilm_private_id_recycled;
    private static final int TAG_KEY_PLACEHOLDER = R.id.ilm_private_id_placeholder;
    /**
     * Holds the RequestHandle of the download in flight, used to cancel it when the view is
     * reused.
     */
    private static final int TAG_KEY_REQUEST = R.id.ilm_private_id_request;
    /**
     * Holds the ImageViewBitmapListener of the pending download, so a newer request can mark it
     * cancelled.
     */
    private static final int TAG_KEY_BITMAP_REQUEST_LISTENER = R.id.ilm_private_id_request_listener;
    /**
     * The caller's listener; the notify helpers read it from the view when their task runs.
     */
    private static final int TAG_KEY_USER_LISTENER = R.id.ilm_private_id_user_listener;

    /**
     * Starts a request builder; the context sets its default size bounds.
     */
    public static ImageRequest with(Context context)
    {
        return new ImageRequest(context);
    }

    /**
     * Sets the size of memory caches built afterwards, as a percent of the app's memory class
     * (at most 10 MiB).
     *
     * @param maxMemorySize percent of the memory class for the memory cache
     **/
    public static void setMaxMemoryCacheSize(int maxMemorySize)
    {
        // Delegates to the shared memory cache that downloadAndSet reads and the bitmap listener
        // fills.
        AdsServices.getImageCache().setCacheSizePercent(maxMemorySize);
    }

    /**
     * Removes all entries from the memory cache.
     */
    public static void clearMemoryCache()
    {
        AdsServices.getImageCache().clear();
    }

    /**
     * Returns true only when a network load was started. A URL already on the view, a cache hit or
     * any error gives false. Errors are reported to the error notifier rather than thrown.
     */
    static boolean downloadAndSet(@NonNull final ImageRequest imageRequest)
    {
        boolean downloading = false;
        try
        {
            final ImageView imageView = imageRequest.getImageView();
            String imageUrl = imageRequest.getUrl();
            ResponseCallback<Void> userListener = imageRequest.getListener();

            // Fast check- Return if the url was already loaded.
            Object oldUrl = imageView.getTag(TAG_KEY_URL);
            // The saved URL is cleared once its bitmap is set, so this skip lasts only while the
            // URL is still recorded on the view.
            if(imageUrl.equals(oldUrl))
            {
                return false;
            }

            // It changes the ImageView bitmap so it must be done in Main Thread
            TaskManager.create()
                    .runOn(ThreadPools.mainQueue())
                    .withAction(new TaskAction()
                    {
                        @Override
                        public void run() throws Throwable
                        {
                            // A cached bitmap set since this task was posted clears the saved
                            // url, and stays.
                            if(imageView.getTag(TAG_KEY_URL) == null)
                                return;

                            // Recycle the image view if the image url has changed
                            imageView.setImageDrawable(null);

                            // Invalidates the current view measures so it can be measured again based on
                            // the new display properties
                            imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                            // If needed show an in progress placeholder
                            if(imageRequest.hasPlaceholderImage())
                                displayInProgressPlaceholder(imageView, imageRequest.getPlaceholderDrawable());
                        }
                    })
                    .execute();

            // Cancel the potential pending requests
            cancelPotentialDownload(imageView);

            // Save the url and the listener
            saveUrl(imageView, imageUrl);
            // The listener is stored on the view rather than in the request, so success and
            // failure notices go to the listener of the newest request on this view.
            saveUserListener(imageView, userListener);

            // Save the previous placeholder if necessary
            savePlaceholderIfNecessary(imageView);

            // Check if the bitmap is available to be set
            Bitmap bitmap = null;
            // With the cache disabled, bitmap stays null and the download branch runs.
            if (imageRequest.isMemoryCacheEnabled())
                bitmap = AdsServices.getImageCache().get(imageUrl);
            // A cached bitmap is reused only if it is at least as large as the view's measured
            // size in both dimensions. A 200 by 200 cached bitmap serves a view measured 150 by
            // 200, but a view measured 300 by 200 downloads again.
            if(bitmap != null
                    && bitmap.getWidth() >= imageView.getMeasuredWidth()
                    && bitmap.getHeight() >= imageView.getMeasuredHeight())
            {
                // Reuses it, and clears the url as a download does once its bitmap is set
                imageView.setImageBitmap(bitmap);
                imageView.setTag(TAG_KEY_URL, null);

                if(userListener != null)
                {
                    // On a cache hit the listener is called directly on the calling thread, not
                    // posted to the main queue.
                    userListener.onSuccess(null);
                }
            }
            else
            {
                // Downloads it and sets it
                ImageViewBitmapListener requestListener = new ImageViewBitmapListener(imageRequest, imageUrl);
                // Stored before the load starts, so a later request on this view can find it and
                // cancel it.
                imageView.setTag(TAG_KEY_BITMAP_REQUEST_LISTENER, requestListener);
                // The returned handle is kept on the view, so a later request can cancel this
                // download.
                RequestHandle handle = AdsServices.getAdRequestClient().
                        loadImage(imageUrl, requestListener, imageUrl, null, imageRequest.getImageView(),
                                  imageRequest.getMaxWidth(), imageRequest.getMaxHeight(), null);
                imageView.setTag(TAG_KEY_REQUEST, handle);
                downloading = true;
            }
        }
        catch (Throwable t)
        {
            // Something went wrong
            CommonServices.getErrorNotifier().notifyError(TAG, t, AdsModules.adsModule);
        }

        return downloading;
    }

    /**
     * Stops the previous load on this view in two ways. The network request is cancelled on the
     * background queue. The bitmap listener is marked cancelled, so a result that still arrives is
     * dropped. Errors are swallowed, so the new load always proceeds.
     */
    private static void cancelPotentialDownload(@NonNull final ImageView iv)
    {
        try
        {
            // Cancel a possible old request in execution
            final RequestHandle requestHandle = (RequestHandle) iv.getTag(TAG_KEY_REQUEST);
            if(requestHandle != null)
            {
                // The cancellation runs on the background queue
                TaskManager.create()
                        .runOn(ThreadPools.backgroundQueue())
                        .withAction(new TaskAction()
                        {
                            @Override
                            public void run() throws Throwable
                            {
                                requestHandle.cancel();
                            }
                        }).execute();
            }

            // Cancel possible old requests from the UI perspective
            ImageViewBitmapListener requestListener =
                    (ImageViewBitmapListener) iv.getTag(TAG_KEY_BITMAP_REQUEST_LISTENER);
            if(requestListener != null)
            {
                // Sets the flag at once on the calling thread, unlike the request cancellation,
                // which is queued.
                requestListener.cancel();
            }
        }
        catch(Throwable ignored)
        {
            // Unexpected error
        }
    }

    private static void saveUserListener(@NonNull ImageView iv, @Nullable ResponseCallback<Void> listener)
    {
        iv.setTag(TAG_KEY_USER_LISTENER, listener);
    }

    private static void saveUrl(@NonNull ImageView iv, @NonNull String url)
    {
        iv.setTag(TAG_KEY_URL, url);
    }

    /**
     * Only the first load on a view saves its current drawable's constant state under the
     * placeholder key. The recycled mark stops later loads from saving a drawable that an earlier
     * load set.
     */
    private static void savePlaceholderIfNecessary(@NonNull ImageView iv)
    {
        try
        {
            boolean isRecycled = iv.getTag(TAG_KEY_IS_RECYCLED) != null;
            if(!isRecycled)
            {
                // Save the placeholder in this case
                iv.setTag(TAG_KEY_IS_RECYCLED, true);
                Drawable drawable = iv.getDrawable();
                if(drawable != null)
                {
                    iv.setTag(TAG_KEY_PLACEHOLDER, drawable.getConstantState());
                }
            }
        }
        catch(Throwable ignored)
        {
            // Unexpected, we will not save the placeholder
        }
    }

    /**
     * Shows the placeholder at full opacity; if setting it fails, the view is made transparent
     * instead.
     */
    private static void displayInProgressPlaceholder(@NonNull final ImageView iv, final Drawable placeholder)
    {
        TaskManager.create()
                .runOn(ThreadPools.mainQueue())
                .withAction(new TaskAction()
                {
                    @Override
                    public void run() throws Throwable
                    {
                        iv.setImageDrawable(placeholder);
                        // Every call in this class passes false, so visibility changes are
                        // immediate alpha changes.
                        showImageView(iv, false);
                    }
                })
                .withErrorHandler(new ErrorHandler()
                {
                    @Override
                    public void onError(Throwable error) throws Throwable
                    {
                        hideImageView(iv, false);
                    }
                }).execute();
    }

    /**
     * Runs on the main queue. With showErrorImage set, the error drawable is shown at full
     * opacity, even if it is null. Otherwise the view is made fully transparent. A failure while
     * doing this also hides the view.
     */
    private static void displayErrorPlaceholderIfExists(@NonNull final ImageRequest imageRequest)
    {
        TaskManager.create()
                .runOn(ThreadPools.mainQueue())
                .withAction(new TaskAction()
                {
                    @Override
                    public void run() throws Throwable
                    {
                        ImageView imageView = imageRequest.getImageView();
                        if(imageRequest.hasErrorImage())
                        {
                            imageView.setImageDrawable(imageRequest.getErrorDrawable());
                            showImageView(imageView, false);
                        }
                        else
                        {
                            hideImageView(imageView, false);
                        }
                    }
                })
                .withErrorHandler(new ErrorHandler()
                {
                    @Override
                    public void onError(Throwable error) throws Throwable
                    {
                        hideImageView(imageRequest.getImageView(), false);
                    }
                }).execute();
    }

    /**
     * Animated mode cancels any running fade and restarts from alpha 0 to 1; non-animated mode
     * sets alpha 1 at once.
     */
    private static void showImageView(@NonNull ImageView iv, boolean animated)
    {
        if(animated)
        {
            ViewPropertyAnimator animator = iv.animate();
            animator.cancel();
            iv.setAlpha(0F);
            animator.alpha(1f).start();
        }
        else
        {
            iv.setAlpha(1f);
        }
    }

    /**
     * Animated mode cancels any running fade, then fades from the current alpha to 0.
     */
    private static void hideImageView(ImageView iv, boolean animated)
    {
        if(animated)
        {
            ViewPropertyAnimator animator = iv.animate();
            animator.cancel();
            animator.alpha(0F).start();
        }
        else
        {
            iv.setAlpha(0F);
        }
    }

    /**
     * Posted to the main queue. The listener is read from the view when the task runs, so it is
     * the one saved by the latest request on that view. Nothing happens if none was set.
     */
    private static void notifyRequestFailure(@NonNull final ImageView iv, final ApiError error)
    {
        TaskManager.create()
                .runOn(ThreadPools.mainQueue())
                .withAction(new TaskAction()
                {
                    @Override
                    public void run() throws Throwable
                    {
                        final ResponseCallback<Void> listener =
                                (ResponseCallback<Void>) iv.getTag(TAG_KEY_USER_LISTENER);
                        if(listener != null)
                        {
                            listener.onError(error);
                        }
                    }
                }).execute();
    }

    /**
     * Uses the same lookup as notifyRequestFailure and reports success with a null value.
     */
    private static void notifyRequestFinished(@NonNull final ImageView iv)
    {
        TaskManager.create()
                .runOn(ThreadPools.mainQueue())
                .withAction(new TaskAction()
                {
                    @Override
                    public void run() throws Throwable
                    {
                        final ResponseCallback<Void> listener =
                                (ResponseCallback<Void>) iv.getTag(TAG_KEY_USER_LISTENER);
                        if(listener != null)
                        {
                            listener.onSuccess(null);
                        }
                    }
                }).execute();
    }

    /**
     * Receives the downloaded bitmap for one request and applies it only if that request is still
     * current. Two checks decide this. The cancelled flag is set when a newer request reuses the
     * view. The URL check fails because each request overwrites the view's saved URL.
     */
    private static class ImageViewBitmapListener implements ResponseCallback<Bitmap>
    {
        private final ImageRequest imageRequest;
        private final String imageUrl;
        /**
         * Checked when the result arrives and again inside the main-queue task, which covers a
         * cancel that lands in between.
         */
        private boolean cancelled;

        ImageViewBitmapListener(final ImageRequest imageRequest, final String imageUrl)
        {
            this.imageRequest = imageRequest;
            this.imageUrl = imageUrl;
            this.cancelled = false;
        }

        @Override
        public void onSuccess(final Bitmap bitmap)
        {
            if(cancelled)
                return;

            try
            {
                // Check if the bitmap is still valid
                final ImageView imageView = imageRequest.getImageView();
                // The view's saved URL must still equal this request's URL. It differs once a
                // newer request has replaced it, and it is null once an earlier success has
                // cleared it.
                if(imageView == null
                        || imageView.getTag(TAG_KEY_URL) == null
                        || !imageView.getTag(TAG_KEY_URL).equals(imageUrl))
                {
                    // Invalid, the request was cancelled or the ImageView is null
                    return;
                }

                // Clear the url to avoid re-setting the bitmap
                imageView.setTag(TAG_KEY_URL, null);

                //Save the bitmap in the memory cache if required
                if (imageRequest.isMemoryCacheEnabled())
                    AdsServices.getImageCache().put(imageUrl, bitmap);

                // Set the bitmap in the main thread
                TaskManager.create()
                        .runOn(ThreadPools.mainQueue())
                        .withAction(new TaskAction()
                        {
                            @Override
                            public void run()
                            {
                                // Checked again because a newer request may have cancelled this
                                // one after the task was posted.
                                if (cancelled)
                                    return;

                                imageView.setImageBitmap(bitmap);
                                notifyRequestFinished(imageView);
                            }
                        })
                        .withErrorHandler(new ErrorHandler()
                        {
                            @Override
                            public void onError(Throwable throwable)
                            {
                                // If setting the bitmap on the main queue fails, the error
                                // placeholder rule is applied and the failure reported.
                                Log.w(TAG, "Cannot set bitmap. MainQueue.execute() has failed: "
                                        + ApiError.describe(throwable));
                                displayErrorPlaceholderIfExists(imageRequest);
                                notifyRequestFailure(imageView, new ApiError("Cannot set bitmap", throwable));
                            }
                        }).execute();
            }
            catch (Throwable throwable)
            {
                // Any failure before the task is posted is treated as a load failure. It gets the
                // error placeholder, a failure callback carrying the cause, and a report to the
                // error notifier.
                final ImageView imageView = imageRequest.getImageView();
                if(imageView != null)
                {
                    displayErrorPlaceholderIfExists(imageRequest);
                    notifyRequestFailure(imageView, new ApiError("Unhandled error in ImageView loading",
                                                                 throwable));
                    CommonServices.getErrorNotifier().notifyError(TAG, throwable, AdsModules.adsModule);
                }
            }
        }

        @Override
        public void onError(ApiError error)
        {
            // Failed to download the image, display an error image if necessary
            if(cancelled)
                return;

            // FatalException errors are also sent to the error notifier. All errors then get the
            // error placeholder and a failure callback.
            if(error instanceof FatalException)
            {
                if(imageRequest == null)
                {
                    return;
                }
                CommonServices.getErrorNotifier().notifyError(TAG, error, AdsModules.adsModule);
            }

            if(imageRequest != null)
            {
                displayErrorPlaceholderIfExists(imageRequest);
                notifyRequestFailure(imageRequest.getImageView(), error);
            }
        }

        /**
         * Called only from cancelPotentialDownload, when a newer request reuses the view.
         */
        private void cancel()
        {
            this.cancelled = true;
        }
    }
}
