package de.obvara.document.undo;

import de.obvara.document.model.IDocument;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The undo and redo history of a document. There is one manager per document implementation
 * object, so the document and its implementation give the same manager.
 */
public class UndoManager {

	static private final Map<Object, UndoManager> MANAGERS = new WeakHashMap<>();

	/**
	 * The manager of document (an {@link IDocument} or its implementation object), created on
	 * first use; null for null.
	 */
	static public UndoManager get(Object document) {
		if (document == null) {
			return null;
		}
		Object key = document;
		if (document instanceof IDocument && ((IDocument<?>) document).getImpl() != null) {
			key = ((IDocument<?>) document).getImpl();
		}
		synchronized (MANAGERS) {
			return MANAGERS.computeIfAbsent(key, k -> new UndoManager());
		}
	}

	private final Deque<IUndoAction> undoStack = new ArrayDeque<>();

	private final Deque<IUndoAction> redoStack = new ArrayDeque<>();

	protected UndoManager() {
		super();
	}

	public synchronized boolean canRedo() {
		return !redoStack.isEmpty();
	}

	public synchronized boolean canUndo() {
		return !undoStack.isEmpty();
	}

	/**
	 * Forget the history (e.g. after saving, the saved state is the new baseline).
	 */
	public synchronized void clear() {
		undoStack.clear();
		redoStack.clear();
	}

	public synchronized IUndoAction peekUndo() {
		return undoStack.peek();
	}

	/**
	 * Take the newest redo action, null if none.
	 */
	public synchronized IUndoAction popRedo() {
		return redoStack.poll();
	}

	/**
	 * Take the newest undo action, null if none.
	 */
	public synchronized IUndoAction popUndo() {
		return undoStack.poll();
	}

	/**
	 * Record a new action; the redo history is dropped.
	 */
	public synchronized void pushUndo(IUndoAction action) {
		undoStack.push(action);
		redoStack.clear();
	}

	/**
	 * Redo the newest undone action.
	 */
	public void redo() {
		IUndoAction action;
		synchronized (this) {
			action = redoStack.poll();
		}
		if (action != null) {
			action.redo();
			synchronized (this) {
				undoStack.push(action);
			}
		}
	}

	/**
	 * Undo the newest action.
	 */
	public void undo() {
		IUndoAction action;
		synchronized (this) {
			action = undoStack.poll();
		}
		if (action != null) {
			action.undo();
			synchronized (this) {
				redoStack.push(action);
			}
		}
	}
}
