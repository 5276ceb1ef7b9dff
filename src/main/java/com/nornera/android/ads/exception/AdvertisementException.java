/*
 * Carries advertisement errors and exposes a shared ErrorTypeHandler that turns server error
 * tokens into exceptions. A caller first asks canHandle whether a token belongs here, then calls
 * throwError, which always throws and never returns normally.
 */
package com.nornera.android.ads.exception;

import com.nornera.android.core.private_.ApiError;
import com.nornera.android.core.private_.ErrorTypeHandler;

/**
 * Base class for advertisement related exceptions
 */
public class AdvertisementException extends ApiError
{


	private static final long serialVersionUID = 841726579282987656L;

	private static final String ADVERTISEMENT = "advertisement";
	private static final String ADVERTISEMENT_UNAVAILABLE = "advertisement.no_ad_available";
	private static final String ADVERTISEMENT_INVALID_AD_TYPE = "advertisement.invalid_style_type";
	private static final String ADVERTISEMENT_INVALID_APP = "advertisement.invalid_app";

	private static final String ADVERTISEMENT_CLICK_TOKEN = "adv_clk_token";
	private static final String ADVERTISEMENT_IMAGE_TOKEN = "adv_img_view_token";

	public AdvertisementException(String message)
	{
		super(message);
	}

	public AdvertisementException(String message, Exception cause)
	{
		super(message, cause);
	}

	/**
	 * The handler keeps no state, so one static instance serves every caller.
	 */
	public static final ErrorTypeHandler ERROR_HANDLER = new ErrorTypeHandler()
	{
		public boolean canHandle(String token)
		{
			// Matches are exact and case-sensitive; a null token throws NullPointerException here.
			return token.equals(ADVERTISEMENT)
					|| token.equals(ADVERTISEMENT_IMAGE_TOKEN)
					|| token.equals(ADVERTISEMENT_CLICK_TOKEN);
		}

		public void throwError(String token) throws ApiError
		{
			// A switch on strings compares with equals, so throwError also fails with
			// NullPointerException on null. Any token outside the three cases, such as
			// adv_clk_token, reaches the default branch with the token in the message.
			switch (token) {
				case ADVERTISEMENT_UNAVAILABLE:
					throw new AdvertisementsUnavailableException();
				case ADVERTISEMENT_INVALID_AD_TYPE:
					throw new AdvertisementRequestException("Invalid AdType requested");
				case ADVERTISEMENT_INVALID_APP:
					throw new AdvertisementException("Invalid application");
				default:
					throw new AdvertisementException("Advertisement request error: " + token);
			}
		}
	};

}
