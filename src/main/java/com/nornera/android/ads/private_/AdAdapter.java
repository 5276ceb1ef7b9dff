/*
 * Read-only access to an adapter's item counts, items, ids and view types.
 */
package com.nornera.android.ads.private_;

public interface AdAdapter {

  int getCount();

  Object getItem(int position);

  long getItemId(int position);

  int getItemViewType(int position);

  int getViewTypeCount();

  int getFreeViewType();
}
