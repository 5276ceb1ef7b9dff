/*
 * Adapts a list-style BaseAdapter to AdAdapter by forwarding each call to it unchanged.
 */
package com.nornera.android.ads.private_;

import android.widget.BaseAdapter;

public class BaseAdapterWrapper implements AdAdapter {
  private BaseAdapter adapter;

  public BaseAdapterWrapper(BaseAdapter adapter) {
    this.adapter = adapter;
  }

  @Override public int getCount() {
    return adapter.getCount();
  }

  @Override public int getItemViewType(int position) {
    return adapter.getItemViewType(position);
  }

  @Override public int getViewTypeCount() {
    return adapter.getViewTypeCount();
  }

  /**
   * BaseAdapter view types run from 0 to count - 1, so the count itself is the first unused type.
   * For example, an adapter with 3 types gives 3.
   */
  @Override public int getFreeViewType() {
    return adapter.getViewTypeCount();
  }

  @Override public Object getItem(int position) {
    return adapter.getItem(position);
  }

  @Override public long getItemId(int position) {
    return adapter.getItemId(position);
  }
}
