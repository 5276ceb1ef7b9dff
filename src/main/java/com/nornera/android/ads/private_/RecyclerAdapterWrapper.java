/*
 * Adapts a RecyclerView.Adapter to AdAdapter. RecyclerView adapters declare no view-type count, so
 * type information comes from scanning every item.
 */
package com.nornera.android.ads.private_;

import android.support.v7.widget.RecyclerView;

import com.nornera.android.ads.R;

import java.util.HashSet;
import java.util.Set;

public class RecyclerAdapterWrapper implements AdAdapter {
  private RecyclerView.Adapter adapter;

  public RecyclerAdapterWrapper(RecyclerView.Adapter adapter) {
    this.adapter = adapter;
  }

  @Override public int getCount() {
    return adapter.getItemCount();
  }

  @Override public int getItemViewType(int position) {
    return adapter.getItemViewType(position);
  }

  @Override public int getViewTypeCount() {
    return getViewTypes().size();
  }

  /**
   * Starts at the ilm_native_ad resource id and steps up past every type in use. If that id and
   * the next one are both taken, the result is the id + 2.
   */
  @Override public int getFreeViewType() {
    int viewType = R.id.ilm_native_ad;
    Set<Integer> viewTypes = getViewTypes();
    while (viewTypes.contains(viewType)) {
      viewType += 1;
    }
    return viewType;
  }

  /**
   * Always null, since a RecyclerView.Adapter has no item accessor.
   */
  @Override public Object getItem(int position) {
    return null;
  }

  @Override public long getItemId(int position) {
    return adapter.getItemId(position);
  }

  /**
   * Makes one getItemViewType call per item on every use. An empty adapter gives an empty set, so
   * the type count is 0.
   */
  private Set<Integer> getViewTypes() {
    Set<Integer> viewTypes = new HashSet<>();
    int itemCount = adapter.getItemCount();
    for (int i = 0; i < itemCount; i++) {
      viewTypes.add(adapter.getItemViewType(i));
    }
    return viewTypes;
  }
}
