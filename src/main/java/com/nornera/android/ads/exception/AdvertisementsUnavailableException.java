/*
 * Signals that no ad is available; the only constructor fixes the message, and the shared handler
 * throws it for the no-ad token.
 */
package com.nornera.android.ads.exception;

/**
 * An exception thrown in case of no available ad
 * for the current position
 */
public class AdvertisementsUnavailableException extends AdvertisementException
{

	private static final long serialVersionUID = -172319981517100698L;

	public AdvertisementsUnavailableException()
	{
		super("No advertisement available for the current position");
	}


}
