package com.nornera.android.ads.private_;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.nornera.android.core.util.ConnectivityChecker;
import com.nornera.android.core.util.RecyclerViewSupport;

/**
 * Set of utility methods only used internally on Ads Core
 */
public final class ViewUtils
{
    /**
     * Scratch rect shared by every getVisibilityState call; each call overwrites it with the
     * view's global visible rect.
     */
    private static final Rect tempRect = new Rect();

    /**
     * Removes a given view from its parent view.
     */
    public static boolean removeFromParent(View view)
    {
        // Only a ViewGroup parent can remove a child; with no parent or another kind of parent the
        // view stays in place and false is returned.
        if (view != null && view.getParent() != null && view.getParent() instanceof ViewGroup)
        {
            final ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.removeView(view);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Verify if current view is inside a container that supports scroll
     */
    public static boolean isInScrollContainer(@Nullable View view)
    {
        if (view == null)
        {
            return false;
        }

        // Walks every ancestor up to the root and stops at the first scrolling one.
        ViewParent parent = view.getParent();
        while (parent != null)
        {
            // RecyclerViewSupport.isAvailable() is tested first so RecyclerView is only referenced
            // when that class is present.
            if (parent instanceof ScrollView ||
                    parent instanceof ListView ||
                    parent instanceof GridView ||
                    (RecyclerViewSupport.isAvailable() && parent instanceof RecyclerView))
            {
                return true;
            }

            parent = parent.getParent();

        }

        return false;
    }

    /**
     * Removes the listener through the method name the running API level provides; a null observer
     * is ignored.
     */
    public static void removeGlobalLayoutListener(@Nullable ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener)
    {
        if (viewTreeObserver == null)
        {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            //noinspection deprecation
            viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
        }
        else
        {
            viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Utility method used to verify if the view is attached to the window.
     *
     * @param view view to check
     * @return true if view is attached
     */
    public static boolean isViewAttached(@Nullable View view)
    {
        if (view == null)
        {
            return false;
        }

        // isAttachedToWindow exists from KITKAT on; earlier levels take a non-null handler as the
        // sign of attachment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return view.isAttachedToWindow();
        }
        else
        {
            return view.getHandler() != null;
        }
    }

    /**
     * Utility method used to fill the given rect with the current view dimensions.
     *
     * @param view view to check
     * @param outRect rect to fill
     * @return true if the view is not null
     */
    public static boolean getScreenBounds(@Nullable View view, Rect outRect)
    {
        if (view == null) return false;

        // Example: a 100x50 view whose top-left is at (10, 20) on screen fills outRect with (10,
        // 20, 110, 70).
        final int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        outRect.set(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
        return true;
    }

    /**
     * Verify if the view is visible.
     *
     * @param view view to check.
     * @return true if view is visible
     */
    public static boolean isVisible(@Nullable View view)
    {
        // With threshold 0, state 2 is never returned, so any state but 1 counts as visible.
        return getVisibilityState(view, 0) != 1;
    }

    /**
     * Utility method used to calculate the current visibility state based on a threshold provided.
     *
     * @param view      View to be checked
     * @param threshold Visibility threshold, in percent
     * @return 1 if not visible, 2 if visible below the threshold and 3 otherwise
     */
    public static int getVisibilityState(@Nullable View view, int threshold)
    {
        final ConnectivityChecker connectivityChecker = AdsServices.getConnectivityChecker();

        // Without network connectivity the view is reported as not visible, just as when it is
        // null, detached or in a hidden window.
        if (view == null || view.getWindowVisibility() != View.VISIBLE || !isViewAttached(view) || !connectivityChecker.isConnected())
        {
            return 1;
        }

        // Any ancestor that is INVISIBLE, GONE or fully transparent hides the view; the walk ends
        // at the first parent that is not a View, or at null.
        Object current = view;
        while (current instanceof View)
        {
            final View currentView = (View) current;

            if (currentView.getVisibility() != View.VISIBLE)
            {
                return 1;
            }

            if (currentView.getAlpha() <= 0)
            {
                return 1;
            }

            current = currentView.getParent();
        }

        // Workaround for API23 or lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
        {
            // A chain that ends in null, rather than in a non-View parent, counts as not visible
            // here.
            if (view.getVisibility() == View.VISIBLE && current == null)
            {
                return 1;
            }
        }

        // False when no part of the view is visible; on true, tempRect holds the visible part.
        if (!view.getGlobalVisibleRect(tempRect))
        {
            return 1;
        }

        if (threshold > 0)
        {
            // The products with 100 and with threshold are done in long. Example: a 100x200 view
            // with a visible 100x50 part and threshold 50 gives 500000 < 1000000, so 2.
            final long tempRectArea = (long) tempRect.height() * tempRect.width();
            final long viewBoundsArea = (long) view.getHeight() * view.getWidth();

            // A view with zero width or height skips the threshold test and is reported as 3.
            if (viewBoundsArea > 0 && tempRectArea * 100 < viewBoundsArea * threshold)
            {
                return 2;
            }
        }

        return 3;
    }

    /**
     * A view counts as its own descendant. result is returned only for a null descendant;
     * otherwise a missing ancestor gives false.
     */
    public static boolean isDescendant(View ancestor, View descendant, boolean result)
    {
        if (descendant == null) return result;

        Object current = descendant;
        while (current instanceof View)
        {
            final View currentView = (View) current;
            if (currentView == ancestor) return true;
            current = currentView.getParent();
        }
        return false;
    }
}
