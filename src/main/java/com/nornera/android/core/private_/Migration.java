package com.nornera.android.core.private_;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings stored data up to a target version by running the steps between the stored version and
 * the target, once.
 */
public class Migration
{
    private static final String TAG = "NorneRa.Migration";

    private final int targetVersion;
    private final MigrationVersionStore store;
    private final List<MigrationStep> steps = new ArrayList<>();

    public Migration(int targetVersion, MigrationVersionStore store)
    {
        this.targetVersion = targetVersion;
        this.store = store;
    }

    /**
     * Adds a step; steps run in the order they were added.
     */
    public void addStep(MigrationStep step)
    {
        steps.add(step);
    }

    /**
     * When the stored version is below the target, runs every step above the stored version and
     * not above the target, then stores the target. A failing step is logged and skipped; this
     * method never throws.
     */
    public void run()
    {
        int storedVersion = store.getVersion();
        if (storedVersion >= targetVersion)
        {
            return;
        }

        for (MigrationStep step : steps)
        {
            if (step.version > storedVersion && step.version <= targetVersion)
            {
                try
                {
                    step.action.run();
                }
                catch (Throwable t)
                {
                    Log.w(TAG, "Migration step failed: " + step.description + ": " + ApiError.describe(t));
                }
            }
        }
        store.setVersion(targetVersion);
    }
}
