package com.nornera.android.ads.private_;

import android.support.v7.widget.RecyclerView;

import java.util.WeakHashMap;

/**
 * Implementation of {@link RecyclerView.OnScrollListener} that allows the callback
 * {@link #onPositionChanged(RecyclerView, int, int, int, int, int)} to know the first, last and
 * total positions being visible in view.
 *
 * @see android.support.v7.widget.LinearLayoutManager
 * @see android.support.v7.widget.GridLayoutManager
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener {

  // Weak keys let a RecyclerView that is gone be collected together with its helper.
  private WeakHashMap<RecyclerView, LayoutManagerHelper> helperCache = new WeakHashMap<>();

  protected RecyclerScrollListener() {
    super();
  }

  /**
   * Callback method to be invoked when the RecyclerView has been scrolled. This will be
   * called after the scroll has completed. Will call
   * {@link #onPositionChanged(RecyclerView, int, int, int, int, int)}, dispatching more
   * information about which positions are being shown.
   * <p>
   * This callback will also be called if visible item range changes after a layout calculation.
   * In that case, dx and dy will be 0.
   *
   * @param recyclerView The RecyclerView which scrolled.
   * @param dx The amount of horizontal scroll.
   * @param dy The amount of vertical scroll.
   */
  @Override public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    // The helper is cached per view, so it keeps the LayoutManager from its first use; a manager
    // swapped in later is not picked up.
    LayoutManagerHelper helper = getHelper(recyclerView);
    onPositionChanged(recyclerView, dx, dy, helper.getFirstVisiblePosition(),
        helper.getLastVisiblePosition(), helper.getItemCount());
  }

  /**
   * Callback method to be invoked when the RecyclerView has been scrolled. This will be
   * called after the scroll has completed.
   * <p>
   * This callback will also be called if visible item range changes after a layout calculation.
   * In that case, dx and dy will be 0.
   *
   * @param recyclerView The RecyclerView which scrolled.
   * @param dx The amount of horizontal scroll.
   * @param dy The amount of vertical scroll.
   * @param firstVisiblePosition The adapter position of the first visible item
   *                             or {@link RecyclerView#NO_POSITION} if there aren't any visible
   *                             items.
   * @param lastVisiblePosition The adapter position of the last visible item or
   *                            {@link RecyclerView#NO_POSITION} if there aren't
   *                            any visible items.
   * @param totalItemCount The total number of items in the data set.
   * @see android.support.v7.widget.LinearLayoutManager
   * @see android.support.v7.widget.GridLayoutManager
   */
  public void onPositionChanged(RecyclerView recyclerView, int dx, int dy, int firstVisiblePosition,
      int lastVisiblePosition, int totalItemCount) {

  }

  // Creates a helper lazily on first sight of a view.
  private LayoutManagerHelper getHelper(RecyclerView recyclerView) {
    LayoutManagerHelper helper = helperCache.get(recyclerView);
    if (helper == null) {
      helper = new LayoutManagerHelper(recyclerView);
      helperCache.put(recyclerView, helper);
    }
    return helper;
  }
}
