/*
 * Shows an ad's target page inside an in-app WebView and reports a page view and a load duration
 * for the advertisement that opened it. createBrowserPage packs the URL and advertisement into an
 * argument Bundle, createFragmentCreator builds the fragment with those arguments, and onCreate,
 * onCreateView and onViewCreated read them back under the same "url" and "advertisement" keys. The
 * WebViewClient callbacks share loadStartedTimestamp, pageViewed and pageLoaded with onCreate and
 * onSaveInstanceState, so each measurement is sent at most once even when the fragment is
 * recreated. onCreate must run before onCreateView, which uses the converter it fetches.
 */
package com.nornera.android.ads.private_;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nornera.android.ads.R;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.ConnectivityChecker;
import com.nornera.android.core.util.FragmentBuilder;
import com.nornera.android.core.util.IntentUtils;

public class AdBrowserFragment
        extends BaseAdFragment
{

  // Fields
  private static final String logTag = LogTags.forClass(AdBrowserFragment.class);

  /**
   * Created in onCreateView and destroyed and cleared in onDestroy; onBackPressed checks it for
   * null, while onViewCreated, onPause, onResume and the menu handlers assume it exists.
   */
  private WebView webView;
  /**
   * Stays null when the arguments carry no advertisement, and then every tracking branch below is
   * skipped.
   */
  private AdRegistrationTracker pageViewManager;
  /**
   * SystemClock.elapsedRealtime() of the first page start; 0 means no page has started yet, which
   * onPageStarted uses to tell the first start from later ones.
   */
  private long loadStartedTimestamp;
  /**
   * Set once a page view is registered, so it is registered at most once per fragment.
   */
  private boolean pageViewed;
  /**
   * Set once the load duration is tracked, so it is tracked at most once; both flags are saved and
   * restored across recreation.
   */
  private boolean pageLoaded;

  /**
   * Used here only to convert dp to pixels for the progress bar's height and offset.
   */
  private ConnectivityChecker dimensionConverter;

  /**
   * Creates a launcher for the browser page.
   *
   * @param url URL
   * @param advertisement advertisement that opened the page
   * @return AdActivityLauncher
   */
  public static AdActivityLauncher createBrowserPage(final String url, final Advertisement advertisement)
  {
    // Launches only when a URL is given; the advertisement may be null, which turns off tracking
    // in the fragment.
    return new AdActivityLauncher()
    {
      @Override
      public boolean canLaunch(Context context)
      {
        return (url != null);
      }

      @Override
      public ActivityLaunchParams createParams()
      {
        // These keys must match the ones read back in onCreate, onCreateView and onViewCreated.
        Bundle arguments = new Bundle();
        arguments.putSerializable("url", url);
        arguments.putSerializable("advertisement", advertisement);
        return new ActivityLaunchParams(createFragmentCreator(), R.style.Theme_NorneRa_ActionBar, arguments);
      }

    };
  }

  private static FragmentBuilder createFragmentCreator()
  {
    return new FragmentBuilder<BaseAdFragment>()
    {
      @Override
      public BaseAdFragment createFragment(Activity activity, Bundle args)
      {
        AdBrowserFragment browserFragment = new AdBrowserFragment();
        browserFragment.setArguments(args);
        return browserFragment;
      }
    };
  }

  // Public Methods and Implementation
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    try
    {
      setHasOptionsMenu(true);

      Advertisement advertisement = (Advertisement) getArguments().get("advertisement");

      // The null check keeps a tracker already created by this instance instead of replacing it.
      if (pageViewManager == null && advertisement != null)
      {
        pageViewManager = new AdRegistrationTracker(advertisement);
      }

      // Reset first so that saved values, when a saved state exists, override these defaults.
      loadStartedTimestamp = 0l;
      pageViewed = false;
      pageLoaded = false;

      dimensionConverter = AdsServices.getConnectivityChecker();

      if (savedInstanceState != null)
      {
        // The key must stay spelled exactly as in onSaveInstanceState or the value is silently not
        // restored.
        loadStartedTimestamp = savedInstanceState.getLong("LoadStartedTimestap", loadStartedTimestamp);
        pageViewed = savedInstanceState.getBoolean("PageViewed", pageViewed);
        pageLoaded = savedInstanceState.getBoolean("PageLoaded", pageLoaded);

        if (pageViewManager != null)
        {
          // The tracker restores its own state from the nested bundle written by
          // onSaveInstanceState.
          pageViewManager.restoreState(savedInstanceState.getBundle("AdPageViewManager"));
        }
      }

      ActionBar actionbar = getActivity().getActionBar();
      if (actionbar != null)
      {
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
      }
    }
    catch (Throwable e)
    {
      // Any failure during setup closes the page instead of leaving a half-initialised fragment.
      logError(logTag, e);
      close();
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {

    try
    {

      ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
      progressBar.setMax(100);

      // Keep the progress bar aligned with the top of the content view
      final FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
      // The bar goes into the window's decor view, not the returned WebView, so it can be
      // positioned outside the fragment's own view; its height is 8 dp in pixels.
      decorView.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dimensionConverter.dpToPixels(8)));
      progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
        @Override
        public void onGlobalLayout()
        {
          View container = decorView.findViewById(android.R.id.content);
          // Centres the bar on the top edge of the content area: with 8 dp equal to 24 px and the
          // content at y = 200, the bar lands at 200 - 12 = 188. Runs on every layout pass, so it
          // follows the content when it moves.
          progressBar.setY(container.getY() - dimensionConverter.dpToPixels(8) / 2f);
        }
      });

      webView = new WebView(getActivity());

      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);

      Advertisement advertisement = (Advertisement) getArguments().get("advertisement");
      // Overview mode zooms out to fit wide pages and allows pinch zoom without showing the
      // on-screen zoom buttons.
      if (advertisement != null && advertisement.isOverviewMode())
      {
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
      }

      webView.setWebViewClient(new WebViewClient()
      {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
          // When the check says the URL cannot be handled only by a browser app, the URL is handed
          // to another activity and true stops the WebView loading it; otherwise false lets the
          // WebView load it.
          boolean overrideUrlLoading = !Device.canHandleIntentForUriOnlyOnBrowserApp(getActivity(), url);
          if (overrideUrlLoading)
          {
            try
            {
              startActivity(IntentUtils.createViewIntent(getActivity(), url));
            }
            catch (ActivityNotFoundException e)
            {
              // If no activity takes the intent, nothing happens, and the WebView still does not
              // load the URL because true is returned.
              ;
            }
          }

          return overrideUrlLoading;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
          progressBar.setVisibility(View.VISIBLE);
          // The loading title stays until onReceivedTitle replaces it with the page's title.
          getActivity().setTitle(getString(R.string.ilm_loading) + "...");

          ActionBar actionbar = getActivity().getActionBar();
          if (actionbar != null)
          {
            actionbar.setSubtitle(url);
          }

          // Keep the loading timestamp at the page start
          if (loadStartedTimestamp == 0l)
          {
            // First start: only the time is stored.
            loadStartedTimestamp = SystemClock.elapsedRealtime();
          }
          else if (!pageViewed && pageViewManager != null)
          {

            // A later start before any page view counts as the page view, timed from the first
            // start: started at 10000 ms, started again at 10450 ms, register(450).
            pageViewManager.register(SystemClock.elapsedRealtime() - loadStartedTimestamp);
            pageViewed = true;
          }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
          progressBar.setVisibility(View.INVISIBLE);

          // Make sure a pageView is registered
          if (!pageViewed && pageViewManager != null)
          {
            // Covers a page that finishes without a second start, again timed from the first
            // start.
            pageViewManager.register(SystemClock.elapsedRealtime() - loadStartedTimestamp);
            pageViewed = true;
          }

          // pageLoaded is used to set the complete duration of the page load
          if (!pageLoaded && pageViewManager != null)
          {
            // The duration runs from the first start to the first finish, including any
            // intermediate starts, and is reported once.
            pageViewManager.trackDuration(SystemClock.elapsedRealtime() - loadStartedTimestamp);
            pageLoaded = true;
          }
        }

      });

      webView.setWebChromeClient(new WebChromeClient()
      {
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
          getActivity().setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
          progressBar.setProgress(newProgress);
        }
      });

      return webView;

    }
    catch (Throwable e)
    {
      logError(logTag, e);
      close();
    }

    return null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    String url = getArguments().getString("url");
    // Loads the URL from the arguments once the WebView from onCreateView is in place.
    webView.loadUrl(url);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.ilm_mini_browser_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {

    int itemId = item.getItemId();
    if (itemId == R.id.ilm_action_share)
    {
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
      sendIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
      startActivity(sendIntent);
    }
    else if (itemId == R.id.ilm_action_open_browser)
    {
      // Opens the current page, after any navigation inside the WebView, through a view intent.
      startActivity(IntentUtils.createViewIntent(getActivity(), webView.getUrl()));
    }
    else if (itemId == android.R.id.home)
    {
      close();
    }

    // Every item, including unrecognised ones, is reported as handled.
    return true;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    try
    {

      // The tracker's state goes into its own nested bundle, which onCreate reads back.
      if (pageViewManager != null)
      {
        Bundle bundle = new Bundle();
        pageViewManager.saveState(bundle);
        outState.putBundle("AdPageViewManager", bundle);
      }

      outState.putLong("LoadStartedTimestap", loadStartedTimestamp);
      outState.putBoolean("PageViewed", pageViewed);
      outState.putBoolean("PageLoaded", pageLoaded);

    }
    catch (Throwable e)
    {
      // Failures while saving are only logged and never close the page.
      logError(logTag, e);
    }

  }

  @Override
  public void onPause()
  {
    super.onPause();
    webView.onPause();
  }

  @Override
  public void onResume()
  {
    webView.onResume();
    super.onResume();
  }

  @Override
  public void onDestroy()
  {
    if (webView != null)
    {
      // Clearing the field after destroy lets onBackPressed tell that the WebView is gone.
      webView.destroy();
      webView = null;
    }

    super.onDestroy();
  }

  @Override
  public boolean onBackPressed()
  {
    // Back first walks the WebView's own history and falls through to the default handling only
    // when there is no earlier page.
    if (webView != null && webView.canGoBack())
    {
      webView.goBack();
      return true;
    }

    return super.onBackPressed();
  }
}
