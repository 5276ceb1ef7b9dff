/*
 * Builder for one image load into an ImageView, created through ImageViewDownloadManager.with.
 * Setters record the URL, size limits, placeholder and error drawables, a listener and whether the
 * memory cache is used, and each returns this for chaining. into stores the target view and hands
 * the whole request to ImageViewDownloadManager.downloadAndSet, which reads the settings back
 * through the getters below. into needs a URL already set by load.
 */
package com.nornera.android.ads.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.ResponseCallback;

@ApiAccess
public class ImageRequest
{
    /**
     * Both images are off by default, so placeholder and error drawables have no effect unless
     * enabled.
     */
    private static final boolean DEFAULT_SHOW_PLACEHOLDER = false;
    private static final boolean DEFAULT_SHOW_ERROR = false;

    private Drawable mPlaceholderDrawable = null;
    private Drawable mErrorDrawable = null;
    private boolean mShowPlaceholderImage = DEFAULT_SHOW_PLACEHOLDER;
    private boolean mShowErrorImage = DEFAULT_SHOW_ERROR;
    private String mUrl = null;
    private ImageView mTarget;
    /**
     * Size bounds passed to the image loader; they default to the screen size in pixels.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    private ResponseCallback<Void> mListener = null;
    private Context mContext;
    /**
     * Set to true in the constructor, so caching is on unless disabled.
     */
    private boolean mMemoryCacheEnable;

    /**
     * Package-private, so requests come from the manager's with. Reads the default display metrics
     * to bound images by the screen: a 1080 by 1920 screen gives max width 1080 and max height
     * 1920.
     */
    ImageRequest(Context context)
    {
        mContext = context;
        mMemoryCacheEnable = true;

        if(context != null)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            mMaxWidth = displayMetrics.widthPixels;
            mMaxHeight = displayMetrics.heightPixels;
        }
        else
        {
            // Without a context there is no display to measure, so the bounds are effectively
            // unlimited.
            mMaxWidth = Integer.MAX_VALUE;
            mMaxHeight = Integer.MAX_VALUE;
        }
    }

    /**
     * Load the image URL
     *
     * @param url an image URL
     * @return the {@link ImageRequest} object for method chaining
     */
    public ImageRequest load(String url)
    {
        // Rejects null, empty or whitespace-only URLs, so the manager gets a non-null URL once
        // load has run.
        if(url == null || url.trim().length() == 0)
        {
            throw new IllegalArgumentException("Url must not be empty.");
        }

        // Stored as given, without trimming.
        mUrl = url;
        return this;
    }

    /**
     * Set the max height of the image to be converted.
     * The default value is the screen height.
     *
     * @param maxHeight the max height (in pixels) of the image to be generated
     * @return the {@link ImageRequest} object for method chaining
     */
    public ImageRequest maxHeight(int maxHeight)
    {
        // No range check; the value goes straight to the loader.
        this.mMaxHeight = maxHeight;
        return this;
    }

    /**
     * Set the max width of the image to be converted.
     * The default value is the screen width.
     *
     * @param maxWidth the max width (in pixels) of the image to be generated
     * @return the {@link ImageRequest} object for method chaining
     */
    public ImageRequest maxWidth(int maxWidth)
    {
        this.mMaxWidth = maxWidth;
        return this;
    }

    /**
     * Set the placeholder drawable to temporarily show in the target ImageView while the image is loading.
     *
     * @param drawable the placeholder drawable
     * @return the {@link ImageRequest} object for method chaining
     */
    public ImageRequest placeholderDrawable(Drawable drawable)
    {
        // Shown only when showPlaceholderImage(true) is also set; the drawable alone does nothing.
        this.mPlaceholderDrawable = drawable;
        return this;
    }

    /**
     * Set the error drawable to permanently show in the target ImageView in case the image loading fails.
     *
     * @param drawable the error drawable
     * @return the {@link ImageRequest} object for method chaining
     */
    public ImageRequest errorDrawable(Drawable drawable)
    {
        // Used only when showErrorImage(true) is also set; otherwise a failed load makes the view
        // transparent.
        this.mErrorDrawable = drawable;
        return this;
    }

    /**
     * Set whether to show the placeholder image in the target ImageView while the image is loading.
     *
     * @param showPlaceholderImage a boolean to indicate if the placeholder image should be shown
     * @return the {@link ImageRequest} object for method chaining
     */
    public ImageRequest showPlaceholderImage(boolean showPlaceholderImage)
    {
        this.mShowPlaceholderImage = showPlaceholderImage;
        return this;
    }

    /**
     * Set whether to show an error image in the target ImageView in case the image loading fails.
     *
     * @param showErrorImage a boolean to indicate if the error image should be shown
     * @return the {@link ImageRequest} object for method chaining
     */
    public ImageRequest showErrorImage(boolean showErrorImage)
    {
        this.mShowErrorImage = showErrorImage;
        return this;
    }

    /**
     * The target image view to be displayed with the downloaded image.
     *
     * @param into an {@link ImageView} to show the downloaded image
     * @return true if a download was started, false otherwise
     */
    public boolean into(@NonNull ImageView into)
    {
        // The target is set before the request is passed on, because the manager reads it back
        // through getImageView.
        mTarget = into;
        // Returns false when the view already has this URL, when the image came from the memory
        // cache, or when an error was caught. Returns true only when a network load was started.
        return ImageViewDownloadManager.downloadAndSet(this);
    }

    /**
     * Sets a listener to notify when the request is finished
     * @param listener an optional listener to be notified when the request is finished
     * @return the {@link ImageRequest} object for method chaining
     */
    public ImageRequest listener(ResponseCallback<Void> listener)
    {
        // The manager stores this listener in the view's tags, so a later request on the same view
        // replaces it.
        this.mListener = listener;
        return this;
    }

    /**
     * Enable or disable the memory cache to store or get a Bitmap from it.
     * @param enable Bitmap will be saved to and loaded from the memory cache if enable parameter is true.
     *              Default value is true.
     * @return the {@link ImageRequest} object for method chaining
     */
    public ImageRequest memoryCacheEnable(boolean enable)
    {
        // When false, the manager neither reads from nor writes to the memory cache for this
        // request.
        this.mMemoryCacheEnable = enable;
        return this;
    }

    public ImageView getImageView()
    {
        return mTarget;
    }

    public int getMaxWidth()
    {
        return mMaxWidth;
    }

    public int getMaxHeight()
    {
        return mMaxHeight;
    }

    Drawable getPlaceholderDrawable()
    {
        return mPlaceholderDrawable;
    }

    Drawable getErrorDrawable()
    {
        return mErrorDrawable;
    }

    /**
     * Reports the flag only; the placeholder drawable may still be null, in which case the view is
     * just cleared.
     */
    boolean hasPlaceholderImage()
    {
        return mShowPlaceholderImage;
    }

    boolean hasErrorImage()
    {
        return mShowErrorImage;
    }

    protected String getUrl()
    {
        return mUrl;
    }

    @Nullable
    protected ResponseCallback<Void> getListener()
    {
        return mListener;
    }

    protected Context getContext()
    {
        return mContext;
    }

    boolean isMemoryCacheEnabled()
    {
        return mMemoryCacheEnable;
    }

}
