package de.obvara.tools.remote;

import de.obvara.tools.reflect.IInvocationSupport;

/**
 * An abstract RemoteObject local to the current context, that lets interact
 * with an object remote to this context.
 */
public abstract class RemoteObject implements IInvocationSupport {

	/**
	 * The context to use with the remote call.
	 */
	private final RemoteContext context;

	/**
	 * Create an instance defined by context.
	 * 
	 * @param context
	 *            The context to use with the remote call.
	 */
	public RemoteObject(RemoteContext context) {
		super();
		// Every RemoteCall created for this object takes this context, so all of them share its
		// scope and session settings.
		this.context = context;
	}

	/**
	 * A factory method to create an empty instance of a {@link RemoteCall}.
	 * 
	 * @param name
	 *            The name of the call to create.
	 * @return An empty instance of a remote call defined by name.
	 */
	public abstract RemoteCall createCall(String name);

	/**
	 * @return The context to use with the remote call.
	 */
	public RemoteContext getContext() {
		return context;
	}
}
