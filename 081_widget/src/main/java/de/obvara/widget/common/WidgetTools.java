/*
 * Static helpers for building widget items and wiring their callbacks. build finds the item
 * factory for a definition's type through the shared WidgetItemOutlet and hands it the parent, the
 * customizer and the definition. defineCallbacks collects callback specs from an element and turns
 * each into an ActionSpec. getContext and getTarget read fixed attribute names from the receiver
 * of a functor call.
 */
package de.obvara.widget.common;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.infoset.IAttribute;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.widget.model.ActionSpec;
import de.obvara.widget.model.ICallbackSupport;
import de.obvara.widget.model.IWidgetDefinition;
import de.obvara.widget.model.IWidgetItem;
import de.obvara.widget.model.IWidgetItemFactory;
import de.obvara.widget.model.IWidgetItemVisitor;
import de.obvara.widget.model.WidgetItem;
import de.obvara.widget.model.WidgetItemOutlet;

import java.util.Iterator;

public class WidgetTools {

	public final static String ARG_CONTEXT = "context";

	public final static String ARG_TARGET = "target";

	public static IWidgetItem build(IWidgetItem parentItem,
			Object parentImpl, IWidgetDefinition definition,
			IWidgetItemVisitor customizer) {
		// A null definition and a type with no registered factory both yield null rather than an
		// exception, so callers must check the result.
		if (definition == null) {
			return null;
		}
		String type = definition.getType();
		IWidgetItemFactory factory = WidgetItemOutlet.get()
				.lookupWidgetItemFactory(type);
		if (factory == null) {
			return null;
		}
		return factory.createWidgetItem(parentItem, parentImpl, definition,
				customizer);
	}

	public static IWidgetItem createContainer() {
		return new WidgetItem(null, null, null);
	}

	/**
	 * Add the callbacks defined in {@code element} to {@code target}. 
	 * 
	 * @param target The receiver of the callbacks
	 * @param element The callback source
	 * 
	 * @throws ObjectCreationException An exception creating callbacks.
	 */
	public static void defineCallbacks(final ICallbackSupport target,
			final IElement element) throws ObjectCreationException {
		Iterator<IElement> itChildren = element.elementIterator();
		while (itChildren.hasNext()) {
			IElement elChild = itChildren.next();
			String name = elChild.getName();
			// A child named "on-click" registers callback "click"; substring(3) strips the
			// three-character "on-" prefix, and ActionSpec.build(IElement) turns an indexed child
			// into a try block.
			if (name.startsWith("on-")) {
				String callbackName = name.substring(3);
				target.setCallback(callbackName, ActionSpec.build(elChild));
			}
		}
		// Attributes are scanned after child elements, so a name given both ways reaches
		// setCallback twice, attribute last.
		Iterator<IAttribute> itAttributes = element.attributeIterator();
		while (itAttributes.hasNext()) {
			IAttribute attribute = itAttributes.next();
			String name = attribute.getName();
			if (name.startsWith("on-")) {
				String callbackName = name.substring(3);
				target.setCallback(callbackName, ActionSpec.build(attribute.getValue()));
			}
		}
		// Inside a "callbacks" child, every element and attribute name is taken as the callback
		// name as it stands, with no "on-" prefix required; these run last of all.
		IElement elChildren = element.element("callbacks");
		if (elChildren != null) {
			Iterator<IElement> itCallbackElements = elChildren
					.elementIterator();
			while (itCallbackElements.hasNext()) {
				IElement elChild = itCallbackElements.next();
				target.setCallback(elChild.getName(), ActionSpec.build(elChild));
			}
			Iterator<IAttribute> itCallbackAttributes = elChildren.attributeIterator();
			while (itCallbackAttributes.hasNext()) {
				IAttribute attribute = itCallbackAttributes.next();
				target.setCallback(attribute.getName(), ActionSpec.build(attribute.getValue()));
			}
		}
	}

	public static Object getContext(IFunctorCall call) {
		// The receiver must implement IAttributeSupport, or the cast throws ClassCastException.
		IAttributeSupport receiver = (IAttributeSupport) call.getReceiver();
		return receiver.getAttribute(ARG_CONTEXT);
	}

	public static Object getTarget(IFunctorCall call) {
		IAttributeSupport receiver = (IAttributeSupport) call.getReceiver();
		return receiver.getAttribute(ARG_TARGET);
	}

	/**
	 * Private so the class holds only static members and is never instantiated.
	 */
	private WidgetTools() {
	}

}
