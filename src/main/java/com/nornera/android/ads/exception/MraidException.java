/*
 * Reports MRAID interaction failures as ApiError; the cause-only constructor copies the cause's
 * message, so passing null there throws NullPointerException.
 */
package com.nornera.android.ads.exception;

import com.nornera.android.core.private_.ApiError;

/**
 * Thrown when interacting with the Mraid API
 */
public class MraidException extends ApiError
{
	public MraidException(String detailMessage)
	{
		super(detailMessage);
	}

	public MraidException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public MraidException(Throwable throwable)
	{
		super(throwable.getMessage(), throwable);
	}
}
