package com.nornera.android.common.private_;

/**
 * Reports how one SDK's initialization went: its duration and whether it ran on the main thread.
 */
public class SdkInitEvent implements StreamEvent
{

	private final long duration;

	private final boolean mainThread;

	private final String sdk;

	private SdkInitEvent(Builder builder)
	{
		duration = builder.duration;
		mainThread = builder.mainThread;
		sdk = builder.sdk;
	}

	public static class Builder
	{

		private long duration;

		private boolean mainThread;

		private String sdk;

		/**
		 * The time the initialization took, in ms.
		 */
		public Builder duration(long duration)
		{
			this.duration = duration;
			return this;
		}

		/**
		 * Whether the initialization ran on the main thread.
		 */
		public Builder mainThread(boolean mainThread)
		{
			this.mainThread = mainThread;
			return this;
		}

		/**
		 * The name of the SDK, e.g. "ads".
		 */
		public Builder sdk(String sdk)
		{
			this.sdk = sdk;
			return this;
		}

		public SdkInitEvent build()
		{
			return new SdkInitEvent( this );
		}
	}
}
