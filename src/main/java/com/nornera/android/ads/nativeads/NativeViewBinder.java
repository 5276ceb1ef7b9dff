package com.nornera.android.ads.nativeads;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * The app's views a native ad is shown in: the container and the asset views inside it. The asset
 * views are looked up once, when the binder is built, through the ids of a
 * {@link NativeAdViewMapper}; a view the layout lacks stays null.
 */
@ApiAccess
public class NativeViewBinder
{

    private final View container;
    private final TextView title;
    private final TextView description;
    private final TextView highlightText;
    private final TextView expirationText;
    private final TextView callToAction;
    private final ImageView image;
    private final ImageView icon;

    private NativeViewBinder(Builder builder)
    {
        container = builder.container;
        NativeAdViewMapper mapper = builder.mapper;
        // Without a container or a mapper there is nothing to look the asset views up in.
        boolean lookUp = container != null && mapper != null;
        title = lookUp ? (TextView) container.findViewById(mapper.getTitleId()) : null;
        description = lookUp ? (TextView) container.findViewById(mapper.getDescriptionId()) : null;
        highlightText = lookUp ? (TextView) container.findViewById(mapper.getHighlightId()) : null;
        expirationText = lookUp ? (TextView) container.findViewById(mapper.getExpirationTextId()) : null;
        callToAction = lookUp ? (TextView) container.findViewById(mapper.getCallToActionId()) : null;
        image = lookUp ? (ImageView) container.findViewById(mapper.getImageId()) : null;
        icon = lookUp ? (ImageView) container.findViewById(mapper.getIconId()) : null;
    }

    public View getContainer()
    {
        return container;
    }

    @Nullable
    public TextView getTitle()
    {
        return title;
    }

    @Nullable
    public TextView getDescription()
    {
        return description;
    }

    @Nullable
    public TextView getHighlightText()
    {
        return highlightText;
    }

    @Nullable
    public TextView getExpirationText()
    {
        return expirationText;
    }

    @Nullable
    public TextView getCallToAction()
    {
        return callToAction;
    }

    @Nullable
    public ImageView getImage()
    {
        return image;
    }

    @Nullable
    public ImageView getIcon()
    {
        return icon;
    }

    /**
     * Takes the container and the mapper; build looks the asset views up.
     */
    @ApiAccess
    public static class Builder
    {
        private View container;
        private NativeAdViewMapper mapper;

        /**
         * @param container the view holding the whole native ad
         */
        public Builder setContainer(View container)
        {
            this.container = container;
            return this;
        }

        /**
         * @param mapper the ids of the asset views inside the container
         */
        public Builder setMapper(NativeAdViewMapper mapper)
        {
            this.mapper = mapper;
            return this;
        }

        public NativeViewBinder build()
        {
            return new NativeViewBinder(this);
        }
    }
}
