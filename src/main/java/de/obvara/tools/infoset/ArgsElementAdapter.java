package de.obvara.tools.infoset;

import de.obvara.tools.functor.IArgs;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * An {@link IElement} view of an {@link IArgs}, as it is at construction.
 * <p>
 * Nested args and maps become mapped child elements, collections and arrays indexed child
 * elements (their items named "item"), other values attributes holding the value object itself.
 */
public class ArgsElementAdapter extends CommonElement {

	static protected void fill(CommonElement target, IArgs args) {
		for (Iterator<IArgs.IBinding> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding binding = it.next();
			put(target, binding.getName() == null ? ElementTools.ELEM_ITEM : binding.getName(), binding.getValue());
		}
	}

	static protected void put(CommonElement target, String name, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof IArgs) {
			fill(target.addElement(name, false), (IArgs) value);
		} else if (value instanceof Map) {
			CommonElement child = target.addElement(name, false);
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				put(child, String.valueOf(entry.getKey()), entry.getValue());
			}
		} else if (value instanceof Collection) {
			CommonElement child = target.addElement(name, true);
			for (Object item : (Collection<?>) value) {
				put(child, ElementTools.ELEM_ITEM, item);
			}
		} else if (value.getClass().isArray() && !(value instanceof byte[]) && !(value instanceof char[])) {
			CommonElement child = target.addElement(name, true);
			for (int i = 0; i < Array.getLength(value); i++) {
				put(child, ElementTools.ELEM_ITEM, Array.get(value, i));
			}
		} else if (value instanceof IElement) {
			IElement source = (IElement) value;
			ElementTools.copy(target.addElement(name, source.isIndexed()), source);
		} else if (target.isIndexed()) {
			target.addElement(name, false).setText(String.valueOf(value));
		} else {
			target.setAttributeObject(name, value);
		}
	}

	public ArgsElementAdapter(IArgs args) {
		this("args", args); //$NON-NLS-1$
	}

	public ArgsElementAdapter(String name, IArgs args) {
		super(name);
		if (args != null) {
			fill(this, args);
		}
	}
}
