package com.nornera.android.common.private_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The shared event bus. Each posted event goes to the subscriptions registered for its exact
 * class, on one worker thread, in posting order. An event with no subscription is dropped.
 */
public class EventTracker
{

	private final Map<Class<?>, List<EventSubscription<?>>> subscriptions = new HashMap<>();

	/**
	 * The last Equatable posted of each class.
	 */
	private final Map<Class<?>, Object> lastEquatables = new HashMap<>();

	private final Executor worker = Executors.newSingleThreadExecutor( new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			Thread thread = new Thread( runnable, "NorneRa-EventBus" );
			thread.setDaemon( true );
			return thread;
		}
	} );

	/**
	 * Records an analytics stream event; delivered like {@link #post(Object)}.
	 */
	public void track(StreamEvent event)
	{
		post( event );
	}

	/**
	 * Delivers the event, asynchronously, to every subscription registered for event.getClass().
	 * An Equatable equal to the last one posted of its class is not delivered again.
	 */
	public void post(final Object event)
	{
		final List<EventSubscription<?>> receivers;
		synchronized( this )
		{
			if( event instanceof Equatable && event.equals( lastEquatables.put( event.getClass(), event ) ) )
			{
				return;
			}

			List<EventSubscription<?>> registered = subscriptions.get( event.getClass() );
			if( registered == null || registered.isEmpty() )
			{
				return;
			}
			receivers = new ArrayList<>( registered );
		}

		worker.execute( new Runnable()
		{
			@Override
			public void run()
			{
				for( EventSubscription<?> subscription : receivers )
				{
					subscription.deliver( event );
				}
			}
		} );
	}

	/**
	 * Registers the subscription for events of exactly this class. Registering the same pair again
	 * has no effect.
	 */
	public synchronized <T> void subscribe(Class<? extends T> type, EventSubscription<T> subscription)
	{
		List<EventSubscription<?>> registered = subscriptions.get( type );
		if( registered == null )
		{
			registered = new ArrayList<>();
			subscriptions.put( type, registered );
		}

		if( !registered.contains( subscription ) )
		{
			registered.add( subscription );
		}
	}

	/**
	 * Removes the subscription for this class.
	 */
	public synchronized <T> void unsubscribe(Class<? extends T> type, EventSubscription<T> subscription)
	{
		List<EventSubscription<?>> registered = subscriptions.get( type );
		if( registered != null )
		{
			registered.remove( subscription );
		}
	}
}
