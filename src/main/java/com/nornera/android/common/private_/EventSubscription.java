package com.nornera.android.common.private_;

import com.nornera.android.common.core.InitializationModule;

/**
 * A listener registered on the event bus, with the module and tag its errors are charged to.
 */
public class EventSubscription<T>
{

	private final InitializationModule module;

	private final String tag;

	private final EventListener<T> listener;

	/**
	 * @param module the owner module, charged with the listener's errors
	 * @param tag the subscriber's name, used when reporting those errors
	 * @param listener receives the events
	 */
	public EventSubscription(InitializationModule module, String tag, EventListener<T> listener)
	{
		this.module = module;
		this.tag = tag;
		this.listener = listener;
	}

	/**
	 * Hands one event to the listener. A throwable from the listener goes to the error notifier.
	 */
	@SuppressWarnings( "unchecked" )
	void deliver(Object event)
	{
		try
		{
			listener.onEvent( (T) event );
		}
		catch( Throwable t )
		{
			CommonServices.getErrorNotifier().notifyError( tag, t, module );
		}
	}
}
