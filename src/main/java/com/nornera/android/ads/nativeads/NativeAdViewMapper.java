package com.nornera.android.ads.nativeads;

import android.support.annotation.IdRes;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * Tells which view of the app's native ad layout shows each asset of the ad. Ids left unset are 0,
 * which matches no view.
 */
@ApiAccess
public class NativeAdViewMapper
{

    private final int titleId;
    private final int descriptionId;
    private final int highlightId;
    private final int callToActionId;
    private final int expirationTextId;
    private final int imageId;
    private final int iconId;

    private NativeAdViewMapper(Builder builder)
    {
        titleId = builder.titleId;
        descriptionId = builder.descriptionId;
        highlightId = builder.highlightId;
        callToActionId = builder.callToActionId;
        expirationTextId = builder.expirationTextId;
        imageId = builder.imageId;
        iconId = builder.iconId;
    }

    /**
     * @return the id of the TextView showing the title
     */
    @IdRes
    public int getTitleId()
    {
        return titleId;
    }

    /**
     * @return the id of the TextView showing the description
     */
    @IdRes
    public int getDescriptionId()
    {
        return descriptionId;
    }

    /**
     * @return the id of the TextView showing the highlight text
     */
    @IdRes
    public int getHighlightId()
    {
        return highlightId;
    }

    /**
     * @return the id of the TextView showing the call to action
     */
    @IdRes
    public int getCallToActionId()
    {
        return callToActionId;
    }

    /**
     * @return the id of the TextView showing the expiration text
     */
    @IdRes
    public int getExpirationTextId()
    {
        return expirationTextId;
    }

    /**
     * @return the id of the ImageView showing the image
     */
    @IdRes
    public int getImageId()
    {
        return imageId;
    }

    /**
     * @return the id of the ImageView showing the icon
     */
    @IdRes
    public int getIconId()
    {
        return iconId;
    }

    /**
     * Chainable setters, one per asset view id.
     */
    @ApiAccess
    public static class Builder
    {
        private int titleId;
        private int descriptionId;
        private int highlightId;
        private int callToActionId;
        private int expirationTextId;
        private int imageId;
        private int iconId;

        public Builder setTitleId(@IdRes int titleId)
        {
            this.titleId = titleId;
            return this;
        }

        public Builder setDescriptionId(@IdRes int descriptionId)
        {
            this.descriptionId = descriptionId;
            return this;
        }

        public Builder setHighlightId(@IdRes int highlightId)
        {
            this.highlightId = highlightId;
            return this;
        }

        public Builder setCallToActionId(@IdRes int callToActionId)
        {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder setExpirationTextId(@IdRes int expirationTextId)
        {
            this.expirationTextId = expirationTextId;
            return this;
        }

        public Builder setImageId(@IdRes int imageId)
        {
            this.imageId = imageId;
            return this;
        }

        public Builder setIconId(@IdRes int iconId)
        {
            this.iconId = iconId;
            return this;
        }

        public NativeAdViewMapper build()
        {
            return new NativeAdViewMapper(this);
        }
    }
}
