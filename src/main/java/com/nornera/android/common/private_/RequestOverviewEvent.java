package com.nornera.android.common.private_;

import com.nornera.android.core.private_.RequestOverview;

/**
 * Reports the summary of one SDK HTTP request.
 */
public class RequestOverviewEvent implements StreamEvent
{

	private final RequestOverview overview;

	public RequestOverviewEvent(RequestOverview overview)
	{
		this.overview = overview;
	}
}
