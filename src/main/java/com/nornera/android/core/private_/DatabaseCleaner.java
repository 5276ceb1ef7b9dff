package com.nornera.android.core.private_;

import android.content.Context;

import java.util.List;

/**
 * Removes databases the SDK no longer uses.
 */
public final class DatabaseCleaner
{
    private DatabaseCleaner()
    {
    }

    /**
     * Work that deletes each named database of the application. A missing database is skipped.
     */
    public static Runnable deleteDatabases(final Context context, final List<String> databaseNames)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                for (String name : databaseNames)
                {
                    context.deleteDatabase(name);
                }
            }
        };
    }
}
