/*
 * Subtype of AdvertisementException for bad request data; the shared handler throws it for the
 * invalid ad type token, and both constructors pass straight to the parent.
 */
package com.nornera.android.ads.exception;

/**
 * An exception thrown when the request contains invalid data
 */
public class AdvertisementRequestException extends AdvertisementException
{

	private static final long serialVersionUID = -7012442823974304425L;

	public AdvertisementRequestException(String message, Exception cause)
	{
		super(message, cause);
	}

	public AdvertisementRequestException(String message)
	{
		super(message);

	}
}
