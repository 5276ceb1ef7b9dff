/*
 * Keeps the ads module's current configuration and republishes it through the event tracker. The
 * constructor builds the configuration from the given SdkConfiguration, or a default one when that
 * is null, and prepares a subscription without registering it; start() registers it and posts the
 * events part of the current configuration. Each ConfigurationUpdatedEvent replaces the
 * configuration, posts it wrapped in an EquatableWrapper and posts its events part again, so
 * getConfig returns the viewability settings of the latest configuration.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.common.private_.ConfigurationUpdatedEvent;
import com.nornera.android.common.private_.EventListener;
import com.nornera.android.common.private_.EventSubscription;
import com.nornera.android.common.private_.EventTracker;
import com.nornera.android.common.private_.EventsConfig;
import com.nornera.android.common.private_.ModuleConfigEvent;
import com.nornera.android.common.private_.SdkConfiguration;

public class AdConfigurationController
        implements AdSession
{

  // Fields
  @VisibleForTesting EventTracker dispatcher;
  @VisibleForTesting
  EventSubscription<ConfigurationUpdatedEvent> configSubscription;
  /**
   * Replaced on each configuration update; getConfig reads it.
   */
  @VisibleForTesting AdsSdkConfig config;

  public AdConfigurationController(SdkConfiguration configs, EventTracker dispatcher)
  {
    if (configs != null)
    {
      config = buildConfig(configs);
    }
    else
    {
      config = new AdsSdkConfig.Builder().build();
    }

    this.dispatcher = dispatcher;
    configSubscription = new EventSubscription<>(AdsModules.configModule, AdConfigurationController.class.getSimpleName(),
        createConfigListener());
  }

  // Public Methods and Implementation
  @Override
  public void start()
  {
    // The subscription for updates begins in start(), not in the constructor, and the current
    // events configuration is published at that point.
    dispatcher.subscribe(ConfigurationUpdatedEvent.class, configSubscription);
    applyEventConfig(config.getEventsConfig());
  }

  @Override
  public ViewabilityConfig getConfig()
  {
    return config.getViewabilityConfig();
  }

  // Private Methods and Implementation
  private EventListener<ConfigurationUpdatedEvent> createConfigListener()
  {
    return new EventListener<ConfigurationUpdatedEvent>()
    {
      @Override
      public void onEvent(ConfigurationUpdatedEvent event)
      {
        // The field is assigned before anything is posted, so a getConfig call made while the
        // posts are handled already sees the new values.
        config = buildConfig(event.getConfiguration());
        applyConfig(config);
        applyEventConfig(config.getEventsConfig());
      }
    };
  }

  private AdsSdkConfig buildConfig(SdkConfiguration sdkConfigs)
  {
    // A fresh AdsConfig is used for each build, so nothing carries over from a previous
    // configuration.
    AdsConfig config = new AdsConfig();

    config.loadFromResponse(sdkConfigs);

    return config.buildConfig();
  }

  private void applyConfig(AdsSdkConfig config)
  {
    EquatableWrapper wrapper = new EquatableWrapper(config);
    dispatcher.post(wrapper);
  }

  private void applyEventConfig(EventsConfig eventsConfig)
  {
    // Tagged with the module name "ads" together with the events settings.
    ModuleConfigEvent event = new ModuleConfigEvent("ads", eventsConfig);
    dispatcher.post(event);
  }

}
