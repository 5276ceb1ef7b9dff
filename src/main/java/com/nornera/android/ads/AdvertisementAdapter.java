/*
 * Wraps a list adapter and interleaves ad rows into it at fixed intervals. Ad slots are computed
 * from the wrapped item count. The first time a slot is bound, an ad view is inflated for it and
 * told to load, but it only becomes a row once loaded, when the listener recounts loaded views and
 * notifies. Until then the slot shows wrapped content, and getPosition maps each outer position
 * back to a wrapped one by subtracting the loaded ad rows before it. Observers are attached to the
 * wrapped adapter, and slots are regenerated when the wrapped count changes at a notify.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementAdapter extends BaseAdapter {

    /**
     * Used only as a switch label in getView; the view type reported for ad rows comes from
     * getItemViewType.
     */
    private static final int TYPE_AD = 853125;

    private final BaseAdapter mAdapter;
    /**
     * Ad views keyed by outer list position; a held view counts as a row only once it is loaded.
     */
    private final SparseArray<AdView> mAdViewsHolder;
    private final LayoutInflater mInflater;
    private final int mAdViewLayoutId;
    private final int mAdsInterval;

    private List<Integer> mAdPositions;
    /**
     * Number of held views that are loaded; getCount adds it to the wrapped count.
     */
    private int mAdLoadedCount;
    private AdViewListener mAdViewListener;
    private int mListSize;

    public AdvertisementAdapter(Context context, BaseAdapter adapter, int adViewLayoutId, int adsInterval) {
        mAdapter = adapter;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdViewLayoutId = adViewLayoutId;
        mAdsInterval = adsInterval;
        mAdPositions = new ArrayList<>();
        mAdViewsHolder = new SparseArray<AdView>();

        mAdViewListener = new AdViewListener() {
            @Override
            public void onAdViewReady(AdView adView) {
                // Every ad view is held from its inflation on, so the rows are the held views that
                // are loaded; a refreshed view adds no second row.
                mAdLoadedCount = 0;
                for (int i = 0; i < mAdViewsHolder.size(); i++) {
                    if (mAdViewsHolder.valueAt(i).isLoaded()) {
                        mAdLoadedCount++;
                    }
                }
                notifyDataSetChanged();
            }

            // A failed ad leaves the counts alone, so its slot keeps showing content, and getView
            // asks it to load again the next time that slot is bound while it is not loading.
            @Override
            public void onAdError(AdView adView, AdError adError) {
            }
        };

        this.reload();
    }

    /**
     * Drops the held views of old slots from index newSize-1 onward and takes the loaded ones off
     * the count; with three old slots and two new, start is 1 and old indices 1 and 2 are removed.
     * Old slots before that index keep their views.
     */
    private void recreateViewHash(List<Integer> newAdPositions, List<Integer> oldAdPositions) {
        int oldSize = oldAdPositions.size();
        int start = Math.max(0, newAdPositions.size() - 1);

        for (int i = start; i < oldSize; i++) {
            final int position = oldAdPositions.get(i);
            final AdView adView = mAdViewsHolder.get(position);
            if (adView != null) {
                mAdViewsHolder.remove(position);
                if(adView.isLoaded())
                    mAdLoadedCount--;
            }
        }
    }

    /**
     * Each slot sits adsInterval items after the previous content run, shifted by one for every
     * slot before it; with 10 items and interval 4, i takes 0, 4 and 8, and the slots are 4, 9 and
     * 14. adsInterval must be positive for the loop to advance.
     */
    private List<Integer> generateAdPositions(int adsInterval) {
        List<Integer> positions = new ArrayList<>();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i += adsInterval) {
            positions.add(i + positions.size() + adsInterval);
        }
        return positions;
    }

    private void reload() {
        // The old list is still needed by recreateViewHash, so it is replaced only afterwards; in
        // the constructor the old list is empty and nothing is removed.
        List<Integer> newAdPositions = generateAdPositions(mAdsInterval);
        recreateViewHash(newAdPositions, mAdPositions);
        mListSize = mAdapter.getCount();
        mAdPositions = newAdPositions;
    }

    private boolean isAdRegisteredPosition(int position) {
        for (Integer integer : mAdPositions) {
            // Unboxes the Integer, so this compares values rather than references.
            if (integer == position) {
                return true;
            }
        }
        return false;
    }

    private boolean isAdType(int position) {
        final AdView adView = mAdViewsHolder.get(position);
        return (adView != null && adView.isLoaded());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (isAdType(position) ? TYPE_AD : 0) {
            case TYPE_AD:
                convertView = mAdViewsHolder.get(position);
                break;
            default:
                // A recycled ad view belongs to the held map, not the wrapped adapter, so it is
                // never handed back for reuse.
                if (convertView == null || convertView instanceof AdView) {
                    convertView = mAdapter.getView(getPosition(position), null, parent);
                } else {
                    convertView = mAdapter.getView(getPosition(position), convertView, parent);
                }

                // While its ad is not loaded, a slot returns content; once loaded, the listener
                // notifies and this position starts returning the ad view.
                if (isAdRegisteredPosition(position)) {
                    AdView adView = mAdViewsHolder.get(position);
                    if (adView == null) {
                        adView = (AdView) mInflater.inflate(mAdViewLayoutId, null);
                        mAdViewsHolder.put(position, adView);
                    }
                    if (!adView.isLoading()) {
                        adView.setAdListener(mAdViewListener);
                        adView.loadAd();
                    }
                }
                break;
        }

        return convertView;
    }

    private int getPosition(int position) {
        if (!isAdType(position)) {
            int iAd = 0;
            // Counts slots at or before the position, stopping once as many slots as there are
            // loaded ads are counted. With slots 4, 9 and 14, one loaded ad and position 10, one
            // slot is counted and wrapped item 9 is returned.
            for (Integer integer : mAdPositions) {

                //All ads loaded, so can stop now
                if (mAdLoadedCount == iAd) {
                    break;
                }

                if (integer <= position) {
                    iAd++;
                }
            }

            position -= iAd;
        }
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad rows take the type after the wrapped adapter's own, within getViewTypeCount.
        return (isAdType(position)) ? mAdapter.getViewTypeCount() : mAdapter.getItemViewType(getPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // One extra type appears once any ad is loaded, matching the type getItemViewType gives ad
        // rows.
        return mAdapter.getViewTypeCount() + Math.min(1, mAdLoadedCount);
    }

    @Override
    public Object getItem(int position) {
        return (!isAdType(position)) ? mAdapter.getItem(getPosition(position)) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ad rows report the id of their ad view.
        return (isAdType(position)) ? mAdViewsHolder.get(position).getId() : mAdapter.getItemId(getPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return isAdType(position) || mAdapter.isEnabled(getPosition(position));

    }

    @Override
    public int getCount() {
        // Unloaded slots add no rows, and an empty wrapped adapter shows no ads at all.
        return (mAdapter.getCount() != 0) ? mAdapter.getCount() + mAdLoadedCount : 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Slots are regenerated only when the wrapped item count changes, not on every refresh,
        // and before the observers read the counts.
        if (mAdapter.getCount() != mListSize) {
            this.reload();
        }
        // Observers are registered on the wrapped adapter, so they are reached through its notify
        // call below.
        super.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        mAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }
}
