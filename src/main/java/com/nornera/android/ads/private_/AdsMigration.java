/*
 * Runs the ads module's version 1 migration, whose progress is kept in a version store under a
 * fixed name. The migration has two steps, both tagged version 1: deleting the two databases
 * listed below and removing one key from the shared preferences store. Both steps are added before
 * run() is called.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.DatabaseCleaner;
import com.nornera.android.core.private_.Migration;
import com.nornera.android.core.private_.MigrationStep;
import com.nornera.android.core.private_.MigrationVersionStore;
import com.nornera.android.core.private_.PreferencesStore;

import java.util.Arrays;
import java.util.List;

public class AdsMigration
{

  // Constants
  @VisibleForTesting
  final static List<String> databaseNames = Arrays.asList("NorneRaAdsCriticalError",
          "NorneRaAdsAnalyticsLogs");

  // Public Methods and Implementation

  public static void runMigration(final Context context)
  {
    MigrationVersionStore manager = new MigrationVersionStore(context, "com.nornera.android.ads.core.migration.AdsMigrationManager");

    Migration migration = new Migration(1, manager);
    migration.addStep(new MigrationStep(1, "Delete DBs", DatabaseCleaner.deleteDatabases(context, databaseNames)));

    String notificationConfig = "in.ubee.api.notification.NotificationConfig";
    migration.addStep(new MigrationStep(1, "Delete SharedPreferences entry", new Runnable()
    {
      @Override
      public void run()
      {
        // The key is captured by the step and removed when the step runs, not when it is added.
        PreferencesStore.getInstance(context).remove(notificationConfig);

      }
    }));

    migration.run();
  }
}
