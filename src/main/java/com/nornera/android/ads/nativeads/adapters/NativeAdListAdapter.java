package com.nornera.android.ads.nativeads.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.nativeads.NativeAdViewMapper;
import com.nornera.android.ads.nativeads.adapters.NativeAdAdapter.ViewHolder;
import com.nornera.android.ads.private_.BaseAdapterWrapper;
import com.nornera.android.common.core.SdkEnvironment;
import com.nornera.android.core.annotations.ApiAccess;

import java.lang.ref.WeakReference;

/**
 * <p>
 * A ListView adapter wrapper that inserts native ads among the items of an original adapter.
 * </p> <p> To populate a ListView using this API: </p> <ol> <li>Construct
 * this wrapper by calling {@link #NativeAdListAdapter(Context, BaseAdapter, int)}.</li> <li>Call
 * {@link #loadAds(AdRequest)} with an {@link AdRequest}</li> <li>Set
 * the ListView to use this NativeAdListAdapter object</li>
 * <li>Before Activity destroy, call {@link #destroy()} and assign null to the Activity and this
 * object </li> </ol> <p></p>
 *
 * @see #NativeAdListAdapter(Context, BaseAdapter, int)
 * @see #loadAds(AdRequest)
 * @see #getOriginalAdapter()
 * @see #destroy()
 * @see #setOnScrollListener(AbsListView.OnScrollListener)
 */
@ApiAccess
public class NativeAdListAdapter extends BaseAdapter
{
    /**
     * Both the original adapter and the manager are fixed at construction; position mapping and
     * item counts all go through the manager, which wraps the same original adapter.
     */
    private final BaseAdapter mOriginalAdapter;
    private final NativeAdAdapter mManager;

    private AbsListView.OnScrollListener mExternalScrollListener;
    private DataSetObserver mDataSetObserver;
    /**
     * Held weakly so this adapter does not keep the ListView alive; it starts as a reference to
     * null so the first getView call can register the scroll listener.
     */
    private WeakReference<ListView> mListViewRef;

    /**
     * Installed on the ListView in place of any listener set there directly, so outside code must
     * register through setOnScrollListener to keep receiving scroll events.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if (mExternalScrollListener != null)
            {
                mExternalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // The ListView reports a first index and a count, while the manager takes an inclusive
            // range: first 3 with 5 visible gives 3 to 7. With no visible items the last index
            // falls one below the first.
            int lastVisibleItem = (firstVisibleItem + visibleItemCount) - 1;
            // The manager hears about the new range before the external listener is called.
            mManager.onVisibleRangeChanged(firstVisibleItem, lastVisibleItem);

            if (mExternalScrollListener != null)
            {
                mExternalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    /**
     * See {@link #NativeAdListAdapter(Context, BaseAdapter, int, int, NativeAdViewMapper)}.
     *
     * @see #NativeAdListAdapter(Context, BaseAdapter, int, int, NativeAdViewMapper)
     * @see #loadAds(AdRequest)
     */
    public NativeAdListAdapter(Context context, BaseAdapter adapter, @LayoutRes int resource)
    {
        // -1 is passed for adFeedItemResId, and null for viewMapper.
        this(context, adapter, resource, -1, null);
    }

    /**
     * See {@link #NativeAdListAdapter(Context, BaseAdapter, int, int, NativeAdViewMapper)}.
     *
     * @see #NativeAdListAdapter(Context, BaseAdapter, int, int, NativeAdViewMapper)
     * @see #loadAds(AdRequest)
     */
    public NativeAdListAdapter(Context context, BaseAdapter adapter, @LayoutRes int resource, NativeAdViewMapper viewMapper)
    {
        this(context, adapter, resource, -1, viewMapper);
    }

    /**
     * See {@link #NativeAdListAdapter(Context, BaseAdapter, int, int, NativeAdViewMapper)}.
     *
     * @see #NativeAdListAdapter(Context, BaseAdapter, int, int, NativeAdViewMapper)
     * @see #loadAds(AdRequest)
     */
    public NativeAdListAdapter(Context context, BaseAdapter adapter, @LayoutRes int resource, @IdRes int adFeedItemResId)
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
    public NativeAdListAdapter(Context context, BaseAdapter adapter, @LayoutRes int resource, @IdRes int adFeedItemResId, NativeAdViewMapper viewMapper)
    {
        // The SDK is initialized before the manager is built from this context.
        SdkEnvironment.initialize(context);

        // The observer is registered before the manager field is assigned; its callbacks read
        // mManager, so a change notified while the constructor is still running would find it
        // null.
        registerDataSetObserver(adapter);
        this.mOriginalAdapter = adapter;
        this.mListViewRef = new WeakReference<>(null);

        NativeAdAdapter.OnAdInsertedListener internalInsertListener = new NativeAdAdapter.OnAdInsertedListener()
        {
            /*
             * Notify ListView that a new ad has been inserted, refreshing its views.
             */
            @Override
            public void onAdInserted(int position)
            {
                // The position is ignored; a ListView can only refresh as a whole.
                notifyDataSetChanged();
            }
        };

        // The original adapter is wrapped so the shared manager can read its content without
        // depending on the ListView adapter type.
        this.mManager = new NativeAdAdapter(context, new BaseAdapterWrapper(adapter), resource, adFeedItemResId, internalInsertListener, viewMapper);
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
     * Propagates data changes of the original adapter, removing ads
     * that no longer fit in the content.
     */
    private void registerDataSetObserver(final BaseAdapter adapter)
    {
        mDataSetObserver = new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                // Ads beyond the new content size are dropped before the ListView is told to
                // refresh, so getCount already excludes them when it asks.
                mManager.removeExcessAds();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated()
            {
                notifyDataSetInvalidated();
            }
        };
        adapter.registerDataSetObserver(mDataSetObserver);
    }

    @Override
    public int getCount()
    {
        // Content items plus inserted ads.
        return this.mManager.getTotalItemCount();
    }

    @Override
    public int getViewTypeCount()
    {
        // The manager's view-type count, so content and ad types all fit below it for the
        // ListView recycler.
        return this.mManager.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        return this.mManager.getItemViewType(position);
    }

    @Override
    public Object getItem(int position)
    {
        return this.mManager.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        return this.mManager.getItemId(position);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return this.mOriginalAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean hasStableIds()
    {
        return this.mOriginalAdapter.hasStableIds();
    }

    /**
     * Ad rows are always enabled; other rows map back to the original adapter's position.
     */
    @Override
    public boolean isEnabled(int position)
    {
        return this.mManager.hasAdAt(position) || this.mOriginalAdapter
                .isEnabled(this.mManager.toContentPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Runs on every getView call but only takes effect while no ListView is held.
        updateListViewInstance(parent);
        return this.mManager.hasAdAt(position) ? getAdItemView(position, convertView, parent) : this.mOriginalAdapter
                .getView(this.mManager.toContentPosition(position), convertView, parent);
    }

    /*
     * Registers the internal scroll listener on the parent ListView
     * the first time one is seen.
     */
    private void updateListViewInstance(ViewGroup parent)
    {
        if (this.mListViewRef.get() == null)
        {
            if (parent instanceof ListView)
            {
                ListView lv = (ListView) parent;
                this.mListViewRef = new WeakReference<>(lv);
                // This replaces any scroll listener already set on the ListView.
                lv.setOnScrollListener(mOnScrollListener);
            }
        }
    }

    private View getAdItemView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view is reused for an ad only when its tag is an ad ViewHolder; content rows
        // never carry one, so they are rebuilt and never bound as ads.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder))
        {
            convertView = this.mManager.createView(parent);
            convertView.setTag(this.mManager.createViewHolder(convertView));
        }

        this.mManager.bindViewHolder((ViewHolder) convertView.getTag(), position);

        return convertView;
    }

    /**
     * Gets the original content {@link BaseAdapter}.
     *
     * @return returns this NativeAdListAdapter's original content adapter.
     */
    public BaseAdapter getOriginalAdapter()
    {
        return mOriginalAdapter;
    }

    /**
     * Sets an {@link AbsListView.OnScrollListener} that receives the scroll events of this
     * adapter's ListView.
     *
     * @param l the listener to forward the scroll events to, or null.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener l)
    {
        this.mExternalScrollListener = l;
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
     * Should be called when the Activity hosting the ListView this adapter is being set is
     * destroyed or the adapter is discarded.
     */
    public void destroy()
    {
        // The manager is released and the observer leaves the original adapter, once.
        this.mManager.destroy();
        if (mDataSetObserver != null)
        {
            this.mOriginalAdapter.unregisterDataSetObserver(mDataSetObserver);
            mDataSetObserver = null;
        }
    }
}
