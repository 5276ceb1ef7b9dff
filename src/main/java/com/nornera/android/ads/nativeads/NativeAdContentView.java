/*
 * Shows a native advertisement inside an AdContentView. The constructor reads optional text-style
 * and button-background attributes, applies them to the children already in the view, and keeps
 * applying them to children added later through a hierarchy listener. When an ad is bound, a
 * ContentViewHolder cached in the view's tag finds the ad's child views once by ID, wires their
 * clicks and fills their text and images, and then the ad is reported ready. A click counts only
 * if the TouchTracker saw a recent touch. The clicked view's ID is then turned into a target name,
 * which is passed to showAd together with the ad.
 */
package com.nornera.android.ads.nativeads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdPresenter;
import com.nornera.android.ads.core.ClickTarget;
import com.nornera.android.ads.private_.NativeAdvertisement;
import com.nornera.android.ads.private_.TouchTracker;
import com.nornera.android.ads.util.ImageViewDownloadManager;
import com.nornera.android.core.log.DevLogger;

/**
 * A {@link AdPresenter} for showing a {@link NativeAdvertisement} inside a {@link AdContentView}. Text styles
 * for the title, description, highlight, expiration and call to action views, as well as the call
 * to action background, can be set through layout attributes. The advertisement's components are
 * looked up by their element IDs.
 */
public class NativeAdContentView
        extends AdPresenter<NativeAdvertisement>
{

    /**
     * A value of -1 means no style was given. Each text style stays -1 unless the layout sets the
     * attribute, and applyTextStyles skips any style that is still -1.
     */
    private int titleTextStyle = -1;
    private int descriptionTextStyle = -1;
    private int highlightTextStyle = -1;
    private int buttonTextStyle = -1;
    private int expirationTextStyle = -1;
    /**
     * Stays null unless the layout sets ilmBackgroundButton, and is applied only to the
     * call-to-action view.
     */
    private Drawable backgroundDrawable = null;
    /**
     * Read only when the ContentViewHolder is first created for a view, so changing it after the
     * first bind does not affect that view.
     */
    private boolean clickEnabled;
    /**
     * Shared with the holder, which attaches it to each clickable child. clickListener then asks
     * it whether a recent touch happened before acting on a click.
     */
    private TouchTracker touchTracker;


    /**
     * Creates a presenter bound to the given content view.
     *
     * @param adContentView The {@link AdContentView} for this presenter.
     * @param attributeSet  The {@link AttributeSet} for the view.
     */
    public NativeAdContentView(AdContentView adContentView,
                               @Nullable AttributeSet attributeSet)
    {
        super(adContentView);

        touchTracker = new TouchTracker(adContentView);

        // The attributes must be read before applyTextStyles runs on the next line; otherwise
        // every style is still -1 and the children that already exist get no styling.
        applyStyleAttributes(adContentView.getContext(), attributeSet);
        applyTextStyles(adContentView);

        // Children inflated or added after construction get the same styles through this listener.
        listenForChildViews(adContentView);

        // Click wiring is on by default, and setClickEnabled(false) takes effect only if it is
        // called before the first bind.
        setClickEnabled(true);
    }

    /**
     * Reads style attributes defined in a View layout and stores them in this {@link
     * AdPresenter}.
     *
     * @param context      Context needed to obtain styled attributes.
     * @param attributeSet AttributeSet defined in a View layout.
     */
    private void applyStyleAttributes(Context context, @Nullable AttributeSet attributeSet)
    {
        // With a null attribute set, as when the view is built in code, all styles stay -1 and the
        // background stays null.
        if (attributeSet != null)
        {
            TypedArray typedArray =
                    context.obtainStyledAttributes(attributeSet, R.styleable.ilmBaseAdView);
            titleTextStyle =
                    typedArray.getResourceId(R.styleable.ilmBaseAdView_ilmTitleTextStyle, -1);
            descriptionTextStyle =
                    typedArray.getResourceId(R.styleable.ilmBaseAdView_ilmDescriptionTextStyle, -1);
            highlightTextStyle =
                    typedArray.getResourceId(R.styleable.ilmBaseAdView_ilmHighlightTextStyle, -1);
            buttonTextStyle =
                    typedArray.getResourceId(R.styleable.ilmBaseAdView_ilmButtonTextStyle, -1);
            backgroundDrawable =
                    typedArray.getDrawable(R.styleable.ilmBaseAdView_ilmBackgroundButton);
            expirationTextStyle =
                    typedArray.getResourceId(R.styleable.ilmBaseAdView_ilmExpirationTextStyle, -1);
            // Every attribute is read before recycling, because the TypedArray must not be used
            // after recycle.
            typedArray.recycle();
        }
    }

    /**
     * Sets a {@link ViewGroup.OnHierarchyChangeListener} to this view so that {@link
     * NativeAdContentView#applyTextStyles(View)} is also applied to child views added later.
     *
     * @param adContentView {@link AdContentView} whose child views are to be listened.
     */
    private void listenForChildViews(AdContentView adContentView)
    {
        // A ViewGroup holds one hierarchy listener, so this replaces any listener set earlier.
        // Only the directly added child is passed in, but findViewById searches that child's whole
        // subtree, so styled views nested inside it are reached too.
        adContentView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
        {

            @Override
            public void onChildViewAdded(View parent, View child)
            {
                applyTextStyles(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) { }
        });
    }

    /**
     * Searches the hierarchy tree for the advertisement's {@link TextView}s to apply text styling
     * which is set via layout.
     *
     * @param view the {@link View} which should have its descendant tree evaluated
     */
    @SuppressLint("NewApi")
    private void applyTextStyles(View view)
    {
        // Each lookup uses findViewById on the given view, which matches the view itself or any
        // descendant. An ID that is not found gives null, and that style is skipped.
        Context ctx = view.getContext();
        TextView textView;

        if (titleTextStyle != -1)
        {
            textView = (TextView) view.findViewById(R.id.ilm_title);
            if (textView != null)
            {
                textView.setTextAppearance(ctx, titleTextStyle);
            }
        }

        if (descriptionTextStyle != -1)
        {
            textView = (TextView) view.findViewById(R.id.ilm_description);
            if (textView != null)
            {
                textView.setTextAppearance(ctx, descriptionTextStyle);
            }
        }

        if (highlightTextStyle != -1)
        {
            textView = (TextView) view.findViewById(R.id.ilm_highlight);
            if (textView != null)
            {
                textView.setTextAppearance(ctx, highlightTextStyle);
            }
        }

        if (expirationTextStyle != -1)
        {
            textView = (TextView) view.findViewById(R.id.ilm_expiration);
            if (textView != null)
            {
                textView.setTextAppearance(ctx, expirationTextStyle);
            }
        }

        // The call-to-action is looked up even when no button text style is set, because a
        // background drawable may still need to be applied.
        textView = (TextView) view.findViewById(R.id.ilm_call_to_action);
        if (textView != null)
        {
            if (buttonTextStyle != -1)
            {
                textView.setTextAppearance(ctx, buttonTextStyle);
            }
            if (backgroundDrawable != null)
            {
                // Below API 16 only setBackgroundDrawable exists, so setBackground is used from
                // Jelly Bean on; the NewApi suppression covers this branch.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                {
                    textView.setBackgroundDrawable(backgroundDrawable);
                }
                else
                {
                    textView.setBackground(backgroundDrawable);
                }
            }
        }
    }


    /**
     * Gets the cached holder and fills it from the ad. The holder is created with the current
     * click setting and the ad's eligibility only on first use; on later binds it already exists,
     * so the click wiring and enabled state from the first bind stay as they were.
     */
    @Override
    protected void bindView(@NonNull AdContentView adContentView,
                               @NonNull NativeAdvertisement nativeAd)
    {
        ContentViewHolder.obtain(adContentView,
                                 clickEnabled,
                                 clickListener,
                                 touchTracker,
                                 isEligible(nativeAd))
                .bind(nativeAd);
        notifyAdReady(nativeAd);
    }

    /**
     * The eligibility flag passed here as true matters only if no holder exists yet. Either way,
     * the call-to-action and the whole content view end up enabled.
     */
    @Override
    public void onContentViewReady(AdContentView adContentView)
    {
        ContentViewHolder.obtain(adContentView, clickEnabled, clickListener, touchTracker, true)
                .enableCallToAction();
        adContentView.setEnabled(true);
    }

    /**
     * Assigned by a field initializer, so it already exists before any bind hands it to the
     * holder.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A click with no recent touch recorded by the tracker is logged and dropped.
            if (touchTracker.wasTouchedRecently())
            {
                String target = null;

                // The target comes from the clicked view's ID; for example, a click on the
                // ilm_icon view gives "icon_url". A view whose ID is not listed and which is not
                // the presenter's own view leaves target null, so the click does nothing.
                if (v.getId() == R.id.ilm_call_to_action)
                {
                    target = "call_to_action";
                }
                else if (v.getId() == R.id.ilm_title)
                {
                    target = "title";
                }
                else if (v.getId() == R.id.ilm_description)
                {
                    target = "description";
                }
                else if (v.getId() == R.id.ilm_highlight)
                {
                    target = "highlight_text";
                }
                else if (v.getId() == R.id.ilm_image)
                {
                    target = "image_url";
                }
                else if (v.getId() == R.id.ilm_icon)
                {
                    target = "icon_url";
                }
                else if (v.equals(getView()))
                {
                    target = "container";
                }

                if (target != null)
                {
                    NativeAdvertisement nativeAd = getAd();
                    showAd(nativeAd, ClickTarget.fromAdvertisement(nativeAd, target));
                }
            }
            else
            {
                DevLogger.i("Click dismissed because the AdView was not recently touched.");
            }
        }
    };

    public void setClickEnabled(boolean clickEnabled)
    {
        this.clickEnabled = clickEnabled;
    }

    /**
     * Keeps references to the ad's child views, looked up once by ID so that repeated binds skip
     * the searches.
     */
    @VisibleForTesting
    static class ContentViewHolder
    {

        @VisibleForTesting
        TextView title;
        private TextView description;
        private TextView highlightText;
        private TextView callToAction;
        private TextView expirationText;
        private ImageView image;
        private ImageView icon;

        /**
         * Once a holder is cached, every argument except the view is ignored and the cached holder
         * is returned unchanged.
         */
        public static ContentViewHolder obtain(AdContentView adContentView,
                                               boolean clickEnabled,
                                               View.OnClickListener clickListener,
                                               TouchTracker touchTracker,
                                               boolean isEligible)
        {
            // The holder is cached in the view's tag and only created on first use.
            if (adContentView.getTag(R.id.ilm_native_ad) == null)
            {
                adContentView.setTag(R.id.ilm_native_ad, new ContentViewHolder(adContentView,
                                                                               clickEnabled,
                                                                               clickListener,
                                                                               isEligible,
                                                                               touchTracker));
            }
            return (ContentViewHolder) adContentView.getTag(R.id.ilm_native_ad);
        }

        private ContentViewHolder(AdContentView adContentView,
                                  boolean clickEnabled,
                                  View.OnClickListener clickListener,
                                  boolean isEligible,
                                  TouchTracker touchTracker)
        {
            // Any ID missing from the layout leaves its field null; the bind helpers check for
            // null before touching a view.
            title = (TextView) adContentView.findViewById(R.id.ilm_title);
            description = (TextView) adContentView.findViewById(R.id.ilm_description);
            highlightText = (TextView) adContentView.findViewById(R.id.ilm_highlight);
            expirationText = (TextView) adContentView.findViewById(R.id.ilm_expiration);
            image = (ImageView) adContentView.findViewById(R.id.ilm_image);
            icon = (ImageView) adContentView.findViewById(R.id.ilm_icon);
            callToAction = (TextView) adContentView.findViewById(R.id.ilm_call_to_action);

            // With clicks disabled the children get neither a listener nor touch tracking, but the
            // content view itself still receives clickListener further down.
            if (clickEnabled)
            {
                bindClickListener(title, clickListener, touchTracker);
                bindClickListener(description, clickListener, touchTracker);
                bindClickListener(highlightText, clickListener, touchTracker);
                bindClickListener(callToAction, clickListener, touchTracker);
                bindClickListener(expirationText, clickListener, touchTracker);
                bindClickListener(image, clickListener, touchTracker);
                bindClickListener(icon, clickListener, touchTracker);
            }

            // An ineligible ad disables the content view and its call-to-action until
            // onContentViewReady enables them again.
            adContentView.setEnabled(isEligible);

            if (callToAction != null)
            {
                callToAction.setEnabled(isEligible);
            }

            adContentView.setOnClickListener(clickListener);
        }

        /**
         * Attaching the tracker makes touches on this child count as recent touches when
         * clickListener checks.
         */
        private static void bindClickListener(View view,
                                              final View.OnClickListener clickListener,
                                              TouchTracker touchTracker)
        {
            if (view != null)
            {
                view.setClickable(true);
                view.setOnClickListener(clickListener);

                if(touchTracker != null) {
                    touchTracker.attachListener(view);
                }
            }
        }

        /**
         * A null or empty value hides the view with GONE, so it takes no layout space. Any other
         * value is parsed as HTML, so tags such as <b> render as styling.
         */
        private static void bindText(TextView textView,
                                     String value)
        {
            if (textView != null)
            {
                if (TextUtils.isEmpty(value))
                {
                    textView.setVisibility(View.GONE);
                }
                else
                {
                    textView.setText(Html.fromHtml(value));
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * A null or empty URL hides the view. Otherwise ImageViewDownloadManager is asked to load
         * the URL into the view, and the view is shown.
         */
        private static void bindImage(ImageView imageView,
                                      String url)
        {
            if (imageView != null)
            {
                if (TextUtils.isEmpty(url))
                {
                    imageView.setVisibility(View.GONE);
                }
                else
                {
                    ImageViewDownloadManager.with(imageView.getContext())
                            .load(url)
                            .into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }

        public void bind(NativeAdvertisement nativeAd)
        {
            bindText(title, nativeAd.getTitle());
            bindText(description, nativeAd.getDescription());
            bindText(highlightText, nativeAd.getHighlightText());
            bindText(expirationText, nativeAd.getExpirationText());
            bindText(callToAction, nativeAd.getCallToAction());
            bindImage(image, nativeAd.getImageUrl());
            // The icon falls back to the main image URL only when the icon URL is null. An empty
            // but non-null icon URL is kept as is, so the icon is hidden.
            bindImage(icon, nativeAd.getIconUrl() != null ? nativeAd.getIconUrl()
                                                          : nativeAd.getImageUrl());
        }


        /**
         * Enables the call-to-action whatever the eligibility was at creation, and does nothing if
         * the layout has no call-to-action view.
         */
        void enableCallToAction()
        {
            if (callToAction != null)
            {
                callToAction.setEnabled(true);
            }
        }
    }
}
