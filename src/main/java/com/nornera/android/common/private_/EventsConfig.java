package com.nornera.android.common.private_;

/**
 * The analytics settings of a module, as read from the "analytics" section of its configuration.
 * Immutable and compared by value.
 */
public class EventsConfig
{

	/**
	 * The settings as JSON text.
	 */
	private final String settings;

	/**
	 * The default: no analytics settings.
	 */
	public EventsConfig()
	{
		this( "{}" );
	}

	EventsConfig(String settings)
	{
		this.settings = settings;
	}

	@Override
	public boolean equals(Object o)
	{
		return this == o || ( o instanceof EventsConfig && settings.equals( ( (EventsConfig) o ).settings ) );
	}

	@Override
	public int hashCode()
	{
		return settings.hashCode();
	}
}
