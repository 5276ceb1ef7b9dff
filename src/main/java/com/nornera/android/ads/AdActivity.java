/*
 * Hosts a full-screen ad fragment described by launch parameters. newIntent packs the fragment
 * builder, the theme and any arguments into the intent's extras. onCreate rebuilds the fragment
 * from those extras and attaches it under the class log tag. Back presses go to the fragment
 * first, and failures are reported before the activity closes.
 */
package com.nornera.android.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.ActivityLaunchParams;
import com.nornera.android.ads.private_.BaseAdFragment;
import com.nornera.android.common.core.SdkEnvironment;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentBuilder;

@SuppressLint("Registered")
@ApiAccess
public class AdActivity extends Activity {

  private static final String TAG = LogTags.forClass(AdActivity.class);

  public static final String EXTRA_PARAM_FRAGMENT_BUILDER = "fragmentBuilder";
  public static final String EXTRA_PARAM_THEME_RES_ID = "themeResId";

  private BaseAdFragment mAdFragment;

  public static void startActivity(Context context, ActivityLaunchParams params) {
    Intent intent = newIntent(context, params);
    // A non-activity context, such as the application, cannot start an activity without
    // FLAG_ACTIVITY_NEW_TASK; an activity context keeps the ad in its own task.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  @VisibleForTesting
  public static Intent newIntent(Context context, ActivityLaunchParams params) {
    Intent intent = new Intent(context, params.getActivityClass());
    intent.putExtra(EXTRA_PARAM_FRAGMENT_BUILDER, params.getFragmentFactory());
    intent.putExtra(EXTRA_PARAM_THEME_RES_ID, params.getThemeResId());
    // Arguments go into the same extras bundle that onCreate hands to the fragment builder.
    if (params.getArguments() != null) {
      intent.putExtras(params.getArguments());
    }
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme has to be set before super.onCreate to take effect; a missing extra yields 0.
    setTheme(getIntent().getIntExtra(EXTRA_PARAM_THEME_RES_ID, 0));
    super.onCreate(savedInstanceState);

    try {
      SdkEnvironment.initialize(this);

      // When the ads module is not initialized, no fragment is added and onResume then finishes
      // the activity.
      if (AdsModules.adsModule.isInitialized()) {
        // Reuse the ad fragment already attached to this activity, if any
        mAdFragment = (BaseAdFragment) getFragmentManager().findFragmentByTag(TAG);
        if (mAdFragment == null) {
          mAdFragment = (BaseAdFragment) ((FragmentBuilder) getIntent()
              .getSerializableExtra(EXTRA_PARAM_FRAGMENT_BUILDER)).build(this, getIntent().getExtras());
          getFragmentManager().beginTransaction().add(android.R.id.content, mAdFragment, TAG).commit();
        }
      }
    } catch (Throwable e) {
      onError(e);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!AdsModules.adsModule.isInitialized()) {
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    try {
      boolean handled = false;
      // The field stays null when the module was not initialized or creation failed, so the
      // default back handling runs.
      if (mAdFragment != null) {
        handled = mAdFragment.onBackPressed();
      }
      if (!handled) {
        super.onBackPressed();
      }
    } catch (Throwable e) {
      onError(e);
    }
  }

  /**
   * Finishing after the report keeps a half-built ad screen from staying open.
   */
  private void onError(Throwable e) {
    CommonServices.getErrorNotifier().notifyError(TAG, e, AdsModules.adsModule);
    finish();
  }
}
