/*
 * Makes the fragment an SDK activity shows. It travels to the activity as an Intent extra, so it
 * is Serializable; the activity calls build with itself and the intent's extras.
 */
package com.nornera.android.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import java.io.Serializable;

public abstract class FragmentBuilder<T> implements Serializable
{

  /**
   * @return the fragment made by createFragment, as the builder's fragment type
   */
  @SuppressWarnings("unchecked")
  public T build(Activity activity, Bundle arguments)
  {
    return (T) createFragment(activity, arguments);
  }

  /**
   * Creates the fragment for the given activity and arguments.
   */
  public abstract Fragment createFragment(Activity activity, Bundle arguments);
}
