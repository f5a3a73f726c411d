package de.obvara.document.undo;

/**
 * A change that can be undone and redone.
 */
public interface IUndoAction {

	public String getLabel();

	public void redo();

	public void undo();
}
