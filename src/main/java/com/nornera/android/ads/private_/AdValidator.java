/*
 * Static checks for the ads module: app registration and manifest activities at setup, each ad
 * payload before use, and each host view before a request. The three ad checks share validateAd
 * for the common fields, then add rules for their own content type. The view checks confirm that
 * required widgets exist and that present widgets have the right class. Most checks turn
 * IllegalArgumentException and NullPointerException into AdvertisementException, keeping the
 * cause, so callers handle one checked type. checkActivities instead logs, and disables the module
 * when AdActivity is missing.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdManager;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.core.CoreProvider;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.exception.AdvertisementRequestException;
import com.nornera.android.ads.nativeads.NativeAdViewMapper;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.SdkVersionException;
import com.nornera.android.core.private_.UnauthorizedException;
import com.nornera.android.core.util.Validator;

/**
 * <p>
 * Class responsible to validate objects required by Ads Module.
 * </p>
 */
public final class AdValidator
{
  /**
   * The SDK version check runs first, so anything it throws surfaces before registration is looked
   * at.
   */
  public static void checkRegistered(Context context)
      throws SdkVersionException, UnauthorizedException
  {
    Validator.sdkVersion();

    if (!isRegistered(context))
    {
      throw new UnauthorizedException(
          "You must register your application for ads before using this service");
    }
  }

  /**
   * Registration is decided only by the client id check on the core provider, and no exception is
   * thrown, so this can serve as a silent test.
   */
  public static boolean isRegistered(Context context)
  {
    return Validator.clientId(CoreProvider.getInstance(context));
  }

  /**
   * Each activity is checked in its own try, so one missing declaration does not hide the other. A
   * missing AdActivity disables the whole ads module and logs an error. A missing VideoAdActivity
   * only logs a warning and leaves the module enabled.
   */
  public static void checkActivities(Context context)
  {
    try
    {
      Validator.isActivityRegistered(context, AdActivity.class);
    }
    catch (RuntimeException e)
    {
      AdsModules.adsModule.disable();
      DevLogger.e("Missing required Activity: " + AdActivity.class.getName() + ". " +
          "Have you declared the AdActivity in your AndroidManifest file?");
    }

    try
    {
      Validator.isActivityRegistered(context, VideoAdActivity.class);
    }
    catch (RuntimeException e)
    {
      DevLogger.w("Missing activity: " + VideoAdActivity.class.getName() + ". " +
          "Have you declared the activity in your AndroidManifest file? " +
          "Video ads will not work.");
    }
  }

  /**
   * The general manifest check runs before the two activity checks. The activity step itself never
   * throws, because it catches RuntimeException internally.
   */
  public static void validateManifest(Context context)
  {
    Validator.manifest(context);
    checkActivities(context);
  }

  public static void validateNativeAd(NativeAdvertisement nativeAd)
      throws AdvertisementException
  {
    try
    {
      validateAd(nativeAd);

      if (!nativeAd.getContentType().equals("native"))
      {
        throw new IllegalArgumentException("NativeAd AdContentType");
      }

      Validator.notNullNorEmpty(nativeAd.getTitle(), "Native ad title");

      // Throws only when both URLs fail. An invalid icon URL with a valid image URL passes, and so
      // does the reverse.
      if (!Validator.isValidUrl(nativeAd.getIconUrl()) &&
          !Validator.isValidUrl(nativeAd.getImageUrl()))
      {
        throw new IllegalArgumentException("Native ad image or icon.");
      }

    }
    catch (IllegalArgumentException | NullPointerException iae)
    {
      // NullPointerException is caught as well, so a null ad or a null getter result is reported
      // as AdvertisementException instead of escaping to the caller.
      throw new AdvertisementException("Invalid native ad validation: " + iae.toString(),
          iae);
    }
  }

  /**
   * Besides the shared fields, a display ad needs the exact content type "display", non-empty
   * markup and a non-null ad size.
   */
  public static void validateDisplayAd(DisplayAdvertisement displayAd)
      throws AdvertisementException
  {
    try
    {
      validateAd(displayAd);

      if (!displayAd.getContentType().equals("display"))
      {
        throw new IllegalArgumentException("DisplayAd AdContentType");
      }

      Validator.notNullNorEmpty(displayAd.getMarkup(), "DisplayAd html");

      Validator.notNull(displayAd.getAdSize(), "Ad size");

    }
    catch (IllegalArgumentException | NullPointerException iae)
    {
      throw new AdvertisementException("Invalid display ad validation: " + iae.toString(),
          iae);
    }
  }

  /**
   * Unlike the other ad checks, this one catches every RuntimeException. Failures from the
   * VideoAdActivity registration check are therefore wrapped as AdvertisementException too.
   */
  public static void validateVideoAd(Context context, VideoAd videoAd)
      throws AdvertisementException
  {
    try
    {
      validateAd(videoAd);

      if (!videoAd.getContentType().equals("video"))
      {
        throw new IllegalArgumentException("VideoAd AdContentType");
      }

      Validator.isActivityRegistered(context, VideoAdActivity.class);

      Validator.notNull(videoAd.getAdSize(), "Ad size");

      Validator.isValidUrl(videoAd.getVideoUrl(), "VideoAd video url");

      Validator.notNull(videoAd.getTimeToSkip(), "VideoAd time to skip");

      // Pre-roll and post-roll markup are optional. Null is accepted, but a value that is present
      // must not be empty.
      if (videoAd.getPreRollMarkup() != null)
      {
        Validator.notEmpty(videoAd.getPreRollMarkup(), "VideoAd pre roll markup");
      }

      if (videoAd.getPostRollMarkup() != null)
      {
        Validator.notEmpty(videoAd.getPostRollMarkup(), "VideoAd post roll markup");
      }

      // The banner is optional as well. When present, its icon URL, call to action, description
      // and title are all required.
      NativeAdAssets banner = videoAd.getBanner();
      if (banner != null)
      {
        Validator.isValidUrl(banner.getIconUrl(), "VideoAd banner icon url");
        Validator.notNullNorEmpty(banner.getCallToAction(), "VideoAd banner call to action");
        Validator.notNullNorEmpty(banner.getDescription(), "VideoAd banner description");
        Validator.notNullNorEmpty(banner.getTitle(), "VideoAd banner title");
      }

      Validator.notNull(videoAd.getVideoDuration(), "VideoAd video duration");

      // Zero is rejected along with negatives; for example, a duration of 0 gets past the null
      // check above but fails here.
      if (videoAd.getVideoDuration() <= 0)
      {
        throw new IllegalArgumentException("Video duration must be greater than zero");
      }

    }
    catch (RuntimeException re)
    {
      throw new AdvertisementException("Invalid video ad validation: " + re.toString(), re);
    }

  }

  /**
   * Holds the fields every ad type needs: campaign id; three URLs that must be both non-empty and
   * valid; unit type; and content type. The ad itself is checked before any of its getters is
   * called.
   */
  @VisibleForTesting public static void validateAd(Advertisement advertisement)
  {
    Validator.notNull(advertisement, "Ad");

    Validator.notNullNorEmpty(advertisement.getCampaignId(), "Ad id");

    Validator.notNullNorEmpty(advertisement.getViewabilityUrl(), "Ad viewability url");
    Validator.isValidUrl(advertisement.getViewabilityUrl(), "Ad viewability url");

    Validator.notNullNorEmpty(advertisement.getClickUrl(), "Ad register click url");
    Validator.isValidUrl(advertisement.getClickUrl(), "Ad register click url");

    Validator.notNullNorEmpty(advertisement.getBackToApplicationUrl(), "Ad back to application " +
        "url");
    Validator.isValidUrl(advertisement.getBackToApplicationUrl(), "Ad back to application url");

    Validator.notNull(advertisement.getUnitType(), "Ad unit type");

    Validator.notNull(advertisement.getContentType(), "Ad content type");

  }

  /**
   * Native views go through the layout checks of validateNativeView, display views pass with no
   * further checks, and any other type is rejected. Failures here are wrapped as
   * AdvertisementRequestException rather than AdvertisementException.
   */
  public static void validateAdView(final AdView adView)
      throws AdvertisementException
  {
    try
    {
      Validator.notNull(adView, "Advertisement View");
      Validator.notNull(adView.getType(), "AdType");

      if (adView.getType().isNative())
      {
        validateNativeView(adView);
      }
      else if (!adView.getType().isDisplay())
      {
        throw new IllegalArgumentException("Invalid advertisement type received");
      }
    }
    catch (IllegalArgumentException | NullPointerException e)
    {
      throw new AdvertisementRequestException("Advertisement request has failed: " + e
          .toString(), e);
    }
  }

  /**
   * Accepts only display or native types. A null manager makes getType throw NullPointerException,
   * which is caught and wrapped like the other failures.
   */
  public static void validateAdManager(AdManager adView)
      throws AdvertisementException
  {
    try
    {
      Validator.notNull(adView.getType(), "AdType");

      if (!adView.getType().isDisplay() &&
          !adView.getType().isNative())
      {
        throw new IllegalArgumentException("Invalid advertisement type received");
      }
    }
    catch (IllegalArgumentException | NullPointerException e)
    {
      throw new AdvertisementRequestException("Advertisement request has failed: " + e
          .toString(), e);
    }
  }

  /**
   * Checks the default layout ids. A title view is required, and so is at least one of image and
   * icon. Every other view is optional, but any that exists must be the listed widget class. So a
   * missing call-to-action passes, while a call-to-action that is an ImageView fails.
   */
  static void validateNativeView(View rootView)
      throws AdvertisementException
  {
    try
    {
      if (rootView.findViewById(R.id.ilm_title) == null)
      {
        throw new IllegalArgumentException("'Title' is required");
      }

      if (rootView.findViewById(R.id.ilm_image) == null &&
          rootView.findViewById(R.id.ilm_icon) == null)
      {
        throw new IllegalArgumentException("'Image' or 'Icon' is required");
      }

      checkTextView(rootView.findViewById(R.id.ilm_call_to_action),
          "'Call to Action' must extend from TextView");
      checkTextView(rootView.findViewById(R.id.ilm_title),
          "'Title' must be a TextView");
      checkTextView(rootView.findViewById(R.id.ilm_description),
          "'Description' must be a TextView");
      checkTextView(rootView.findViewById(R.id.ilm_highlight),
          "'Highlight' must be a TextView");
      checkTextView(rootView.findViewById(R.id.ilm_expiration),
          "'Expiration' must be a TextView");

      checkImageView(rootView.findViewById(R.id.ilm_image),
          "'Image' must be a ImageView");
      checkImageView(rootView.findViewById(R.id.ilm_icon),
          "'Icon' must be a ImageView");
    }
    catch (IllegalArgumentException | NullPointerException iae)
    {
      throw new AdvertisementException("Invalid Native AdView: " + iae.toString(), iae);
    }

  }

  /**
   * Applies the same rules as validateNativeView, but takes the view ids from the mapper, for
   * layouts that use their own ids.
   */
  public static void validateNativeViewMapped(View rootView, NativeAdViewMapper viewMapper)
      throws AdvertisementException
  {
    try
    {
      if (rootView.findViewById(viewMapper.getTitleId()) == null)
      {
        throw new IllegalArgumentException("'Title' is required");
      }

      if (rootView.findViewById(viewMapper.getImageId()) == null &&
          rootView.findViewById(viewMapper.getIconId()) == null)
      {
        throw new IllegalArgumentException("'Image' or 'Icon' is required");
      }

      checkTextView(rootView.findViewById(viewMapper.getCallToActionId()),
          "'Call to Action' must extend from TextView");
      checkTextView(rootView.findViewById(viewMapper.getTitleId()),
          "'Title' must be a TextView");
      checkTextView(rootView.findViewById(viewMapper.getDescriptionId()),
          "'Description' must be a TextView");
      checkTextView(rootView.findViewById(viewMapper.getHighlightId()),
          "'Highlight' must be a TextView");
      checkTextView(rootView.findViewById(viewMapper.getExpirationTextId()),
          "'Expiration' must be a TextView");

      checkImageView(rootView.findViewById(viewMapper.getImageId()),
          "'Image' must be a ImageView");
      checkImageView(rootView.findViewById(viewMapper.getIconId()),
          "'Icon' must be a ImageView");
    }
    catch (IllegalArgumentException | NullPointerException iae)
    {
      throw new AdvertisementException("Invalid Native Ad View: " + iae.toString(), iae);
    }

  }

  /**
   * A null view passes, since presence is checked separately. Only a present view of the wrong
   * class throws.
   */
  private static void checkImageView(View nativeView, String message)
  {
    if (nativeView != null && !(nativeView instanceof ImageView))
    {
      throw new IllegalArgumentException("Invalid image view type." +
          message + " must be a subclass of " + ImageView.class.getCanonicalName());
    }
  }

  /**
   * Uses the same rule for text views: null passes, and a present non-TextView throws
   * IllegalArgumentException, which the callers wrap.
   */
  private static void checkTextView(View nativeView, String message)
  {
    if (nativeView != null && !(nativeView instanceof TextView))
    {
      throw new IllegalArgumentException("Invalid text view type." +
          message + " must be a subclass of " + TextView.class.getCanonicalName());
    }
  }

}
