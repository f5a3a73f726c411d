package de.obvara.tools.tree;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IBasicAccessSupport;

/**
 * A node of a tree view over an object: it knows its parent and creates its children on first
 * request ({@link #basicCreateChildren()}), until {@link #unlinkChildren()} drops them. Nodes
 * made again by {@link #getNode} for the same object and factory below the same parent are the
 * previous nodes, so a view keeps its state.
 * <p>
 * While listeners are registered on the node, it listens to its object (if that is an
 * {@link INotificationSupport}): each event of the object is passed to {@link #onEvent(Event)}
 * and then announced as an AttributeChangedEvent of the node.
 * <p>
 * The presentation is the object's if it is an {@link IPresentationSupport}; else the label is the
 * object's value "label" (an {@link IBasicAccessSupport}) or its string form.
 */
public class CommonNode<T> implements INotificationSupport, IPresentationSupport {

	static private final CommonNode<?>[] NO_NODES = new CommonNode<?>[0];

	/**
	 * The node of <code>object</code> below <code>parent</code> (null for a root): the
	 * parent's existing or previous node for the object from the same factory, else a new one.
	 */
	@SuppressWarnings("unchecked")
	static public <N extends CommonNode<?>> N getNode(CommonNode parent, CommonNodeFactory<N> factory,
			Object object) {
		if (parent != null) {
			N node = (N) parent.findNode(factory, object);
			if (node != null) {
				return node;
			}
		}
		N node = factory.createNode(parent, object);
		((CommonNode<?>) node).factory = factory;
		return node;
	}

	private final CommonNode parent;

	private final T object;

	private CommonNodeFactory<?> factory;

	private CommonNode<?>[] children;

	private CommonNode<?>[] previousChildren;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final INotificationListener<Event> objectListener = this::handleObjectEvent;

	private boolean attached;

	public CommonNode(CommonNode parent, T object) {
		super();
		this.parent = parent;
		this.object = object;
	}

	@Override
	public synchronized <E extends Event> void addNotificationListener(EventType<? extends E> type,
			INotificationListener<E> listener) {
		dispatcher.addNotificationListener(type, listener);
		if (!attached && object instanceof INotificationSupport) {
			((INotificationSupport) object).addNotificationListener(EventType.ALWAYS, objectListener);
			attached = true;
		}
	}

	/**
	 * The children of this node; none by default.
	 */
	protected CommonNode[] basicCreateChildren() {
		return NO_NODES;
	}

	@SuppressWarnings("unchecked")
	private synchronized <N extends CommonNode<?>> N findNode(CommonNodeFactory<N> nodeFactory,
			Object nodeObject) {
		for (CommonNode<?>[] nodes : new CommonNode<?>[][] { children, previousChildren }) {
			if (nodes == null) {
				continue;
			}
			for (CommonNode<?> node : nodes) {
				if (node.factory == nodeFactory && node.object == nodeObject) {
					return (N) node;
				}
			}
		}
		return null;
	}

	/**
	 * The child nodes, created on first request.
	 */
	public CommonNode[] getChildren() {
		CommonNode<?>[] result;
		synchronized (this) {
			result = children;
		}
		if (result == null) {
			// Created outside the lock: basicCreateChildren calls getNode, which looks at this
			// node's previous children.
			result = basicCreateChildren();
			if (result == null) {
				result = NO_NODES;
			}
			synchronized (this) {
				children = result;
				previousChildren = null;
			}
		}
		return result.clone();
	}

	@Override
	public String getDescription() {
		return object instanceof IPresentationSupport ? ((IPresentationSupport) object).getDescription()
				: null;
	}

	@Override
	public String getIconName() {
		return object instanceof IPresentationSupport ? ((IPresentationSupport) object).getIconName()
				: null;
	}

	@Override
	public String getLabel() {
		if (object instanceof IPresentationSupport) {
			return ((IPresentationSupport) object).getLabel();
		}
		if (object instanceof IBasicAccessSupport) {
			// e.g. a smartcard principal gives its certificate's label as its value "label"
			try {
				Object label = ((IBasicAccessSupport) object).getValue(ATTR_LABEL);
				if (label != null) {
					return label.toString();
				}
			} catch (FieldException e) {
				// no label among its values
			}
		}
		return String.valueOf(object);
	}

	public T getObject() {
		return object;
	}

	public CommonNode getParent() {
		return parent;
	}

	@Override
	public String getTip() {
		return object instanceof IPresentationSupport ? ((IPresentationSupport) object).getTip() : null;
	}

	protected void handleObjectEvent(Event event) {
		onEvent(event);
		dispatcher.triggerChanged("object", null, event);
	}

	public boolean hasChildren() {
		return getChildren().length > 0;
	}

	/**
	 * An event of the object arrived; called before listeners of the node hear of it.
	 */
	protected void onEvent(Event event) {
		// nothing to update by default
	}

	@Override
	public synchronized <E extends Event> void removeNotificationListener(EventType<? extends E> type,
			INotificationListener<E> listener) {
		dispatcher.removeNotificationListener(type, listener);
		if (attached && dispatcher.isEmpty()) {
			((INotificationSupport) object).removeNotificationListener(EventType.ALWAYS, objectListener);
			attached = false;
		}
	}

	@Override
	public String toString() {
		return "node " + object;
	}

	/**
	 * Drop the children, so the next request creates them again (reusing the nodes of objects
	 * still there).
	 */
	public synchronized void unlinkChildren() {
		if (children != null) {
			previousChildren = children;
			children = null;
		}
	}
}
