/*
 * Exercises the native-ad list adapters against the test ad server: a ListView adapter, a
 * RecyclerView adapter and the NativeAdAdapter they share for slot decisions. Ads arrive
 * asynchronously on the main looper, so each check that needs them first calls await until the row
 * count grows. Positions 2, 8 and 14 are those that config(2, 5, 3, ...) yields in the slot test:
 * each ad takes a row of its own, so five content rows separate consecutive ads. Layout
 * validation, retry timing through an overridden request hook, and the bare slot arithmetic are
 * tested on adapters that have no view attached.
 */
package com.nornera.android.ads.nativeads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdServerRule;
import com.nornera.android.ads.R;
import com.nornera.android.ads.TestSupport;
import com.nornera.android.ads.nativeads.NativeAdViewMapper;
import com.nornera.android.ads.nativeads.NativeListAdConfig;
import com.nornera.android.ads.private_.BaseAdapterWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * J8: NativeAdListAdapter and NativeAdRecyclerAdapter insert the stand-in's native ads where its
 * list config says (first at 2, then every 5 items, at most 3).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdListsTest
{
  /**
   * Every content adapter here has exactly this many items, so a list holding all three ads has 20
   * + 3 = 23 rows.
   */
  private static final int CONTENT_ITEMS = 20;

  @Rule
  public final AdServerRule server = new AdServerRule();

  private Activity activity;

  @Before
  public void setUp()
  {
    // Set before the activity is built so that its window counts as visible to the views the tests
    // inspect.
    System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @Test
  public void listViewGetsAdRowsAtTheConfiguredPositionsImmediately() throws Exception
  {
    final ArrayAdapter<String> content = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items());
    // Given only a layout, the adapter finds the asset views by the SDK ids (ilm_title,
    // ilm_call_to_action), which example_native_ad provides.
    final NativeAdListAdapter adapter = new NativeAdListAdapter(activity, content, R.layout.example_native_ad);
    final ListView listView = new ListView(activity);
    listView.setAdapter(adapter);
    activity.setContentView(listView);

    adapter.loadAds(new AdRequest().setAdUnitId("native_list"));

    // All three slots fill without any scrolling, so the count reaches 20 + 3 = 23.
    await(() -> adapter.getCount() == CONTENT_ITEMS + 3);
    assertEquals(Arrays.asList(2, 8, 14), adPositions(adapter.getCount(), new AdRowTest()
    {
      @Override
      public boolean isAd(int position)
      {
        // Ad rows return a null item from getItem, which is how the ListView adapter's rows are
        // told apart here.
        return adapter.getItem(position) == null;
      }
    }));
    // The first request body the server received flags list config as enabled.
    assertTrue(new JSONObject(server.requests().get(0)).getBoolean("native_list_config_enabled"));
    for (int i = 0; i < CONTENT_ITEMS; i++)
    {
      // getAdjustedPosition maps a content index to its row: content 2 lands on row 3 because the
      // ad holds row 2, and content 7 lands on row 9, after the ad at 8.
      assertEquals(content.getItem(i), adapter.getItem(adapter.getAdjustedPosition(i)));
    }

    // The ad row shows the ad's assets in the app's layout.
    View row = adapter.getView(2, null, listView);
    // Row 2 is an ad row, so getView inflates example_native_ad and fills the title and
    // call-to-action views from the ad's assets.
    String title = ((TextView) row.findViewById(R.id.ilm_title)).getText().toString();
    assertTrue(title, title.startsWith("Stand-in native ad "));
    assertEquals("Learn more", ((TextView) row.findViewById(R.id.ilm_call_to_action)).getText().toString());
  }

  @Test
  public void recyclerViewPlacesAdsOffScreenAfterScrolling() throws Exception
  {
    final RecyclerView.Adapter content = new TextAdapter();
    // An explicit view mapper names the title and image views instead of relying on the default
    // ids.
    final NativeAdRecyclerAdapter adapter = new NativeAdRecyclerAdapter(activity, content,
        R.layout.example_native_ad, new NativeAdViewMapper.Builder().setTitleId(R.id.ilm_title)
        .setImageId(R.id.ilm_image).build());
    final RecyclerView recyclerView = new RecyclerView(activity);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    recyclerView.setAdapter(adapter);
    activity.setContentView(recyclerView);
    // Lets the RecyclerView lay out its first rows before any ad loads, so the adapter can tell
    // which rows are on screen.
    ShadowLooper.idleMainLooper();

    adapter.loadAds(new AdRequest().setAdUnitId("native_after_scrolling"));

    // Rows 0-4 are on screen: the slot at 2 is skipped, 8 and 14 get ads.
    await(() -> adapter.getItemCount() == CONTENT_ITEMS + 2);
    // TextAdapter never overrides getItemViewType, so all its rows are type 0 and any other type
    // marks an ad row.
    AdRowTest isAd = new AdRowTest()
    {
      @Override
      public boolean isAd(int position)
      {
        return adapter.getItemViewType(position) != 0;
      }
    };
    // Slot 2 was visible when the ads arrived, so it stays empty and the total is 20 + 2 = 22.
    assertEquals(Arrays.asList(8, 14), adPositions(adapter.getItemCount(), isAd));

    // Scrolling to the end and back up to row 5 brings slot 2 just off screen, above.
    recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    // The jump to the end is laid out before scrolling back, so the list really passes over the
    // slots.
    ShadowLooper.idleMainLooper();
    recyclerView.scrollToPosition(5);
    // Once slot 2 is off screen the adapter fills it, raising the count to 20 + 3 = 23.
    await(() -> adapter.getItemCount() == CONTENT_ITEMS + 3);
    assertEquals(Arrays.asList(2, 8, 14), adPositions(adapter.getItemCount(), isAd));
    // Whatever order the slots filled in, every content index must still map to a row that is not
    // an ad.
    for (int i = 0; i < CONTENT_ITEMS; i++)
    {
      assertFalse(isAd.isAd(adapter.getAdjustedPosition(i)));
    }
  }

  @Test
  public void aChangedRangeThatSpansAnAdReachesItsLastContentRow() throws Exception
  {
    final RecyclerView.Adapter content = new TextAdapter();
    // No RecyclerView is attached here, yet all three slots fill, as the wait below requires.
    final NativeAdRecyclerAdapter adapter = new NativeAdRecyclerAdapter(activity, content, R.layout.example_native_ad);
    adapter.loadAds(new AdRequest().setAdUnitId("native_list"));
    await(() -> adapter.getItemCount() == CONTENT_ITEMS + 3);
    final List<String> changes = new ArrayList<>();
    // Registered only after the ads are in, so it records just the change notifications forwarded
    // from the content adapter.
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
    {
      @Override
      public void onItemRangeChanged(int positionStart, int itemCount, Object payload)
      {
        changes.add(positionStart + "+" + itemCount + " " + payload);
      }
    });

    // Content items 0-3 are rows 0, 1, 3 and 4 around the ad at 2.
    content.notifyItemRangeChanged(0, 4);
    // Content items 1-3 sit on rows 1, 3 and 4, so the forwarded range starts at 1 and the payload
    // passes through unchanged.
    content.notifyItemRangeChanged(1, 3, "selected");
    // A range that spans the ad row is widened into one range ending on its last content row
    // rather than split: 0+4 becomes 0+5, ending at row 4.
    assertEquals(Arrays.asList("0+5 null", "1+4 selected"), changes);
  }

  @Test
  public void timeoutsAreRetriedSixTimesWithGrowingDelays() throws Exception
  {
    final List<Long> requestTimes = new ArrayList<>();
    ArrayAdapter<String> content = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items());
    // The override swaps the network request for an immediate timeout, so only retry scheduling is
    // under test; requestNextAd is called once here to start the chain.
    new NativeAdAdapter(activity, new BaseAdapterWrapper(content), R.layout.example_native_ad, -1, null, null)
    {
      @Override
      protected void requestNextAd()
      {
        // Every request times out at the ad server.
        requestTimes.add(SystemClock.uptimeMillis());
        // Raised before the failure is reported, so the failure handler finds one request
        // outstanding.
        pendingRequests++;
        // The timeout makes the failure path schedule a retry, which calls this overridden
        // requestNextAd again after its delay.
        new AdLoadTask(activity, null).onAdFailed(AdError.TIMEOUT);
      }
    }.requestNextAd();
    // Ten minutes of looper time runs every delayed retry; the six delays add up to 2 + 4 + 8 + 16
    // + 32 + 64 = 126 s.
    ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);

    List<Long> delays = new ArrayList<>();
    for (int i = 1; i < requestTimes.size(); i++)
    {
      delays.add(requestTimes.get(i) - requestTimes.get(i - 1));
    }
    // Seven requests give six gaps, each double the last starting at 2 s; a seventh retry 128 s
    // later would still fall within the ten idled minutes, so its absence shows the retries stop
    // after six.
    assertEquals(Arrays.asList(2000L, 4000L, 8000L, 16000L, 32000L, 64000L), delays);
  }

  @Test
  public void anAdLayoutWithoutTitleIsRefused()
  {
    ArrayAdapter<String> content = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items());
    try
    {
      // simple_list_item_1 has no view with the ilm_title id, so construction must throw.
      new NativeAdListAdapter(activity, content, android.R.layout.simple_list_item_1);
      fail("a layout without ilm_title was accepted");
    }
    catch (IllegalArgumentException expected)
    {
      assertTrue(expected.getMessage(), expected.getMessage().contains("'Title' is required"));
    }
    try
    {
      // The mapper names ilm_highlight as the title; the test expects it to be absent from
      // example_native_ad, so the mapper is refused just like a layout without a title.
      new NativeAdRecyclerAdapter(activity, new TextAdapter(), R.layout.example_native_ad,
          new NativeAdViewMapper.Builder().setTitleId(R.id.ilm_highlight).setIconId(R.id.ilm_icon).build());
      fail("a mapper whose title is not in the layout was accepted");
    }
    catch (IllegalArgumentException expected)
    {
      assertTrue(expected.getMessage(), expected.getMessage().contains("'Title' is required"));
    }
  }

  @Test
  public void slotArithmeticFollowsTheListConfig() throws Exception
  {
    NativeAdAdapter manager = manager();
    // Slots begin at 2 and recur every interval + 1 rows because each ad takes a row: 2, then 2 +
    // 6 = 8, then 8 + 6 = 14.
    manager.applyConfig(config(2, 5, 3, "immediately"));
    // A config arriving later changes nothing: the first one decides.
    manager.applyConfig(config(0, 1, 0, "immediately"));
    assertTrue(manager.isAdPosition(2) && manager.isAdPosition(8) && manager.isAdPosition(14));
    assertFalse(manager.isAdPosition(1) || manager.isAdPosition(7) || manager.isAdPosition(9));
    // Content items 0-6 leave room for one ad between them, 0-7 for two; the limit caps at 3.
    assertEquals(0, manager.getAdsAllowedUpTo(1));
    // Content 1 is row 1, and the ad at 2 comes after it, so none counts; content 6 is row 7, past
    // the ad at 2 but before 8; content 7 is row 9, past both.
    assertEquals(1, manager.getAdsAllowedUpTo(6));
    assertEquals(2, manager.getAdsAllowedUpTo(7));
    // However long the list, the limit of 3 caps the count.
    assertEquals(3, manager.getAdsAllowedUpTo(100));

    // Initial position 0 puts the first ad after one interval; no limit means no cap.
    manager = manager();
    // Interval 4 from position 0 puts four content rows before each ad, so ads fall every 5 rows:
    // 4, 9, 14 and so on.
    manager.applyConfig(config(0, 4, 0, "after_scrolling"));
    assertTrue(manager.isAdPosition(4) && manager.isAdPosition(9));
    assertFalse(manager.isAdPosition(0) || manager.isAdPosition(8));
    // With no limit, 100 content items hold 25 ads, one after each of items 3, 7, ..., 99.
    assertEquals(25, manager.getAdsAllowedUpTo(100));

    // An invalid config (no interval, unknown exhibition type) disables the ads.
    for (NativeListAdConfig invalid : Arrays.asList(config(2, 0, 3, "immediately"), config(2, 5, 3, "sometimes")))
    {
      // A fresh adapter for each config, because applyConfig keeps only the first config it
      // receives.
      manager = manager();
      manager.applyConfig(invalid);
      assertFalse(manager.isAdPosition(2));
      // Disabled means no slot anywhere and zero ads allowed, not a fallback to some default
      // spacing.
      assertEquals(0, manager.getAdsAllowedUpTo(100));
    }
  }

  private NativeAdAdapter manager()
  {
    ArrayAdapter<String> content = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items());
    // Built without calling loadAds, so the slot tests drive it through applyConfig alone.
    return new NativeAdAdapter(activity, new BaseAdapterWrapper(content), R.layout.example_native_ad, -1, null, null);
  }

  private static NativeListAdConfig config(int initial, int interval, int limit, String type) throws Exception
  {
    // The keys are those of the server's list config: first position, interval in content items,
    // ad limit (0 meaning none) and exhibition type.
    return new NativeListAdConfig(new JSONObject().put("initial_position", initial).put("items_interval", interval)
        .put("ads_count_limit", limit).put("exhibition_type", type));
  }

  private static List<String> items()
  {
    List<String> items = new ArrayList<>();
    for (int i = 0; i < CONTENT_ITEMS; i++)
    {
      items.add("item " + i);
    }
    return items;
  }

  /**
   * Lets adPositions serve both adapters, which mark ad rows differently: a null item on the
   * ListView adapter, a non-zero view type on the RecyclerView one.
   */
  private interface AdRowTest
  {
    boolean isAd(int position);
  }

  private static List<Integer> adPositions(int count, AdRowTest test)
  {
    List<Integer> positions = new ArrayList<>();
    for (int i = 0; i < count; i++)
    {
      if (test.isAd(i))
      {
        positions.add(i);
      }
    }
    return positions;
  }

  /**
   * Idles the main looper (advancing its clock) until the condition holds, for up to 20 s.
   */
  private static void await(BooleanSupplier condition)
  {
    // A false result from awaitTicking fails the test with this message instead of leaving a later
    // assertion to fail on a short list.
    assertTrue("condition not reached in 20 s", TestSupport.awaitTicking(condition, Duration.ofMillis(100)));
  }

  /**
   * The app's own RecyclerView content: CONTENT_ITEMS rows of text, 100 px high, view type 0.
   */
  private static class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
  {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      TextView view = new TextView(parent.getContext());
      // A fixed height of 100 px makes the number of visible rows depend only on the
      // RecyclerView's own height, which the scrolling test's on-screen rows rely on.
      view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
      return new RecyclerView.ViewHolder(view)
      {
      };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      ((TextView) holder.itemView).setText("item " + position);
    }

    @Override
    public int getItemCount()
    {
      return CONTENT_ITEMS;
    }
  }
}
