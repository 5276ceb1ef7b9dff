package com.nornera.android.ads.views;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.util.HtmlUtils;
import com.nornera.android.ads.util.SdkBridgeNotifier;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.TimeoutTimer;
import com.nornera.android.core.util.StringUtils;
import com.nornera.android.core.util.UrlUtils;

import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Utility class to handle the communication between the resource validator and the SDK.
 */
public class ResourcesValidator
{

    private static final String tag = LogTags.forClass(ResourcesValidator.class);

    /**
     * Time to wait for the validation to call back.
     */
    private static final long VALIDATION_TIMEOUT = 2000;


    /**
     * Callback to notify the owner of the validation.
     */
    public static class ValidationCallback
    {
        /**
         * Called when the resources are validated.
         *
         * @param pageUrl Url of the loaded page.
         */
        public void onSuccess(String pageUrl)
        {
        }

        /**
         * Called when there was a problem while validating the resources.
         *
         * @param errorCode   One of the error codes defined in the {@link AdError} class
         * @param description The error details
         * @param pageUrl     Url of the page being loaded.
         */
        public void onError(AdError errorCode, String description, String pageUrl)
        {
        }

        /**
         * Called when is being reused to load another page.
         */
        public void onReset()
        {
        }


        /**
         * Called when confirmed that the page wasn't about validation.
         * We can let the app override its url loading if necessary.
         *
         * @param webView The WebView that is initiating the callback.
         * @param url     The url to be loaded.
         * @return True if the host application wants to leave the current WebView and handle
         * the url itself, otherwise return false.
         */
        public boolean shouldOverrideUrl(NorneRaWebView webView, String url)
        {
            return false;
        }
    }


    @VisibleForTesting
    protected boolean validated;

    @VisibleForTesting
    protected URI validationUri;

    @VisibleForTesting
    protected boolean pending;

    @VisibleForTesting
    protected boolean enabled;

    @VisibleForTesting
    protected TimeoutTimer timer;

    @VisibleForTesting
    protected ValidationCallback callback;

    /**
     * Url of the loaded page, passed to the callback when the validator answers after the load.
     */
    private String pageUrl;


    public ResourcesValidator(ValidationCallback callback, String html)
    {
        this.callback = callback;

        // Enable resources validation only if setup was required
        this.enabled = Validator.isAboveOrEqualsAndroid16() &&
                HtmlUtils.containsResourcesValidatorScript(html);
    }


    public void reset()
    {
        pending = false;

        if (enabled)
        {
            validated = false;
            // A fresh timer each reset, and the previous one cancelled, so a timeout from the
            // previous page cannot fire for the new one.
            if (timer != null)
            {
                timer.cancel();
            }
            timer = new TimeoutTimer();
        }

        callback.onReset();
    }

    public void onPageLoaded(final String url)
    {
        // Save state for the required operation
        pending = true;
        pageUrl = url;

        // No need to do anything if it's not enabled
        if (!enabled)
        {
            callback.onSuccess(url);
            return;
        }

        // If it was already validated, just handle the operation
        if (validated)
        {
            handleCommand(url);
            return;
        }

        // Schedules a timeout
        timer.schedule(new Runnable()
        {
            @Override
            public void run()
            {
                onTimeout(url);
            }
        }, VALIDATION_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    public boolean handleUrl(NorneRaWebView webView, String url)
    {
        // If not consumed, let the owner handle it
        return interceptUrl(webView, url) || callback.shouldOverrideUrl(webView, url);
    }

    private void reportFailure(String msg, @Nullable String pageUrl, String... failedResources)
    {
        StringBuilder logMessage =
                new StringBuilder(msg);

        if (failedResources.length > 0)
        {
            logMessage.append(" Failed resources: ");
            for (String resource : failedResources)
            {
                logMessage.append(resource).append(", ");
            }
            // Removing the last ", "
            logMessage.delete(logMessage.length() - 2, logMessage.length());
        }

        forwardError(AdError.INVALID_RESOURCE, logMessage.toString(), pageUrl);
    }

    public void forwardError(AdError errorCode, String description, String pageUrl)
    {
        callback.onError(errorCode, description, pageUrl);
    }

    private void onTimeout(String pageUrl)
    {
        reportFailure("Resources validation timed out.", pageUrl);
    }

    private boolean interceptUrl(NorneRaWebView webView, String url)
    {
        // Create the URI
        URI uri = URI.create(url);

        // Check if its a proper service call
        if (!isValidatorUri(uri))
        {
            return false;
        }

        // If validation is disabled, just consume the call
        if (!enabled)
        {
            webView.notifyNativeCallComplete();

            return true;
        }

        // Check if timeout happened
        if (timer.isTimedOut())
        {
            return false;
        }

        // Stops the timeout and saves the uri
        timer.cancel();
        validated = true;
        validationUri = uri;

        // Handle action only if its pending, otherwise wait for it to be invoked
        if (pending)
        {
            handleCommand(pageUrl);
        }

        // Tells the page that the native call is complete
        SdkBridgeNotifier.notifyNativeCallComplete(webView);

        return true;
    }

    private void handleCommand(String pageUrl)
    {
        // Read the command from the host
        String command = validationUri.getHost();

        switch (command)
        {
            case "success":
                callback.onSuccess(pageUrl);
                break;

            case "error":
                // Report error with all the failed resources
                List<String> failedResources =
                        StringUtils.toList(UrlUtils.getQueryParameters(validationUri).get("failedResources"));

                // With no failedResources parameter, the message is reported without a resource
                // list.
                if (failedResources != null)
                {
                    reportFailure(
                            "Failed to load resources.",
                            pageUrl,
                            failedResources.toArray(new String[failedResources.size()])
                    );
                }
                else
                {
                    reportFailure("Failed to load resources.", pageUrl);
                }

                break;

            default:
                forwardError(
                        AdError.INTERNAL_ERROR,
                        "Unexpected command from resources validator: " + command,
                        pageUrl
                );
                break;
        }
    }

    private boolean isValidatorUri(URI uri)
    {
        return "resourcesvalidator".equals(uri.getScheme());
    }

}
