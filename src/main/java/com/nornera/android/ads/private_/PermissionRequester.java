package com.nornera.android.ads.private_;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.nornera.android.core.permissions.PermissionsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks Android for runtime permissions on behalf of the app and reports which of them are granted.
 * The request runs through a fragment without a view added to the activity, which receives the
 * user's answer and then removes itself. Permissions asked once are remembered, so a refusal can
 * be reported again without asking.
 */
public final class PermissionRequester
{

    private static final String PREFS_NAME = PermissionRequester.class.getName();

    private static final String FRAGMENT_TAG = PermissionRequester.class.getName();

    private static final int REQUEST_CODE = 0x1D1;

    PermissionRequester()
    {
    }

    /**
     * Asks for the permissions not granted yet and reports the outcome of every permission to the
     * listener. When all are granted the outcome is reported at once. A permission asked before and
     * still not granted is reported as denied without asking, unless askIfDenied is true.
     *
     * @param activity    the activity that asks
     * @param permissions the permissions wanted
     * @param askIfDenied whether to ask again for permissions the user refused before
     * @param listener    receives the outcome; may be null
     */
    public void requestPermissions( Activity activity, String[] permissions, boolean askIfDenied, PermissionsListener listener )
    {
        SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences( PREFS_NAME, Context.MODE_PRIVATE );

        Map<String, Boolean> outcome = new HashMap<>();
        List<String> toAsk = new ArrayList<>();
        for ( String permission : permissions )
        {
            if ( isGranted( activity, permission ) )
            {
                outcome.put( permission, true );
            }
            else if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || ( prefs.getBoolean( permission, false ) && !askIfDenied ) )
            {
                // Before Android 6 a permission not granted at install can't be asked for.
                outcome.put( permission, false );
            }
            else
            {
                toAsk.add( permission );
            }
        }

        if ( toAsk.isEmpty() )
        {
            report( listener, outcome );
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        for ( String permission : toAsk )
        {
            editor.putBoolean( permission, true );
        }
        editor.apply();

        RequestFragment fragment = new RequestFragment();
        fragment.permissions = toAsk.toArray( new String[ toAsk.size() ] );
        fragment.outcome = outcome;
        fragment.listener = listener;
        activity.getFragmentManager()
                .beginTransaction()
                .add( fragment, FRAGMENT_TAG )
                .commitAllowingStateLoss();
    }

    private static boolean isGranted( Activity activity, String permission )
    {
        return activity.checkPermission( permission, Process.myPid(), Process.myUid() )
                == PackageManager.PERMISSION_GRANTED;
    }

    private static void report( PermissionsListener listener, Map<String, Boolean> outcome )
    {
        if ( listener != null )
        {
            listener.onPermissionRequestCompleted( outcome );
        }
    }

    /**
     * Fragment without a view that asks for the permissions once it is attached and reports the
     * answer. Recreated by the system it has nothing to report, and only removes itself.
     */
    @TargetApi( Build.VERSION_CODES.M )
    public static final class RequestFragment extends Fragment
    {
        String[] permissions;
        Map<String, Boolean> outcome;
        PermissionsListener listener;

        @Override
        public void onCreate( Bundle savedInstanceState )
        {
            super.onCreate( savedInstanceState );
            if ( permissions == null )
            {
                remove();
                return;
            }
            requestPermissions( permissions, REQUEST_CODE );
        }

        @Override
        public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
        {
            if ( requestCode != REQUEST_CODE || outcome == null )
            {
                return;
            }

            // An interrupted request comes back empty: what was asked counts as denied.
            for ( String permission : this.permissions )
            {
                outcome.put( permission, false );
            }
            for ( int i = 0; i < permissions.length && i < grantResults.length; i++ )
            {
                outcome.put( permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED );
            }

            report( listener, outcome );
            outcome = null;
            remove();
        }

        private void remove()
        {
            if ( getFragmentManager() != null )
            {
                getFragmentManager().beginTransaction().remove( this ).commitAllowingStateLoss();
            }
        }
    }
}
