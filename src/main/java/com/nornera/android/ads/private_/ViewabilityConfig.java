package com.nornera.android.ads.private_;

/**
 * Viewability thresholds; defaults are 1000 ms, 2000 ms while playing and half the view visible.
 */
public class ViewabilityConfig
{
    /**
     * Minimum amount of time in milliseconds that the ads needs to be viewing to consider it
     * valid.
     */
    private int minDuration;

    /**
     * Minimum amount of time in milliseconds that the ad needs to be playing to consider it as
     * a valid view.
     */
    private int playingMinDuration;

    /**
     * Fraction of the view that needs to be visible to the user.
     */
    private float visibilityRatio;

    /**
     * Creates a new instance with default values. It can be later changed to change the configuration.
     */
    public ViewabilityConfig()
    {
        reset();
    }

    public ViewabilityConfig( ViewabilityConfigBuilder builder )
    {
        // Builder values left unset or set to null fall back to the same defaults as reset.
        minDuration = builder.minDuration != null ? builder.minDuration : 1000;
        playingMinDuration = builder.playingMinDuration != null ? builder.playingMinDuration : 2000;
        visibilityRatio = builder.visibilityRatio != null ? builder.visibilityRatio : 0.5f;
    }

    /**
     * Resets the current configuration to the default values.
     */
    public void reset()
    {
        minDuration = 1000;
        playingMinDuration = 2000;
        visibilityRatio = 0.5f;
    }

    public int getMinDuration()
    {
        return minDuration;
    }

    public int getPlayingMinDuration()
    {
        return playingMinDuration;
    }

    public int getVisibilityPercent()
    {
        // Truncates, e.g. 0.5 gives 50 and 0.555 gives 55.
        return (int)( visibilityRatio * 100 );
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        ViewabilityConfig that = (ViewabilityConfig) o;

        if ( minDuration != that.minDuration )
        {
            return false;
        }
        if ( playingMinDuration != that.playingMinDuration )
        {
            return false;
        }
        // Float.compare treats NaN as equal to itself and tells 0.0 from -0.0, keeping equals
        // consistent with hashCode.
        return Float.compare( that.visibilityRatio, visibilityRatio ) == 0;

    }

    @Override
    public int hashCode()
    {
        int result = minDuration;
        result = 31 * result + playingMinDuration;
        // Positive zero hashes to 0; negative zero takes its bit pattern, matching how
        // Float.compare separates them.
        result = 31 * result + ( visibilityRatio != +0.0f ? Float.floatToIntBits( visibilityRatio ) : 0 );
        return result;
    }

    /**
     * Each setter accepts null to mean use the default.
     */
    public static class ViewabilityConfigBuilder
    {
        private Integer minDuration;
        private Integer playingMinDuration;
        private Float visibilityRatio;

        public ViewabilityConfigBuilder setMinDuration( Integer minDuration )
        {
            this.minDuration = minDuration;
            return this;
        }

        public ViewabilityConfigBuilder setPlayingMinDuration( Integer playingMinDuration )
        {
            this.playingMinDuration = playingMinDuration;
            return this;
        }

        public ViewabilityConfigBuilder setVisibilityRatio( Float visibilityRatio )
        {
            this.visibilityRatio = visibilityRatio;
            return this;
        }

        public ViewabilityConfig build()
        {
            return new ViewabilityConfig( this );
        }
    }
}
