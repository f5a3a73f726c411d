package de.obvara.document.type.pdf;

import de.obvara.document.location.ILocation;
import de.obvara.document.location.ILocationSupport;
import de.obvara.document.undo.IUndoAction;
import de.obvara.document.undo.UndoManager;
import de.obvara.tools.objectsession.ObjectSession;
import de.obvara.tools.objectsession.ObjectSessionType;
import de.obvara.tools.transaction.ResourceException;

/**
 * Class implementing a synchronization point in a document session history.
 * 
 * A synchronization point is always attached to a previous synchronization point
 * if there is a previous synchronization point (usually - there can be one
 * exception at the beginning of a session). All synchronization points are
 * connected as a double linked list.
 * 
 * A synchronization point captures data in the {@link ObjectSession} and the
 * {@link UndoManager}.
 */
public class Synchpoint {
	private static final int ROLLFORWARD = 0;

	private static final int ROLLBACK = 1;

	/** The {@link DocumentSession} this synchpoint is associated with */
	private DocumentSession documentSession;

	/** The next synchpoint if any */
	private Synchpoint next;

	/** The previous synchpoint if any */
	private Synchpoint prev;

	/** The current state of this synchpoint */
	private int state = ROLLFORWARD;

	/** The object session for capturing document data */
	private ObjectSession objectSession;

	/**
	 * @param documentSession
	 * @param prev
	 *            The synchpoint previously created or <code>null</code> if this
	 *            is the initial synchpoint
	 * @param context
	 *            The context associated with this synchronization point. If it
	 *            supports locations, its location is attached to the undo
	 *            action.
	 * @param label
	 *            A human readable label describing the operation or context of
	 *            the operation
	 */
	public Synchpoint(DocumentSession documentSession, Synchpoint prev,
			Object context, String label) {
		super();
		this.documentSession = documentSession;
		this.prev = prev;
		// Links this point after the previous one so rollback and rollforward can walk the chain
		// in both directions.
		if (prev != null) {
			prev.setNext(this);
		}
		// Each synchpoint records its changes in its own object session.
		objectSession = ObjectSessionType.get().createResource(null);
		DocumentSessionUndoAction undo = new DocumentSessionUndoAction(this);
		if (context instanceof ILocationSupport) {
			ILocation location = ((ILocationSupport) context).createLocation();
			undo.setLocation(location);
		}
		undo.setLabel(label);
		// The undo action is only registered when the session has an undo manager.
		if (getUndoManager() != null) {
			getUndoManager().pushUndo(undo);
		}
	}

	/**
	 * Recursively ask all {@link ObjectSession} to rollback the last
	 * modifications since the last synchpoint release.
	 * 
	 * Undo all modifications done since this point was released. Make the
	 * previous Synchpoint the current one
	 */
	protected void basicRollback() {
		// The state check makes repeated calls harmless and stops the recursion at points already
		// rolled back.
		if (state == ROLLBACK) {
			return;
		}
		if (getNext() != null) {
			// Later points are undone first, so changes unwind newest to oldest.
			getNext().basicRollback();
		}
		try {
			objectSession.rollback();
		} catch (ResourceException e) {
			throw new IllegalStateException(e);
		}
		// Set after rolling back, so the previous point only becomes current once the object
		// session rollback succeeded.
		getDocumentSession().setSynchpoint(getPrev());
		// Marked as rolled back only when the object session rollback succeeded.
		state = ROLLBACK;
	}

	/**
	 * Recursively ask all {@link ObjectSession} to roll forward all
	 * information between a series of synchpoints.
	 * 
	 * Redo the modifications of this point. Make this Synchpoint the current
	 * one
	 */
	protected void basicRollforward() {
		if (state == ROLLFORWARD) {
			return;
		}
		if (getPrev() != null) {
			// Earlier points are redone first, so changes replay oldest to newest.
			getPrev().basicRollforward();
		}
		try {
			objectSession.rollforward();
		} catch (ResourceException e) {
			throw new IllegalStateException(e);
		}
		getDocumentSession().setSynchpoint(this);
		state = ROLLFORWARD;
	}

	protected DocumentSession getDocumentSession() {
		return documentSession;
	}

	protected Synchpoint getNext() {
		return next;
	}

	protected ObjectSession getObjectSession() {
		return objectSession;
	}

	protected Synchpoint getPrev() {
		return prev;
	}

	protected UndoManager getUndoManager() {
		return getDocumentSession().getUndoManager();
	}

	/**
	 * Recursively ask all {@link ObjectSession} to rollback the last
	 * modifications since the last synchpoint release.
	 * 
	 * Undo all modifications done since this point was released. Make the
	 * previous Synchpoint the current one
	 */
	public void rollback() {
		if (state == ROLLBACK) {
			return;
		}
		if (getNext() != null) {
			// The last point in the chain runs the loop below first and empties the whole undo
			// stack. Earlier points then find it empty.
			getNext().rollback();
		}

		if (getUndoManager() != null) {
			// undo every action left on the undo stack
			for (IUndoAction undo = getUndoManager().popUndo(); undo != null; undo = getUndoManager()
					.popUndo()) {
				undo.undo();
			}
		}

		basicRollback();
	}

	/**
	 * Roll forward a series of synchpoints.
	 * 
	 */
	public void rollforward() {
		if (state == ROLLFORWARD) {
			return;
		}
		if (getPrev() != null) {
			// Only object sessions are rolled forward; the undo stack is not touched.
			getPrev().rollforward();
		}
		basicRollforward();
	}

	protected void setNext(Synchpoint next) {
		this.next = next;
	}
}
