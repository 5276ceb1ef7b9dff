package com.nornera.android.ads.nativeads.adapters;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.nativeads.NativeAdViewMapper;
import com.nornera.android.ads.nativeads.adapters.NativeAdAdapter.ViewHolder;
import com.nornera.android.ads.private_.RecyclerAdapterWrapper;
import com.nornera.android.ads.private_.RecyclerScrollListener;
import com.nornera.android.common.core.SdkEnvironment;
import com.nornera.android.core.annotations.ApiAccess;

import java.lang.ref.WeakReference;

/**
 * A RecyclerAdapter wrapper that inserts native ads among the items of an original adapter.
 * <p> To populate a RecyclerView using this API: </p>
 * <ol>
 * <li>Construct this wrapper by calling {@link #NativeAdRecyclerAdapter(Context,
 * RecyclerView.Adapter, int)}.</li>
 * <li>Call {@link #loadAds(AdRequest)} with an {@link AdRequest}</li>
 * <li>Set the {@link RecyclerView} to use this object
 * (i.e. using {@link RecyclerView#setAdapter(RecyclerView.Adapter)}</li>
 * <li>Before Activity destroy, call {@link #destroy()} and assign null to this object and the Activity</li>
 * </ol>
 * <p></p>
 *
 * @see #NativeAdRecyclerAdapter(Context, RecyclerView.Adapter, int)
 * @see #loadAds(AdRequest)
 * @see #getAdjustedPosition(int)
 * @see #getOriginalAdapter()
 * @see #destroy()
 * @see #setOnScrollListener(RecyclerView.OnScrollListener)
 */
@ApiAccess
public class NativeAdRecyclerAdapter extends RecyclerView.Adapter
{
    private final RecyclerView.Adapter mOriginalAdapter;
    private final NativeAdAdapter mManager;
    private RecyclerView.OnScrollListener mExternalScrollListener;
    private WeakReference<RecyclerView> mRecyclerViewRef;
    private RecyclerView.AdapterDataObserver mDataObserver;

    /**
     * Added alongside any other listeners on the RecyclerView, unlike the ListView version, which
     * replaces them.
     */
    private RecyclerScrollListener mOnScrollListener = new RecyclerScrollListener()
    {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            if (mExternalScrollListener != null)
            {
                mExternalScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onPositionChanged(RecyclerView view, int dx, int dy, int firstVisibleItem, int lastVisibleItem, int totalItemCount)
        {
            // The range arrives already inclusive from RecyclerScrollListener, so no conversion is
            // done here.
            mManager.onVisibleRangeChanged(firstVisibleItem, lastVisibleItem);

            if (mExternalScrollListener != null)
            {
                // Only dx and dy reach the external listener; the computed visible range is not
                // passed on.
                mExternalScrollListener.onScrolled(view, dx, dy);
            }
        }
    };

    /**
     * See {@link #NativeAdRecyclerAdapter(Context, RecyclerView.Adapter, int, int, NativeAdViewMapper)}.
     *
     * @see #NativeAdRecyclerAdapter(Context, RecyclerView.Adapter, int, int, NativeAdViewMapper)
     * @see #loadAds(AdRequest)
     */
    public NativeAdRecyclerAdapter(Context context, RecyclerView.Adapter adapter, @LayoutRes int resource)
    {
        this(context, adapter, resource, -1, null);
    }

    /**
     * See {@link #NativeAdRecyclerAdapter(Context, RecyclerView.Adapter, int, int, NativeAdViewMapper)}.
     *
     * @see #NativeAdRecyclerAdapter(Context, RecyclerView.Adapter, int, int, NativeAdViewMapper)
     * @see #loadAds(AdRequest)
     */
    public NativeAdRecyclerAdapter(Context context, RecyclerView.Adapter adapter, @LayoutRes int resource, NativeAdViewMapper viewMapper)
    {
        this(context, adapter, resource, -1, viewMapper);
    }

    /**
     * See {@link #NativeAdRecyclerAdapter(Context, RecyclerView.Adapter, int, int, NativeAdViewMapper)}.
     *
     * @see #NativeAdRecyclerAdapter(Context, RecyclerView.Adapter, int, int, NativeAdViewMapper)
     * @see #loadAds(AdRequest)
     */
    public NativeAdRecyclerAdapter(Context context, RecyclerView.Adapter adapter, @LayoutRes int resource, @IdRes int adFeedItemResId)
    {
        this(context, adapter, resource, adFeedItemResId, null);
    }

    /**
     * Construct this object with the provided context, original content adapter and the {@link
     * NativeAdViewMapper}.
     *
     * @param context         The context to use
     * @param resource        The resource ID for the layout file used to render ads.
     * @param adapter         The original content adapter
     * @param adFeedItemResId The id of the ad view inside the layout file, or -1.
     * @param viewMapper      the {@link NativeAdViewMapper} used for the ad views, may be null
     */
    public NativeAdRecyclerAdapter(Context context, RecyclerView.Adapter adapter, @LayoutRes int resource, @IdRes int adFeedItemResId, NativeAdViewMapper viewMapper)
    {

        SdkEnvironment.initialize(context);

        // The observer is registered before mManager is assigned; a notification during
        // construction would reach a null manager.
        registerDataSetObserver(adapter);
        this.mOriginalAdapter = adapter;
        this.mRecyclerViewRef = new WeakReference<>(null);
        NativeAdAdapter.OnAdInsertedListener internalInsertListener = new NativeAdAdapter.OnAdInsertedListener()
        {
            /*
             * Notify RecyclerView that a new item has been inserted at the given position.
			 */
            @Override
            public void onAdInserted(int position)
            {
                // Only the inserted ad position is notified, so RecyclerView can animate it and
                // keep the other views.
                notifyItemInserted(position);
            }
        };

        this.mManager = new NativeAdAdapter(context, new RecyclerAdapterWrapper(adapter), resource, adFeedItemResId, internalInsertListener, viewMapper);
    }

    /**
     * Requests ads to be displayed among the items of the original adapter.
     *
     * @param adRequest the request used to load the ads
     */
    public void loadAds(AdRequest adRequest)
    {
        this.mManager.requestAds(adRequest);
    }

    /*
     * Propagates data changes of the original adapter to this adapter,
     * mapping the positions to account for the inserted ads.
	 */
    private void registerDataSetObserver(RecyclerView.Adapter adapter)
    {
        mDataObserver = new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onChanged()
            {
                mManager.removeExcessAds();
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount)
            {
                // Both ends are mapped into this adapter, so a range that spans an ad reaches its
                // last content item (the ad inside is refreshed with it).
                int adjustedStart = getAdjustedPosition(positionStart);
                notifyItemRangeChanged(adjustedStart, getAdjustedPosition(positionStart + itemCount - 1) - adjustedStart + 1);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload)
            {
                int adjustedStart = getAdjustedPosition(positionStart);
                notifyItemRangeChanged(adjustedStart, getAdjustedPosition(positionStart + itemCount - 1) - adjustedStart + 1, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount)
            {
                notifyItemRangeInserted(getAdjustedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
            {
                // A move can change how ads sit between items, so the whole set is refreshed.
                notifyDataSetChanged();
            }

            /*
			 * A range of items has been removed (and possibly
			 * its ads, of course); notify our adapter counterpart accordingly.
			 */
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount)
            {
                // Excess ads are removed first so their positions are notified before content
                // removal; the content start is then mapped using the ads that remain.
                Iterable<Integer> removedAds = mManager.removeExcessAds();
                for (int ad : removedAds)
                {
                    notifyItemRemoved(ad);
                }
                int adjustedPositionStart = getAdjustedPosition(positionStart);
                notifyItemRangeRemoved(adjustedPositionStart, itemCount);
            }
        };
        adapter.registerAdapterDataObserver(mDataObserver);
    }

    /**
     * Calculates the number of items in RecyclerView, ads included.
     *
     * @return total item count, ads included.
     */
    @Override
    public int getItemCount()
    {
        return this.mManager.getTotalItemCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        return this.mManager.getItemViewType(position);
    }

    @Override
    public long getItemId(int position)
    {
        return this.mManager.getItemId(position);
    }

    /**
     * Sets a {@link RecyclerView.OnScrollListener} that receives the scroll events of this
     * adapter's RecyclerView.
     *
     * @param l the listener to forward the scroll events to, or null.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener l)
    {
        this.mExternalScrollListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        updateRecyclerViewInstance(parent);
        // Ad view types get a manager-built holder wrapped in AdViewHolder; other types go
        // straight to the original adapter, so its own holders reach its bind calls unchanged.
        return this.mManager.isAdItemViewType(viewType) ? new AdViewHolder(this.mManager.createViewHolder(this.mManager.createView(parent))) : this.mOriginalAdapter
                .onCreateViewHolder(parent, viewType);
    }

    /*
     * Registers the internal scroll listener on the parent RecyclerView
     * the first time one is seen.
     */
    private void updateRecyclerViewInstance(ViewGroup parent)
    {
        // Registers once per held RecyclerView; a new view is seen only after the weak reference
        // is cleared.
        if (this.mRecyclerViewRef.get() == null)
        {
            if (parent instanceof RecyclerView)
            {
                RecyclerView lv = (RecyclerView) parent;
                lv.addOnScrollListener(mOnScrollListener);
                this.mRecyclerViewRef = new WeakReference<>(lv);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // A holder is bound by its wrapper class rather than its position, so recycled ad holders
        // never reach the original adapter.
        if (holder instanceof AdViewHolder)
        {
            this.mManager.bindViewHolder(((AdViewHolder) holder).getHolder(), position);
        }
        else
        {
            // The original adapter receives its own position, with ads before it subtracted.
            this.mOriginalAdapter.onBindViewHolder(holder, this.mManager.toContentPosition(position));
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder)
    {
        // Recycling and attach callbacks for content holders go to the original adapter; ad
        // holders use the default behaviour.
        return holder instanceof AdViewHolder ? super.onFailedToRecycleView(holder) : this.mOriginalAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
    {
        if (holder instanceof AdViewHolder)
        {
            super.onViewAttachedToWindow(holder);
        }
        else
        {
            this.mOriginalAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder)
    {
        if (holder instanceof AdViewHolder)
        {
            super.onViewDetachedFromWindow(holder);
        }
        else
        {
            this.mOriginalAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        if (holder instanceof AdViewHolder)
        {
            super.onViewRecycled(holder);
        }
        else
        {
            this.mOriginalAdapter.onViewRecycled(holder);
        }
    }

    /**
     * Converts a position of the original adapter into the matching position in this adapter,
     * taking the inserted ads into account.
     *
     * @return the position in this adapter.
     */
    public int getAdjustedPosition(int originalPosition)
    {
        // The manager maps an original-adapter position to the position in this adapter, counting
        // the ads placed before it.
        return this.mManager.toAdapterPosition(originalPosition);
    }

    /**
     * Should be called when the Activity hosting the RecyclerView this adapter is being set is
     * destroyed or the adapter is discarded.
     */
    public void destroy()
    {
        // The manager is released, and the data observer (once) and scroll listener are removed.
        this.mManager.destroy();
        if (mDataObserver != null)
        {
            this.mOriginalAdapter.unregisterAdapterDataObserver(mDataObserver);
            mDataObserver = null;
        }
        RecyclerView recyclerView = this.mRecyclerViewRef.get();
        if (recyclerView != null)
        {
            recyclerView.removeOnScrollListener(mOnScrollListener);
        }
    }

    /**
     * Gets the original content {@link RecyclerView.Adapter}.
     *
     * @return returns this NativeAdRecyclerAdapter's original content adapter.
     */
    public RecyclerView.Adapter getOriginalAdapter()
    {
        return mOriginalAdapter;
    }

    /*
     * Wrapper class that holds an inner ViewHolder and provides distinction from
     * original content ViewHolders.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The manager's holder is kept so it can be bound again on every reuse.
         */
        private final ViewHolder holder;

        public AdViewHolder(ViewHolder holder)
        {
            // The RecyclerView holder uses the same item view as the wrapped holder.
            super(holder.getItemView());
            this.holder = holder;
        }

        public ViewHolder getHolder()
        {
            return holder;
        }
    }
}
