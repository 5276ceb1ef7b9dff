/*
 * Finds the adapter positions of the first and last items that lie at least partly inside a
 * RecyclerView's padded area, in either scroll orientation. The layout manager is captured once in
 * the constructor, so this helper does not see a layout manager set on the RecyclerView later.
 * Both position queries use findChild over the attached children, scanning from the front or from
 * the back.
 */
package com.nornera.android.ads.private_;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * LayoutManager wrapper that finds the first and last visible items.
 */
@SuppressWarnings("WeakerAccess")
class LayoutManagerHelper {

  private final RecyclerView recyclerView;
  private final RecyclerView.LayoutManager layoutManager;

  LayoutManagerHelper(RecyclerView recyclerView) {
    if (recyclerView == null) {
      throw new NullPointerException("Recycler View is null");
    }

    this.recyclerView = recyclerView;
    this.layoutManager = recyclerView.getLayoutManager();
  }

  /**
   * Reports 0 when the RecyclerView had no layout manager at construction.
   */
  int getItemCount() {
    return layoutManager == null ? 0 : layoutManager.getItemCount();
  }

  /**
   * Scans children from index 0 upward. Returns NO_POSITION when no child overlaps the area,
   * including when there are no children.
   */
  int getFirstVisiblePosition() {
    View child =
        findChild(0, layoutManager.getChildCount(), false, true);
    return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
  }

  /**
   * With no children the scan starts at -1, equal to its end, so it stops at once and NO_POSITION
   * is returned.
   */
  int getLastVisiblePosition() {
    View child =
        findChild(layoutManager.getChildCount() - 1, -1, false, true);
    return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
  }

  private View findChild(int start, int end, boolean completelyVisible,
      boolean acceptPartiallyVisible) {
    OrientationHelper helper;

    if (layoutManager.canScrollVertically()) {
      helper = OrientationHelper.createVerticalHelper(layoutManager);
    } else {
      helper = OrientationHelper.createHorizontalHelper(layoutManager);
    }

    final int paddedStart = helper.getStartAfterPadding();
    final int paddedEnd = helper.getEndAfterPadding();
    // The step is +1 or -1 so one loop serves both directions, and end is exclusive either way.
    final int next = end > start ? 1 : -1;
    View partiallyVisible = null;

    for (int i = start; i != end; i += next) {
      View child = layoutManager.getChildAt(i);
      int childStart = helper.getDecoratedStart(child);
      int childEnd = helper.getDecoratedEnd(child);

      // A child overlaps when it starts before the padded end and ends after the padded start.
      // With bounds 0..1000, a child spanning -50..40 counts and one spanning 1000..1200 does not.
      if (childStart < paddedEnd && childEnd > paddedStart) {
        // Both callers pass false, so the first overlapping child in scan order is returned here.
        if (!completelyVisible) {
          return child;
        }

        if (childStart >= paddedStart && childEnd <= paddedEnd) {
          return child;
        }

        // When a fully visible child is required, the first partly visible one is kept as the
        // fallback result.
        if (acceptPartiallyVisible && partiallyVisible == null) {
          partiallyVisible = child;
        }
      }
    }

    return partiallyVisible;
  }
}
