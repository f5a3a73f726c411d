package de.obvara.tools.remote;

import de.obvara.tools.ipc.IIPCScope;
import de.obvara.tools.ipc.IPCMarshaller;
import de.obvara.tools.ipc.IPCScope;

import java.io.IOException;

/**
 * Some additional information related to the remote call. This information is
 * used by {@link RemoteCall}s to adapt to a special environment.<br>
 * 
 */
public class RemoteContext {

	/**
	 * The current IPC scope (related to the user context).
	 */
	private IIPCScope scope;

	/**
	 * The marshaller to be used with the remote call.
	 */
	private IPCMarshaller marshaller;

	/**
	 * An optional session id of an established session on the remote side that
	 * this call is directed to.
	 */
	private String sessionId;

	/**
	 * Whether this call requires a warm session or which is fine with a cold
	 * session.
	 */
	private boolean sessionLazy;

	/**
	 * Each context owns its own marshaller; sessions are not lazy unless set.
	 */
	public RemoteContext() {
		super();
		this.marshaller = new IPCMarshaller();
		this.sessionLazy = false;
	}

	/**
	 * A call back defined by {@link RemoteCall} to allow the context to perform
	 * adjustments right before doing the actual remote call.
	 * 
	 * @param call
	 *            The call to be executed.
	 */
	public void executeBefore(RemoteCall call) {
		// The stored scope becomes the current IPC scope for the call; it is null until a first
		// call has finished.
		IPCScope.set(getScope());
	}

	/**
	 * A call back defined by {@link RemoteCall} to allow the context to finish
	 * adjustments right after doing the actual remote call.
	 * 
	 * @param call
	 *            The call having been executed.
	 */
	public void executeFinally(RemoteCall call) {
		// The scope as it stands after the call, possibly replaced during it, is kept for the next
		// executeBefore. The current scope is then cleared so it does not carry over to unrelated
		// work on this thread.
		setScope(IPCScope.lookup());
		IPCScope.set(null);
	}

	/**
	 * @return The current IPC scope (related to the user context).
	 */
	public IIPCScope getScope() {
		return scope;
	}

	/**
	 * @return An optional session id of an established session on the remote
	 *         side that this call is directed to.
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @return Whether this call requires a warm session or which is fine with a
	 *         cold session.
	 */
	public boolean isSessionLazy() {
		return sessionLazy;
	}

	/**
	 * Marshall the parameters to use them in {@link RemoteCall}s.
	 * 
	 * @param obj
	 *            The object to be marshalled (an argument).
	 * @return The marshalled object.
	 * @throws RemoteCallMarshallingException
	 */
	public Object marshall(Object obj) throws RemoteCallMarshallingException {
		try {
			// IOException is wrapped so callers deal only with the remote call exception types.
			return marshaller.marshall(obj);
		} catch (IOException e) {
			throw new RemoteCallMarshallingException(e);
		}
	}

	protected void setScope(IIPCScope scope) {
		this.scope = scope;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSessionLazy(boolean sessionLazy) {
		this.sessionLazy = sessionLazy;
	}

	/**
	 * Unmarshall a result value of a {@link RemoteCall}.
	 * 
	 * @param obj
	 *            The object to be unmarshalled (a result value).
	 * @return The unmarshalled object.
	 * @throws RemoteCallUnmarshallingException
	 */
	public Object unmarshall(Object obj) throws RemoteCallUnmarshallingException {
		try {
			// Same wrapping as marshall, with the unmarshalling exception type.
			return marshaller.unmarshall(obj);
		} catch (IOException e) {
			throw new RemoteCallUnmarshallingException(e);
		}
	}

}
