package com.nornera.android.ads.private_;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.util.UrlUtils;
import com.nornera.android.core.util.Validator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to support parsing and handling custom actions set on a web page. Handled actions
 * are:
 *
 * <ul>
 * <li>
 * <p>Play Video:</p>
 * <pre>
 *     {@code <a href="ubee://playVideo?url=https%3A%2F%2Fwww.w3schools.com%2Fhtml%2Fmov_bbb.mp4">Play Video!</a>}
 * </pre>
 * <p/>
 * <li>
 * <p>Create calendar event:</p>
 * <pre>
 *     {@code <a href="ubee://createCalendarEvent?description=My%20Event&start=2018-01-01">Create Event!</a>}
 * </pre>
 * </ul>
 */
public class ActionParser
{
    /**
     * Parse the given String and return the ActionType for the action format.
     *
     * @param url Url with the intent.
     *
     * @return ActionType. {@link ActionType#UNDEFINED} is returned if cant parse the link.
     */
    @NonNull
    public static ActionType parseAction(@NonNull String url)
    {
        try
        {
            // A null map skips query parsing; only the host decides the type.
            return parseUrl(url, null);
        }
        catch (URISyntaxException e)
        {
            // Null urls, unparsable urls, and urls without a host or with a scheme other than
            // "ubee" all yield UNDEFINED.
            return ActionType.UNDEFINED;
        }
    }

    /**
     * Parse the given url and handle the action according to its type, returning true if is able to
     * handle the given action. Use {@link #startUrl(Context, String)} to parse and directly handle
     * the action.
     * <p>
     * <b>Note that</b> in case of the CALENDAR action, some extra validations are applied and the
     * non accomplishment of these will result in a false return.
     *
     * @param context Used to check if the action can be handled.
     * @param url     ubee:// url.
     *
     * @return True if can handle the action.
     */
    public static boolean handleUrl(@NonNull Context context, @Nullable String url)
    {
        // Only checks whether the action could run; nothing is started.
        return handleAction(context, url, false);
    }

    /**
     * Parse the given url and make all necessary calls to execute the given action, returning true
     * if success. Use {@link #handleUrl(Context, String)} to parse and only handle the action.
     *
     * @param context Used to start the action.
     * @param url     ubee:// url.
     *
     * @return True if started.
     */
    public static boolean startUrl(@NonNull Context context, @Nullable String url)
    {
        return handleAction(context, url, true);
    }

    /**
     * Shared by handleUrl and startUrl; shouldStart only decides whether an activity is launched
     * once every check has passed.
     */
    private static boolean handleAction(@NonNull Context context, @Nullable String url, boolean shouldStart)
    {
        try
        {
            final Map<String, Object> map = new HashMap<>();
            final ActionType action = parseUrl(url, map);
            switch (action)
            {
                case PLAY_VIDEO:
                    return openHttpUrl(context, (String) map.get("url"), shouldStart);

                case CREATE_CALENDAR_EVENT:
                    // fromMap throws IllegalArgumentException for a missing start or description,
                    // and its setters throw InvalidParameterException, a subclass, for unknown
                    // values; both end in false.
                    final CalendarEvent event = CalendarEvent.fromMap(map);
                    return addCalendarEvent(context, event, shouldStart);

                case UNDEFINED:
                    return false;

                // STORE_PICTURE is recognised by parsing but not acted on here, so it reports
                // false.
                case STORE_PICTURE:
                default:
                    return false;
            }
        }
        catch (IllegalArgumentException | URISyntaxException ignored)
        {
            // Intentionally empty
        }
        return false;
    }

    private static boolean openHttpUrl(@NonNull Context context, @Nullable String url, boolean shouldStart)
    {
        // The url must pass the http check and resolve to an activity before anything is started.
        if (!Validator.isValidHttpUrl(url))
        {
            return false;
        }

        final Intent intent = IntentUtils.createViewIntent(context, url);
        if (!Device.canHandleIntent(context, intent))
        {
            return false;
        }

        if (shouldStart)
        {
            context.startActivity(intent);
        }

        return true;
    }

    private static boolean addCalendarEvent(@NonNull Context context, @Nullable CalendarEvent event, boolean shouldStart)
    {
        final Intent intent = CalendarIntentFactory.createCalendarIntent(event);
        // True only for an event with start and description, on a device where CalendarSupport
        // reports calendar support.
        if (event != null && event.hasRequiredFields() && CalendarSupport.isCalendarSupported(context))
        {
            if (shouldStart)
            {
                context.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    private static ActionType parseUrl(@Nullable String url, @Nullable Map<String, Object> outMap) throws URISyntaxException
    {
        if (url == null)
        {
            throw new URISyntaxException("ubee", "The Custom Action url must not be null");
        }

        final URI uri = new URI(url);
        // The scheme comparison is case-sensitive, so only "ubee" passes.
        if (uri.getHost() == null || uri.getScheme() == null || !"ubee".equals(uri.getScheme()))
        {
            throw new URISyntaxException(url, "The Custom Action url must to have host and protocol equals to ubee");
        }

        if (outMap != null)
        {
            // Cleared first so entries from an earlier parse do not mix with this url's query
            // parameters.
            outMap.clear();
            outMap.putAll(UrlUtils.getQueryParameters(uri));
        }

        return ActionType.fromValue(uri.getHost());
    }
}
