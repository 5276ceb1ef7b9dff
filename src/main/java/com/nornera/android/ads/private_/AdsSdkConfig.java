package com.nornera.android.ads.private_;

import com.nornera.android.common.private_.EventsConfig;

/**
 * Immutable configuration of the ads module: the viewability thresholds and the events
 * configuration. Parts left unset fall back to their defaults. Both parts decide equality.
 */
public class AdsSdkConfig
{

    private ViewabilityConfig viewabilityConfig;
    private EventsConfig eventsConfig;

    private AdsSdkConfig( Builder builder )
    {
        viewabilityConfig = builder.viewabilityConfig != null ? builder.viewabilityConfig : new ViewabilityConfig();
        eventsConfig = builder.eventsConfig != null ? builder.eventsConfig : new EventsConfig();
    }

    /**
     * The viewability thresholds; the defaults (1000 ms, 2000 ms while playing, half visible) when
     * none were set.
     */
    public ViewabilityConfig getViewabilityConfig()
    {
        return viewabilityConfig;
    }

    /**
     * The events configuration; the default one, with no analytics settings, when none was set.
     */
    public EventsConfig getEventsConfig()
    {
        return eventsConfig;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        AdsSdkConfig that = (AdsSdkConfig) o;

        if ( !viewabilityConfig.equals( that.viewabilityConfig ) ) return false;
        return eventsConfig.equals( that.eventsConfig );

    }

    @Override
    public int hashCode()
    {
        int result = viewabilityConfig.hashCode();
        result = 31 * result + eventsConfig.hashCode();
        return result;
    }

    /**
     * Chainable setters; build may be called with nothing set.
     */
    public static class Builder
    {
        private ViewabilityConfig viewabilityConfig;
        private EventsConfig eventsConfig;

        /**
         * Instantiates a new Builder.
         */
        public Builder()
        {
            // Empty
        }

        /**
         * Sets the viewability thresholds.
         *
         * @param viewabilityConfig the viewability configuration
         * @return the builder
         */
        public Builder setViewabilityConfig( ViewabilityConfig viewabilityConfig )
        {
            this.viewabilityConfig = viewabilityConfig;
            return this;
        }

        /**
         * Sets the events configuration.
         *
         * @param eventsConfig the events configuration
         * @return the builder
         */
        public Builder setEventsConfig( EventsConfig eventsConfig )
        {
            this.eventsConfig = eventsConfig;
            return this;
        }

        /**
         * Build ads sdk config.
         *
         * @return the ads sdk config
         */
        public AdsSdkConfig build()
        {
            return new AdsSdkConfig( this );
        }

    }

}
