package com.nornera.android.core.private_;

/**
 * One step of a {@link Migration}: the version it belongs to and the work to run.
 */
public class MigrationStep
{
    final int version;
    final String description;
    final Runnable action;

    /**
     * @param version the migration version this step belongs to.
     * @param description what the step does, for the logs.
     * @param action the work of the step.
     */
    public MigrationStep(int version, String description, Runnable action)
    {
        this.version = version;
        this.description = description;
        this.action = action;
    }
}
