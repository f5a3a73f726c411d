package de.obvara.tools.remote;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * An abstract encapsulation of a generic remote call.
 * 
 */
public abstract class RemoteCall {

	/**
	 * The arguments {@link IArgs} to deliver to the remote call.
	 */
	private final IArgs args;

	/**
	 * The context to use with the remote call.
	 */
	private final RemoteContext context;

	/**
	 * The name of the call.
	 */
	private final String name;

	/**
	 * The remote object on which the call is performed.
	 */
	private final RemoteObject remote;

	/**
	 * Create an instance defined by remote and name.
	 * 
	 * @param remote
	 *            The remote object on which the call is performed.
	 * @param name
	 *            The name of the call.
	 */
	public RemoteCall(RemoteObject remote, String name) {
		super();
		this.args = Args.create();
		this.remote = remote;
		// The context is fetched from the remote object once, here, so remote must not be null.
		this.context = remote.getContext();
		this.name = name;
	}

	/**
	 * A convenience method to add an argument to the call {@link IArgs}.
	 * 
	 * @param value
	 *            The value to be added.
	 */
	public void addParameter(Object value) {
		// A positional argument, appended after those already added.
		args.add(value);
	}

	/**
	 * A convenience method to add an argument to the call {@link IArgs}.
	 * 
	 * @param name
	 *            The name of the argument.
	 * @param value
	 *            The value to be added.
	 */
	public void addParameter(String name, Object value) {
		// The name goes to ArgTools.putPath, so it is read as a path rather than as a plain key.
		ArgTools.putPath(args, name, value);
	}

	/**
	 * Perform the invocation of the actual remote call.
	 * <p>
	 * The exceptions caused by an exception raised when executing the call on
	 * the remote side are propagated via
	 * {@link RemoteCallInvocationTargetException}s.
	 * <p>
	 * All exceptions caused by exceptions in the call specific implementation (
	 * eg. marshalling, unmarshalling, transport protocol,...) are transformed
	 * into {@link RemoteCallProtocolException}s.
	 * 
	 * @return The actual result of the remote call.
	 */
	public abstract Object execute() throws RemoteCallInvocationTargetException,
			RemoteCallProtocolException;

	/**
	 * The live argument object is returned, not a copy; subclasses read it in execute and changes
	 * through it affect the call.
	 */
	protected IArgs getArgs() {
		return args;
	}

	/**
	 * @return The context to use with the remote call.
	 */
	public RemoteContext getContext() {
		return context;
	}

	/**
	 * @return The name of the call.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return The remote object on which the call is performed.
	 */
	public RemoteObject getRemote() {
		return remote;
	}

}
