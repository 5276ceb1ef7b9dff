/*
 * Sends an ad's tracking URLs for a video event and records the outcome with the event tracker.
 * trackEvent and trackEventWithParams look up the URL list for the event on the ad's
 * VideoTrackingUrls, fill macros from params in a copy, and pass the list to the ad request
 * client, whose callback records a VideoTrackingEvent on success or a VideoErrorEvent with the
 * error message on failure. trackProgress takes its URLs from the caller, does no macro
 * replacement, and records a PROGRESS event whose params map holds the percentage. When there is
 * no URL list, nothing is sent and nothing is recorded.
 */
package com.nornera.android.ads.video;

import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.VideoAd;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.private_.VideoTrackingUrls;
import com.nornera.android.ads.private_.VideoErrorEvent;
import com.nornera.android.ads.private_.VideoTrackingEvent;
import com.nornera.android.common.private_.CommonServices;
import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.ResponseCallback;
import com.nornera.android.core.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTracker
{
    /**
     * Same as trackEventWithParams with null params: URLs go out unchanged and the recorded event
     * carries no params.
     */
    public static void trackEvent(final VideoEvent event, final VideoAd videoAd)
    {
        VideoTracker.trackEventWithParams(event, videoAd, null);
    }

    /**
     * videoAd must be non-null, since getTrackingUrls is called on it. Nothing happens when the ad
     * has no tracking URLs or the event maps to no list, as for PROGRESS, SHOW_OVERLAY,
     * HIDE_OVERLAY and UNDEFINED.
     */
    public static void trackEventWithParams(final VideoEvent event, final VideoAd videoAd, final Map<String, Object> params)
    {
        final VideoTrackingUrls videoTrackingUrls = videoAd.getTrackingUrls();
        if (videoTrackingUrls != null)
        {
            List<String> urls = getTrackingUrls(event, videoTrackingUrls);
            if (urls != null && params != null)
            {
                // Macros are replaced in a copy, so the stored URLs keep them for the next call
                // with other params.
                urls = new ArrayList<>(urls);
                // Each URL is replaced at its own index, so the copy keeps the order and count of
                // the stored list.
                for (int i = 0; i < urls.size(); i++)
                {
                    urls.set(i, UrlUtils.replaceMacros(urls.get(i), params));
                }
            }
            if (urls != null)
            {
                // Which event is recorded depends only on how sendRequests reports the batch; the
                // same params given for macros are attached to the success event.
                AdsServices.getAdRequestClient().sendRequests(urls, new ResponseCallback<Void>()
                {
                    @Override
                    public void onSuccess(final Void aVoid)
                    {
                        CommonServices.getEventTracker().track(
                                new VideoTrackingEvent.Builder()
                                        .setAd(videoAd)
                                        .setVideoEvent(event)
                                        .setParams(params)
                                        .build());
                    }

                    @Override
                    public void onError(final ApiError error)
                    {
                        // The failure is recorded with the event it was for and the ApiError
                        // message as text.
                        CommonServices.getEventTracker().track(
                                new VideoErrorEvent.Builder()
                                        .setAd(videoAd)
                                        .setVideoEvent(event)
                                        .setError(error.getMessage())
                                        .build());
                    }
                });
            }
        }
    }

    /**
     * ad and percentage are used only for the recorded event; null urls means nothing is sent or
     * recorded.
     */
    public static void trackProgress(final Advertisement ad, final int percentage, final List<String> urls)
    {
        final Map<String, Object> params = new HashMap<>();
        // The key is the enum's wire name, so percentage 25 gives params {progress=25}.
        params.put(VideoEvent.PROGRESS.toString(), percentage);

        if (urls != null)
        {
            AdsServices.getAdRequestClient().sendRequests(urls, new ResponseCallback<Void>()
            {
                @Override
                public void onSuccess(final Void aVoid)
                {
                    CommonServices.getEventTracker().track(
                            new VideoTrackingEvent.Builder()
                                    .setAd(ad)
                                    .setVideoEvent(VideoEvent.PROGRESS)
                                    .setParams(params)
                                    .build());
                }

                @Override
                public void onError(final ApiError error)
                {
                    CommonServices.getEventTracker().track(
                            new VideoErrorEvent.Builder()
                                    .setAd(ad)
                                    .setVideoEvent(VideoEvent.PROGRESS)
                                    .setError(error.getMessage())
                                    .build());
                }
            });
        }
    }

    /**
     * Maps each event to its list on VideoTrackingUrls; note RESUME reads the playing URLs and
     * START and COMPLETE the started and completed ones. A getter may also return null, which
     * callers treat the same as no list.
     */
    private static List<String> getTrackingUrls(final VideoEvent event, final VideoTrackingUrls videoTrackingUrls)
    {
        switch (event)
        {
            case CLICK_THRU:
                return videoTrackingUrls.getClickThruUrls();
            case IMPRESSION:
                return videoTrackingUrls.getImpressionUrls();
            case START:
                return videoTrackingUrls.getStartedUrls();
            case FIRST_QUARTILE:
                return videoTrackingUrls.getFirstQuartileUrls();
            case MIDPOINT:
                return videoTrackingUrls.getMidpointUrls();
            case THIRD_QUARTILE:
                return videoTrackingUrls.getThirdQuartileUrls();
            case COMPLETE:
                return videoTrackingUrls.getCompletedUrls();
            case RESUME:
                return videoTrackingUrls.getPlayingUrls();
            case PAUSE:
                return videoTrackingUrls.getPausedUrls();
            case ERROR:
                return videoTrackingUrls.getErrorUrls();
            case MUTE:
                return videoTrackingUrls.getMuteUrls();
            case UNMUTE:
                return videoTrackingUrls.getUnmuteUrls();
            case SKIP:
                return videoTrackingUrls.getSkipUrls();
            case RESTART:
                return videoTrackingUrls.getRestartUrls();
            case TIME_SPENT_VIEWING:
                return videoTrackingUrls.getTimeSpentViewingUrls();
        }
        // Reached for PROGRESS, SHOW_OVERLAY, HIDE_OVERLAY and UNDEFINED, which have no case
        // above.
        return null;
    }
}
