package de.obvara.tools.infoset;

import de.obvara.tools.functor.Args;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An {@link de.obvara.tools.functor.IArgs} holding the content of an {@link IElement} as it is
 * at construction.
 * <p>
 * Attributes become entries with their values; a mapped child element becomes nested args, an
 * indexed one a list, a child holding only text its text. A repeated child name gives a list.
 */
public class ElementArgsAdapter extends Args {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	static protected Object toValue(IElement element) {
		if (element.isIndexed()) {
			List<Object> result = new ArrayList<>();
			for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
				result.add(toValue(it.next()));
			}
			return result;
		}
		if (element.getText() != null && !element.attributeIterator().hasNext()
				&& !element.elementIterator().hasNext()) {
			return element.getText();
		}
		return new ElementArgsAdapter(element);
	}

	@SuppressWarnings("unchecked")
	public ElementArgsAdapter(IElement element) {
		super();
		if (element == null) {
			return;
		}
		for (Iterator<IAttribute> it = element.attributeIterator(); it.hasNext();) {
			IAttribute attribute = it.next();
			put(attribute.getName(), attribute.getValue());
		}
		Set<String> repeated = new HashSet<>();
		for (Iterator<IElement> it = element.elementIterator(); it.hasNext();) {
			IElement child = it.next();
			String name = child.getName();
			Object value = toValue(child);
			if (repeated.contains(name)) {
				((List<Object>) get(name)).add(value);
			} else if (isDefined(name)) {
				List<Object> list = new ArrayList<>();
				list.add(get(name));
				list.add(value);
				put(name, list);
				repeated.add(name);
			} else {
				put(name, value);
			}
		}
	}
}
