/*
 * Regex helpers for ad HTML. They detect a full HTML document, detect script tags that load
 * mraid.js or resourcesValidator.js, and wrap a fragment in a minimal full-screen, transparent
 * page.
 */
package com.nornera.android.ads.util;

import android.support.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils
{

    /**
     * Matches a script tag whose src is exactly the quoted file name, with the same quote on both
     * sides through the backreference, an empty body and any trailing newlines. For example,
     * <script src="mraid.js"></script> matches, while src="js/mraid.js" or mixed quotes do not.
     * Pattern.quote keeps the dot literal.
     */
    private static final String MRAID_SCRIPT_PATTERN = "<script\\s+[^>]*\\bsrc\\s*=\\s*([\"'])" + Pattern.quote("mraid.js")
            + "\\1[^>]*>\\s*</script>\\n*";

    private static final String RESOURCES_VALIDATOR_SCRIPT_PATTERN = "<script\\s+[^>]*\\bsrc\\s*=\\s*([\"'])" + Pattern.quote("resourcesValidator.js") + "\\1[^>]*>\\s*</script>\\n*";



    /**
     * Checks if an HTML is a complete html document
     * @param html A valid html
     * @return true if is an HTML document, false if not
     */
    public static boolean isHtmlDocument(@NonNull String html)
    {
        // Case-insensitive search for an opening html tag anywhere in the string, with attributes
        // allowed.
        Pattern tag = Pattern.compile("<html[^>]*>", Pattern.CASE_INSENSITIVE);
        Matcher matcher = tag.matcher(html);

        return matcher.find();
    }

    public static boolean containsMraidScript(String html)
    {
        if(html == null)
        {
            return false;
        }

        // The pattern is compiled on each call; null input has already returned false instead of
        // throwing.
        Pattern tag = Pattern.compile(MRAID_SCRIPT_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = tag.matcher(html);

        return matcher.find();
    }

    public static boolean containsResourcesValidatorScript(String html)
    {
        if(html == null)
        {
            return false;
        }

        Pattern tag = Pattern.compile(RESOURCES_VALIDATOR_SCRIPT_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = tag.matcher(html);

        return matcher.find();
    }

    /**
     * Wraps the value if it is not an HTML document yet
     * @param html A string containing valid html
     * @return An HTML document equal to the html or the html wrapped with an HTML document
     */
    public static String wrapAsHtmlDocument(@NonNull String html)
    {
        String htmlDocument = html;
        // Input that already contains an html tag is returned unchanged.
        if(!HtmlUtils.isHtmlDocument(html))
        {
            StringBuilder builder = new StringBuilder();
            // The wrapper sets a device-width viewport with scaling disabled. It removes margins,
            // padding, borders and scrolling and uses a transparent background, so the fragment
            // fills the view as is.
            builder.append("<!DOCTYPE html><html style=\"background-color:transparent;margin:0;")
                    .append("padding:0;border:0;overflow:hidden;\"><head><meta name=\"viewport\" ")
                    .append("content=\"width=device-width,height=device-height,user-scalable=no,")
                    .append("initial-scale=1\"></head><body frameborder=\"0\" marginheight=\"0\" ")
                    .append("marginwidth=\"0\" scrolling=\"no\" style=\"background-color:transparent;")
                    .append("margin:0;padding:0;border:0;overflow:hidden;\">")
                    .append(html)
                    .append("</body></html>");
            htmlDocument = builder.toString();
        }
        return htmlDocument;
    }
}
