package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.util.ConnectivityChecker;

/**
 * The core services built for the application context at initialisation.
 */
public class CoreConfig
{
    private final ConnectivityChecker connectivityChecker;

    private CoreConfig(Builder builder)
    {
        this.connectivityChecker = new ConnectivityChecker(builder.context);
    }

    /**
     * The device checks (connectivity, screen, density) for the application context.
     */
    public ConnectivityChecker getConnectivityChecker()
    {
        return connectivityChecker;
    }

    public static class Builder
    {
        private Context context;

        /**
         * The context; the checker keeps its application context.
         */
        public Builder context(Context context)
        {
            this.context = context;
            return this;
        }

        public CoreConfig build()
        {
            return new CoreConfig(this);
        }
    }
}
