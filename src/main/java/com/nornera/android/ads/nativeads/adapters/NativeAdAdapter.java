/*
 * Interleaves native ads into a content adapter's list: the wrapper answers item, type and id
 * queries for the combined list and maps positions between combined and content indexes.
 * requestAds starts up to six loads, and each AdLoadTask result applies the first list config sent
 * with it (initial position, interval, count limit, exhibition type) and queues the ad in
 * pendingAds. Queued ads are placed into adsByPosition at free slots chosen from the visible range
 * that onVisibleRangeChanged keeps. Each placement notifies the listener and requests another ad.
 * Views are bound through one AdManager per ad, and destroy releases them and turns late load
 * callbacks into no-ops.
 */
package com.nornera.android.ads.nativeads.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdManager;
import com.nornera.android.ads.AdManagerFactory;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdLoader;
import com.nornera.android.ads.core.AdStateHolder;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.nativeads.AdAdapterItemView;
import com.nornera.android.ads.nativeads.NativeAdViewMapper;
import com.nornera.android.ads.nativeads.NativeListAdConfig;
import com.nornera.android.ads.nativeads.NativeListAdModel;
import com.nornera.android.ads.nativeads.NativeViewBinder;
import com.nornera.android.ads.private_.AdAdapter;
import com.nornera.android.ads.private_.AdRequestParams;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.private_.NativeAdvertisement;
import com.nornera.android.ads.private_.ViewabilityTracker;
import com.nornera.android.ads.util.AdLoadTimer;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.TaskAction;
import com.nornera.android.core.private_.TaskManager;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The NativeAdAdapter class is responsible for handling Native Ads as list items.
 */
public class NativeAdAdapter
{

  /**
   * The interface for listening to inserted ads callbacks.
   */
  interface OnAdInsertedListener
  {
    /**
     * Receives the combined-list position at which an ad was just stored in adsByPosition; called
     * from the placement task in fillPendingAds.
     */
    void onAdInserted(int position);
  }

  /**
   * The helper class holding the ad item view and its FeedItem container.
   */
  static class ViewHolder
  {
    private final View view;
    /**
     * Looked up once by id in the constructor, so it is the item view itself when the id is that
     * of the layout root.
     */
    private final View adContainer;

    ViewHolder(View itemView, @IdRes int containerId)
    {
      this.view = itemView;
      this.adContainer = itemView.findViewById(containerId);
    }

    /**
     * Shows or hides the ad container depending on whether the {@link NativeAdvertisement} is null.
     *
     * @param ad the {@link NativeAdvertisement} to show, or null to hide the container
     */
    public void setAdVisible(@Nullable NativeAdvertisement ad)
    {
      // GONE rather than INVISIBLE, so an empty ad row takes no layout space.
      if (ad == null)
      {
        adContainer.setVisibility(View.GONE);
      }
      else
      {
        adContainer.setVisibility(View.VISIBLE);
      }
    }

    View getItemView()
    {
      return view;
    }
  }

  /**
   * Loads one native ad plus the list config sent with it; every instance shares the adapter's
   * counters, queue and retry count, so a task created by a retry continues the same backoff
   * sequence.
   */
  @VisibleForTesting
  class AdLoadTask extends AdLoader<NativeListAdModel>
  {

    /**
     * Delayed retries are posted on the main looper; the runnable calls requestNextAd, which does
     * nothing once destroy has cleared adRequest.
     */
    @VisibleForTesting
    Handler mainHandler = new Handler(Looper.getMainLooper());

    AdLoadTask(Context context, AdRequestParams adRequestParams)
    {
      super(context, adRequestParams, new com.nornera.android.ads.nativeads.NativeListAdParser());

    }

    @Override
    public void onAdLoaded(NativeListAdModel model)
    {
      NativeAdvertisement nativeAd = model.getAd();
      NativeListAdConfig listAdConfig = model.getListAdConfig();

      // The config is applied before the ad is handled, since handleAd may place the ad right away
      // and slot lookup needs initialPosition and itemsInterval; applyConfig ignores every config
      // after the first.
      if (listAdConfig != null)
      {
        handleConfig(listAdConfig);
      }

      if (nativeAd != null)
      {
        handleAd(nativeAd);
      }

    }

    @Override
    public void onAdFailed(AdError error)
    {
      // Stopped before the destroyed check, so the load timer ends for this request even after
      // destroy.
      adLoadTracker.stop(null, false);

      if (isDestroyed())
      {
        return;
      }

      // The failed request no longer counts as in flight, which lets canRequestMoreAds and
      // onVisibleRangeChanged issue new ones.
      pendingRequests--;

      // Only timeouts are retried, at most 6 times in a row: the count is the adapter's, since
      // each retry is a new task. Other errors drop the request, leaving later requests to scroll
      // events or to ad insertions.
      if (error == AdError.TIMEOUT && retryCount < 6)
      {
        retryCount++;

        // retryCount is incremented before getRetryDelay runs, so the first retry waits 2 s and
        // the sixth waits 64 s.
        mainHandler.postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            requestNextAd();
          }
        }, getRetryDelay());
      }

    }

    private void handleConfig(NativeListAdConfig adConfig)
    {
      applyConfig(adConfig);
    }

    private void handleAd(NativeAdvertisement ad)
    {
      if (isDestroyed())
      {
        return;
      }

      // The request ends here; the ad waits in the FIFO queue until a free slot is found.
      pendingRequests--;

      pendingAds.add(ad);

      // A success resets the backoff, so a later timeout starts again with a 2 s delay.
      retryCount = 0;

      adLoadTracker.stop(ad, true);

      // Without a visible range, only the "immediately" type places at once; otherwise the next
      // onVisibleRangeChanged call places the queued ad.
      if ("immediately".equals(exhibitionType)
          || hasVisibleRange())
      {
        fillPendingAds();
      }

    }

    // Exponential backoff: 2^retryCount seconds.
    private long getRetryDelay()
    {
      return (1L << retryCount) * 1000;
    }

  }

  private Context context;

  /**
   * Positions passed to it are content indexes, obtained through toContentPosition.
   */
  @VisibleForTesting
  public final AdAdapter contentAdapter;

  /**
   * A view type the content adapter reports as free, returned for every ad row.
   */
  @VisibleForTesting
  final int adViewType;

  @LayoutRes
  private final int layoutResId;

  /**
   * Id of the ad container inside the layout; -1 means the layout root has no id, and createView
   * then gives it ilm_native_ad.
   */
  @IdRes
  private final int feedItemResId;

  /**
   * Loads started and not yet finished; incremented in requestNextAd and decremented on success or
   * failure.
   */
  @VisibleForTesting
  int pendingRequests;

  @VisibleForTesting
  int retryCount = 0;

  @VisibleForTesting
  final ViewabilityTracker viewabilityTracker;

  /**
   * Placed ads keyed by combined-list position; SparseArray keeps keys sorted, which countAdsUpTo
   * and removeExcessAds rely on when they work with indexes.
   */
  @VisibleForTesting
  final SparseArray<NativeAdvertisement> adsByPosition;

  /**
   * Loaded ads not yet placed, in arrival order; canRequestMoreAds keeps it below six.
   */
  @VisibleForTesting
  final LinkedList<NativeAdvertisement> pendingAds;

  @VisibleForTesting
  @Nullable
  OnAdInsertedListener listener;

  /**
   * One manager per placed ad, created in bindAd; destroy releases all of them.
   */
  private final HashMap<NativeAdvertisement, AdManager> adManagers;

  private AdRequest adRequest;

  private NativeAdViewMapper viewMapper;

  /**
   * Shared loader obtained from AdsServices; each AdLoadTask is started through it.
   */
  private AdStateHolder requestQueue;

  /**
   * -1 until the host reports a visible range; hasVisibleRange tests firstVisiblePosition against
   * that.
   */
  private int firstVisiblePosition;
  private int lastVisiblePosition;
  /**
   * Change in the last visible position at the latest range update; its sign picks the search
   * direction for "after_scrolling".
   */
  private int scrollDelta;
  private int initialPosition;
  private int itemsInterval;
  private int adsCountLimit;
  private String exhibitionType;
  /**
   * null until the first config arrives, then whether it passed validateConfig; false disables ads
   * for the adapter's lifetime.
   */
  private Boolean configValid;

  private boolean destroyed;

  private AdLoadTimer adLoadTracker;

  NativeAdAdapter(Context context,
                  AdAdapter contentAdapter,
                  @LayoutRes int adLayoutResId,
                  @IdRes int feedItemResId,
                  @Nullable OnAdInsertedListener listener,
                  NativeAdViewMapper viewMapper)
  {
    if (viewMapper == null)
    {
      this.viewMapper = buildDefaultViewMapper();
    }
    else
    {
      this.viewMapper = viewMapper;
    }

    //    Will throw an exception when invalid.
    validateLayout(context, adLayoutResId, feedItemResId, this.viewMapper);

    this.context = context;
    this.contentAdapter = contentAdapter;
    this.layoutResId = adLayoutResId;
    // With no container id given, the layout root's id is used; a root without an id yields
    // View.NO_ID, which is -1, and createView then sets ilm_native_ad on it.
    this.feedItemResId = feedItemResId != -1 ? feedItemResId : getLayoutItemId(context, adLayoutResId);
    this.listener = listener;
    this.adViewType = contentAdapter.getFreeViewType();
    this.viewabilityTracker = new ViewabilityTracker();
    this.pendingRequests = 0;
    this.firstVisiblePosition = -1;
    this.lastVisiblePosition = -1;
    this.adsByPosition = new SparseArray<NativeAdvertisement>();
    this.pendingAds = new LinkedList<NativeAdvertisement>();
    this.adManagers = new HashMap<>();
    this.destroyed = false;
    this.requestQueue = AdsServices.getAdStateHolder();
    this.adLoadTracker = new AdLoadTimer();
  }

  void requestAds(AdRequest adRequest)
  {
    if (!Validator.isValidSDKVersion())
    {
      DevLogger.w("Request ads failed. Unsupported Android SDK version.");
      return;
    }

    this.adRequest = adRequest;

    // Sent before any config is known, since requestNextAd only limits requests once configValid
    // is set; at most six loads start here.
    for (int i = 0; i < 6; i++)
    {
      requestNextAd();
    }

  }

  private static void validateLayout(Context context, @LayoutRes int adLayoutResId, @IdRes int feedItemResId, NativeAdViewMapper mapper)
  {
    try
    {
      // Inflated with no parent only to check ids; the view is then discarded.
      View adView = LayoutInflater.from(context).inflate(adLayoutResId, null);
      AdValidator.validateNativeViewMapped(adView, mapper);

      // An explicit container id must exist in the layout; -1 skips the check and falls back to
      // the root's id.
      if (feedItemResId != -1 && adView.findViewById(feedItemResId) == null)
      {
        throw new IllegalArgumentException("The adFeedItemResId does not reference a valid " + AdAdapterItemView.class.getCanonicalName());
      }

    }
    catch (AdvertisementException e)
    {
      throw new IllegalArgumentException("Invalid Native Ad resource layout: " + e.getMessage());
    }

  }

  private NativeAdViewMapper buildDefaultViewMapper()
  {
    return new NativeAdViewMapper.Builder()
        .setCallToActionId(R.id.ilm_call_to_action)
        .setTitleId(R.id.ilm_title)
        .setDescriptionId(R.id.ilm_description)
        .setHighlightId(R.id.ilm_highlight)
        .setExpirationTextId(R.id.ilm_expiration)
        .setImageId(R.id.ilm_image)
        .setIconId(R.id.ilm_icon)
        .build();
  }

  @IdRes
  private static int getLayoutItemId(Context context, @LayoutRes int adLayoutResId)
  {
    View adView = LayoutInflater.from(context).inflate(adLayoutResId, null);
    return adView.getId();
  }

  public int getItemViewType(int position)
  {
    // A position holding a placed ad reports the ad type; any other position is converted to a
    // content index for the wrapped adapter.
    return hasAdAt(position) ? adViewType : contentAdapter.getItemViewType(toContentPosition(position));
  }

  boolean isAdItemViewType(int viewType)
  {
    return viewType == adViewType;
  }

  public Object getItem(int position)
  {
    return hasAdAt(position) ? null : contentAdapter.getItem(toContentPosition(position));
  }

  public long getItemId(int position)
  {
    // Ad rows get the negated identity hash of their ad object, so the id stays the same while
    // that ad stays at the position.
    return hasAdAt(position) ? -System.identityHashCode(adsByPosition.get(position)) : contentAdapter.getItemId(toContentPosition(position));
  }

  public int getViewTypeCount()
  {
    return contentAdapter.getViewTypeCount() + 1;
  }

  @VisibleForTesting
  boolean isAdPosition(int position)
  {
    if (!isExhibitionEnabled())
    {
      return false;
    }

    // Slots are initialPosition plus multiples of itemsInterval + 1, since each ad takes a row;
    // with initialPosition 3 and itemsInterval 4 the slots are 3, 8, 13.
    return position >= initialPosition && (position - initialPosition) % (itemsInterval + 1) == 0;
  }

  boolean hasAdAt(int position)
  {
    return adsByPosition.get(position) != null;
  }

  int toContentPosition(int position)
  {
    // Subtracts the ads placed before the position: with ads at 3 and 8, position 10 has two ads
    // before it and maps to content index 8.
    return position - countAdsUpTo(position - 1);
  }

  int getTotalItemCount()
  {
    return adsByPosition.size() + contentAdapter.getCount();
  }

  /**
   * Maps a content index to a combined-list position by counting the ads at or below it and then
   * stepping forward once per ad, counting any further ad it lands on. With ads at 3 and 8,
   * content index 7 counts one ad, steps to 8 which holds another, then to 9, so the result is 9.
   */
  int toAdapterPosition(int position)
  {
    int count = 0;
    int current = position;
    int totalAds = countAdsUpTo(current);

    while (count < totalAds)
    {
      current++;
      count++;
      if (hasAdAt(current))
      {
        totalAds++;
      }
    }
    return current;
  }

  /**
   * Scans down to the nearest placed ad and returns its sorted index plus one, the number of ads
   * at or below it; 0 if none lies between initialPosition and the position.
   */
  private int countAdsUpTo(int position)
  {
    int totalAdsAt = 0;
    for (int i = position; i >= initialPosition; i--)
    {
      if (adsByPosition.get(i) != null)
      {
        totalAdsAt = adsByPosition.indexOfKey(i) + 1;
        break;
      }
    }
    return totalAdsAt;
  }

  private int getMaxAds()
  {
    return getAdsAllowedUpTo(contentAdapter.getCount() - 1);
  }

  /**
   * Counts ads allowed for content indexes up to endPosition; an adsCountLimit of 0 means no cap.
   * With initialPosition 3, itemsInterval 4 and endPosition 19, it gives 16 / 4 + 1 = 5, or 2
   * under a limit of 2.
   */
  @VisibleForTesting
  int getAdsAllowedUpTo(int endPosition)
  {
    if (endPosition < initialPosition || !isExhibitionEnabled())
    {
      return 0;
    }

    int adCount = ((endPosition - initialPosition) / itemsInterval) + 1;

    if (adsCountLimit > 0 && adsCountLimit < adCount)
    {
      adCount = adsCountLimit;
    }

    return adCount;

  }

  /**
   * With 5 allowed ads this is 3 + 4 * 5 = 23. With none allowed the result lies below
   * initialPosition, so nextSlotAfter and previousSlotBefore find nothing.
   */
  private int getLastAdPosition()
  {
    return initialPosition + (getMaxAds() - 1) * (itemsInterval + 1);
  }

  void onVisibleRangeChanged(int startPosition, int endPosition)
  {
    if (startPosition != this.firstVisiblePosition || endPosition != this.lastVisiblePosition)
    {
      // The first report measures from -1, so it counts as a forward scroll.
      this.scrollDelta = endPosition - this.lastVisiblePosition;
      this.firstVisiblePosition = startPosition;
      this.lastVisiblePosition = endPosition;

      // With nothing queued, one request is sent only if none is in flight; otherwise queued ads
      // are placed against the new range.
      if (pendingAds.isEmpty())
      {
        if (pendingRequests == 0)
        {
          requestNextAd();
        }
      }
      else
      {
        fillPendingAds();
      }

    }
  }

  private void fillPendingAds()
  {

    // applyConfig keeps every slot at 1 or above, so a positive result means a free slot exists;
    // without one no task is posted.
    if (getNextAdPosition() > 0)
    {
      if (pendingAds.size() > 0)
      {
        // Placement runs on the main thread, since each insert notifies the adapter. Each placed ad
        // triggers another request to keep the queue filled.
        TaskManager.create().runOn(ThreadPools.mainQueue()).withAction(new TaskAction()
        {
          @Override
          public void run()
          {
            // The queue and slot are read again when the task runs, since ads may have been placed
            // or the range changed meanwhile; the loop stops at the first lookup that finds no
            // slot.
            while (pendingAds.size() > 0)
            {
              int position = getNextAdPosition();
              if (position > 0)
              {
                adsByPosition.put(position, pendingAds.remove());
                notifyAdInserted(position);
                requestNextAd();
              }
              else
              {
                break;
              }
            }
          }
        }).withModule(AdsModules.adsModule).execute();
      }
    }
  }


  /**
   * After the content shrinks, drops the highest placed ads until their count fits the content
   * size and returns their positions in descending order. With initialPosition 3, itemsInterval 4
   * and 10 content items, (10 - 3) / 4 + 1 = 2 ads remain, so of ads at 3, 8 and 13 the one at 13
   * goes.
   */
  public List<Integer> removeExcessAds()
  {
    List<Integer> ads = new ArrayList<Integer>();
    // Also keeps the division below from running while itemsInterval is still 0.
    if (!isExhibitionEnabled())
    {
      return ads;
    }

    int itemCount = contentAdapter.getCount();
    int currentAds = adsByPosition.size();

    int requiredTotalAds = 0;
    if (itemCount > initialPosition)
    {
      requiredTotalAds = ((itemCount - initialPosition) / itemsInterval) + 1;
    }

    if (currentAds > requiredTotalAds)
    {
      // Walking down from the last index keeps lower indexes valid while removeAt shifts the
      // array.
      for (int i = currentAds - 1; i >= requiredTotalAds; i--)
      {
        NativeAdvertisement ad = adsByPosition.valueAt(i);
        AdManager manager = adManagers.get(ad);
        if (manager != null)
        {
          manager.destroy();
        }
        
        ads.add(adsByPosition.keyAt(i));
        adsByPosition.removeAt(i);
      }
    }

    return ads;
  }

  private void notifyAdInserted(int position)
  {
    if (listener != null)
    {
      listener.onAdInserted(position);
    }
  }

  /**
   * "after_scrolling" searches from the screen edge in the scroll direction; other types search
   * both ways from the middle of the visible range. With no range yet both ends are -1, so the
   * center is -1 and the forward search starts at initialPosition.
   */
  private int getNextAdPosition()
  {
    if ("after_scrolling".equals(exhibitionType))
    {
      if (scrollDelta >= 0)
      {
        return findForwardAdPosition(lastVisiblePosition, 0);
      }
      else
      {
        return findBackwardAdPosition(firstVisiblePosition, 0);
      }
    }
    else
    {
      int centerPosition = (firstVisiblePosition + lastVisiblePosition) / 2;

      return findNearestAdPosition(centerPosition);
    }

  }

  /**
   * A free slot at the reference wins outright; otherwise the closer of the backward and forward
   * results is taken, ties go forward, and -1 means nothing on that side.
   */
  private int findNearestAdPosition(int referencePosition)
  {
    if (isAdPosition(referencePosition) && adsByPosition.get(referencePosition) == null)
    {
      return referencePosition;
    }

    int backward = findBackwardAdPosition(referencePosition, 0);
    int forward = findForwardAdPosition(referencePosition, 0);

    if (backward == -1)
    {
      return forward;
    }
    else if (forward == -1)
    {
      return backward;
    }

    int backwardDelta = referencePosition - backward;
    int forwardDelta = forward - referencePosition;

    return backwardDelta < forwardDelta ? backward : forward;

  }

  /**
   * Walks forward over at most three slots, skipping occupied ones and, unless the type is
   * "immediately", ones on screen, so placement lands off screen; -1 when all three are skipped or
   * the slots run out.
   */
  private int findForwardAdPosition(int referencePosition, int attempt)
  {
    if (attempt == 3)
    {
      return -1;
    }
    int position = nextSlotAfter(referencePosition);

    if (position != -1
        && (adsByPosition.get(position) != null
        || (!"immediately".equals(exhibitionType) && isInVisibleRange(position))))
    {
      return findForwardAdPosition(position, attempt + 1);
    }

    //    We have an empty position!
    return position;
  }

  /**
   * Returns the first slot strictly after the position, or initialPosition when below it. With
   * initialPosition 3 and itemsInterval 4, position 9 gives 9 + 5 - 1 = 13, and slot 8 also gives
   * 13. A slot past the last allowed ad or past the end of the combined list yields -1.
   */
  private int nextSlotAfter(int position)
  {
    if (position < initialPosition)
    {
      position = initialPosition;
    }
    else
    {
      position = position + (itemsInterval + 1) - ((position - initialPosition) % (itemsInterval + 1));
    }

    if (position > getLastAdPosition())
    {
      position = -1;
    }

    if (position >= getTotalItemCount())
    {
      position = -1;
    }

    return position;
  }

  /**
   * Same three-slot bound and skip rules as findForwardAdPosition, walking toward the start of the
   * list.
   */
  private int findBackwardAdPosition(int referencePosition, int attempt)
  {
    if (attempt == 3)
    {
      return -1;
    }

    int position = previousSlotBefore(referencePosition);

    if (position != -1
        && (adsByPosition.get(position) != null
        || (!"immediately".equals(exhibitionType) && isInVisibleRange(position))))
    {
      return findBackwardAdPosition(position, attempt + 1);
    }

    //    We have an empty position!
    return position;
  }

  /**
   * Returns the closest slot strictly below the position; positions at or below initialPosition
   * have none. With initialPosition 3 and itemsInterval 4, slot 8 gives 3 and position 10 gives 8.
   */
  private int previousSlotBefore(int position)
  {
    if (position <= initialPosition)
    {
      position = -1;
    }
    else if (isAdPosition(position))
    {
      position = position - (itemsInterval + 1);
    }
    else
    {
      //    Will not evaluate position as a valid ad place.
      position = position - (position - initialPosition) % (itemsInterval + 1);
    }

    if (position > getLastAdPosition())
    {
      position = -1;
    }

    return position;
  }

  /**
   * Only the first config counts, valid or not. An initial position of 0 puts the first ad after
   * itemsInterval content rows.
   */
  @VisibleForTesting
  void applyConfig(@NonNull NativeListAdConfig config)
  {
    if (!isConfigured())
    {
      configValid = validateConfig(config);

      if (configValid)
      {
        initialPosition = (config.getInitialPosition() == 0) ? config.getItemsInterval() : config.getInitialPosition();
        itemsInterval = config.getItemsInterval();
        adsCountLimit = config.getAdsCountLimit();
        exhibitionType = config.getValidExhibitionType();
      }

    }

  }

  /**
   * Rejects a missing exhibition type, a negative initial position or count limit, and an interval
   * below 1; each failure is logged with the ad unit id when one is set.
   */
  private boolean validateConfig(NativeListAdConfig config)
  {

    String adUnitHint = (adRequest != null && adRequest.getAdUnitId() != null) ? (" Ad unit: " + adRequest.getAdUnitId()) : "";

    if (config.getValidExhibitionType() == null)
    {
      DevLogger.e("Invalid 'exhibition type' received." + adUnitHint);
      return false;
    }
    if (config.getInitialPosition() < 0)
    {
      DevLogger.e("Invalid 'initial position' received <" + config.getInitialPosition() + ">." + adUnitHint);
      return false;
    }
    if (config.getItemsInterval() <= 0)
    {
      DevLogger.e("Invalid 'items interval' received <" + config.getItemsInterval() + ">." + adUnitHint);
      return false;
    }
    if (config.getAdsCountLimit() < 0)
    {
      DevLogger.e("Invalid 'ads count limit' received <" + config.getAdsCountLimit() + ">." + adUnitHint);
      return false;
    }

    return true;
  }

  @VisibleForTesting
  protected void requestNextAd()
  {
    // Before a config arrives requests are not limited; afterwards an invalid config or a full
    // quota stops them. A null adRequest stops requests made before requestAds or after destroy.
    if (adRequest == null || (isConfigured() && (!isExhibitionEnabled() || !canRequestMoreAds())))
    {
      return;
    }

    adLoadTracker.start();

    pendingRequests++;
    // Asks for the list config along with each ad; onAdLoaded applies it from the first response.
    adRequest.setNativeListConfigEnabled(true);

    AdRequestParams requestParams = new AdRequestParams(AdType.NATIVE_LARGE, adRequest, 7);
    requestQueue.startLoading(new AdLoadTask(context, requestParams));
  }

  /**
   * Placed, queued and in-flight ads together must stay below getMaxAds, and fewer than six may
   * wait in the queue. With 5 allowed, 3 placed, 1 queued and 1 in flight, the total of 5 blocks
   * further requests.
   */
  private boolean canRequestMoreAds()
  {
    return (adsByPosition.size() + pendingAds.size() + pendingRequests) < getMaxAds() && pendingAds.size() < 6;
  }

  private boolean isConfigured()
  {
    return configValid != null;
  }

  private boolean isExhibitionEnabled()
  {
    return configValid != null && configValid;
  }

  private boolean hasVisibleRange()
  {
    return firstVisiblePosition > -1;
  }

  private boolean isInVisibleRange(int adPosition)
  {
    return adPosition >= firstVisiblePosition && adPosition <= lastVisiblePosition;
  }

  private boolean isDestroyed()
  {
    return destroyed;
  }

  /**
   * After this, destroyed makes load results no-ops, and the null adRequest stops retries and new
   * requests.
   */
  public void destroy()
  {
    for (NativeAdvertisement ad : adManagers.keySet())
    {
      AdManager manager = adManagers.get(ad);
      if (manager != null)
      {
        manager.destroy();
      }
    }

    viewabilityTracker.clear();
    listener = null;
    adRequest = null;
    context = null;
    destroyed = true;
  }

  View createView(ViewGroup parent)
  {
    View adView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    // A layout whose root had no id gets ilm_native_ad, which bindAd and createViewHolder then use
    // as the container id.
    if (feedItemResId == -1)
    {
      adView.setId(R.id.ilm_native_ad);
    }

    return adView;
  }

  /**
   * A null ad binds nothing; bindViewHolder hides the container in that case.
   */
  private void bindAd(NativeAdvertisement nativeAd, View adView)
  {
    if (nativeAd != null)
    {
      AdManager adManager = adManagers.get(nativeAd);
      int containerId = feedItemResId != -1 ? feedItemResId : R.id.ilm_native_ad;
      NativeViewBinder viewBinder = new NativeViewBinder.Builder()
          .setContainer(adView.findViewById(containerId))
          .setMapper(viewMapper).build();

      // One manager is created per ad and reused on rebind into the same view, with refresh off so
      // the ad shown at a position does not change. Its presenter fills the view it was made
      // with, so another (recycled) view needs a new manager.
      if (adManager == null || adManager.getAdView() != viewBinder.getContainer())
      {
        adManager = AdManagerFactory.createNativeAdManager(viewBinder, AdType.NATIVE_LARGE, viewabilityTracker);
        adManager.setRefreshEnabled(false);
        adManagers.put(nativeAd, adManager);
      }

      adManager.loadFrom(nativeAd);
    }
  }

  ViewHolder createViewHolder(View adView)
  {
    int containerId = feedItemResId != -1 ? feedItemResId : R.id.ilm_native_ad;
    return new ViewHolder(adView, containerId);
  }

  void bindViewHolder(ViewHolder viewHolder, int position)
  {
    // A position without a placed ad hides the container and binds nothing.
    NativeAdvertisement nativeAd = adsByPosition.get(position);
    viewHolder.setAdVisible(nativeAd);
    bindAd(nativeAd, viewHolder.getItemView());
  }
}
