/*
 * Undoes or redoes one step by rolling its Synchpoint back or forward, then opens the stored
 * location, if one was set, so the view returns to the place of the change.
 */
package de.obvara.document.type.pdf;

import de.obvara.document.location.ILocation;
import de.obvara.document.undo.UndoAction;

/**
 * A concrete undo action implementation based on document session
 * synchpoint.roll mechanism.
 * 
 * 
 */
public class DocumentSessionUndoAction extends UndoAction {
	private Synchpoint synchpoint;

	/**
	 * This is optional; when it is null, undo and redo only roll the state.
	 */
	private ILocation location;

	public DocumentSessionUndoAction(Synchpoint synchpoint) {
		super(synchpoint);
		this.synchpoint = synchpoint;
	}

	public ILocation getLocation() {
		return location;
	}

	public void redo() {
		synchpoint.basicRollforward();
		if (location != null) {
			location.open();
		}
	}

	public void setLocation(ILocation location) {
		this.location = location;
	}

	@Override
	public void undo() {
		synchpoint.basicRollback();
		if (location != null) {
			location.open();
		}
	}
}
