/*
 * Wraps a resource problem as an ApiError that reuses the cause's message, so a null cause throws
 * NullPointerException.
 */
package com.nornera.android.ads.exception;

import com.nornera.android.core.private_.ApiError;

/**
 * Exception wrapping a problem found in the application's resources
 */
public class InvalidResourceException extends ApiError
{

	public InvalidResourceException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}

}
