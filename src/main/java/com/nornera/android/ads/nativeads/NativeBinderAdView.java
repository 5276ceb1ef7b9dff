/*
 * Shows a native ad in views handed over by a NativeViewBinder rather than found by ID. Each
 * onBind creates a new TouchTracker on the binder's container and gets the BinderViewHolder cached
 * in the container's tag. On every bind the holder wires clicks, sets the enabled state from the
 * ad's eligibility and fills text and images, and then the ad is reported ready. A click is
 * matched by equality against the binder's views; after a recent touch, the last touch point is
 * recorded and showAd is called with the matching target. onStop enables the call-to-action and
 * the container again.
 */
package com.nornera.android.ads.nativeads;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.R;
import com.nornera.android.ads.core.ClickTarget;
import com.nornera.android.ads.core.ViewAdPresenter;
import com.nornera.android.ads.private_.NativeAdvertisement;
import com.nornera.android.ads.private_.TouchTracker;
import com.nornera.android.ads.util.ImageViewDownloadManager;
import com.nornera.android.core.log.DevLogger;

public class NativeBinderAdView extends ViewAdPresenter<NativeAdvertisement>
{

    /**
     * Replaced on every onBind, so clickListener always checks the tracker from the most recent
     * bind.
     */
    private TouchTracker touchTracker;
    private NativeViewBinder viewBinder;
    /**
     * Set to true in the constructor. The setter is private and called only there, so the value
     * stays true.
     */
    private boolean clickable;

    public NativeBinderAdView(NativeViewBinder nativeViewBinder)
    {
        this.viewBinder = nativeViewBinder;
        setClickable(true);
    }

    @Override
    protected View getView()
    {
        // The binder's container serves as the presenter's view, which onStop enables and the
        // click mapping treats as "container".
        return viewBinder.getContainer();
    }

    @Override
    protected void onBind(@NonNull NativeAdvertisement ad)
    {
        // A new tracker is attached to the container on each bind; the holder then attaches it to
        // each clickable child.
        touchTracker = new TouchTracker(viewBinder.getContainer());

        // Unlike the holder in NativeAdContentView, this holder receives the click setting and
        // eligibility on every bind, so each bind applies them again.
        BinderViewHolder.obtain(viewBinder).bind(ad,clickable,clickListener,touchTracker, isEligible(ad));

        notifyAdReady(ad);
    }

    @Override
    public boolean canHandleContentType(String contentType)
    {
        // Only the exact string "native" is handled; a null content type throws a NullPointerException.
        return contentType.equals("native");
    }

    @Override
    public void onStop()
    {
        BinderViewHolder.obtain(viewBinder).enableCallToAction();
        // Enables the container whatever eligibility the last bind gave it.
        getView().setEnabled(true);
    }

    private void setClickable(boolean clickable)
    {
        this.clickable = clickable;
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (touchTracker.wasTouchedRecently())
            {
                String target = null;

                // Matches by equality against the binder's current views; for example, a click on
                // the binder's image view gives "image_url". A view the binder returns as null
                // never matches, because equals(null) is false.
                if (v.equals(viewBinder.getCallToAction()))
                {
                    target = "call_to_action";
                }
                else if (v.equals(viewBinder.getTitle()))
                {
                    target = "title";
                }
                else if (v.equals(viewBinder.getDescription()))
                {
                    target = "description";
                }
                else if (v.equals(viewBinder.getHighlightText()))
                {
                    target = "highlight_text";
                }
                else if (v.equals(viewBinder.getExpirationText()))
                {
                    target = "expiration_text";
                }
                else if (v.equals(viewBinder.getImage()))
                {
                    target = "image_url";
                }
                else if (v.equals(viewBinder.getIcon()))
                {
                    target = "icon_url";
                }
                else if (v.equals(viewBinder.getContainer()))
                {
                    target = "container";
                }

                if (target != null)
                {
                    // The tracker's last touch point is stored on the presenter before showAd
                    // runs.
                    setTouchPoint(touchTracker.getLastTouchPoint());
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


    /**
     * Caches the view references that the binder returns when the holder is first created; if the
     * binder returns other views later, the holder keeps the first ones.
     */
    @VisibleForTesting
    private static class BinderViewHolder
    {

        @VisibleForTesting
        TextView title;
        private View container;
        private TextView description;
        private TextView highlightText;
        private TextView callToAction;
        private TextView expirationText;
        private ImageView image;
        private ImageView icon;

        public static BinderViewHolder obtain(NativeViewBinder nativeViewBinder)
        {
            // The container must be non-null, since the holder is stored in its tag.
            View container = nativeViewBinder.getContainer();
            // The holder is cached in the container's tag and only created on first use.
            if (container.getTag(R.id.ilm_native_ad) == null)
            {
                container.setTag(R.id.ilm_native_ad, new BinderViewHolder(nativeViewBinder));
            }
            return (BinderViewHolder) container.getTag(R.id.ilm_native_ad);
        }

        private BinderViewHolder(NativeViewBinder nativeViewBinder)
        {
            container = nativeViewBinder.getContainer();
            title = nativeViewBinder.getTitle();
            description = nativeViewBinder.getDescription();
            highlightText = nativeViewBinder.getHighlightText();
            expirationText = nativeViewBinder.getExpirationText();
            image = nativeViewBinder.getImage();
            icon = nativeViewBinder.getIcon();
            callToAction = nativeViewBinder.getCallToAction();
        }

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

        /**
         * setOnClickListener replaces any earlier listener, so repeated binds do not stack
         * listeners on the same view. Click wiring, enabled state and content are all applied on
         * every call.
         */
        public void bind(NativeAdvertisement nativeAd,boolean clickable,View.OnClickListener clickListener,TouchTracker touchTracker, boolean isEligible)
        {
            if (clickable)
            {
                bindClickListener(title, clickListener, touchTracker);
                bindClickListener(description, clickListener, touchTracker);
                bindClickListener(highlightText, clickListener, touchTracker);
                bindClickListener(callToAction, clickListener, touchTracker);
                bindClickListener(expirationText, clickListener, touchTracker);
                bindClickListener(image, clickListener, touchTracker);
                bindClickListener(icon, clickListener, touchTracker);
            }

            container.setEnabled(isEligible);

            if (callToAction != null)
            {
                callToAction.setEnabled(isEligible);
            }

            container.setOnClickListener(clickListener);


            bindText(title, nativeAd.getTitle());
            bindText(description, nativeAd.getDescription());
            bindText(highlightText, nativeAd.getHighlightText());
            bindText(expirationText, nativeAd.getExpirationText());
            bindText(callToAction, nativeAd.getCallToAction());
            bindImage(image, nativeAd.getImageUrl());
            // The icon uses the main image URL only when the icon URL is null; an empty icon URL
            // hides the icon.
            bindImage(icon, nativeAd.getIconUrl() != null ? nativeAd.getIconUrl()
                    : nativeAd.getImageUrl());
        }


        void enableCallToAction()
        {
            if (callToAction != null)
            {
                callToAction.setEnabled(true);
            }
        }
    }
}
