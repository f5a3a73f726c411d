package de.obvara.tools.swt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * Offers the items of an enumeration (the viewer input: an {@link EnumMeta}, an {@link EnumItem}
 * class or an array of items), without the rejected ones.
 */
public class EnumerationContentProvider implements IStructuredContentProvider {

	private final Set<EnumItem> rejected = new HashSet<EnumItem>();

	@SuppressWarnings("unchecked")
	public Object[] getElements(Object inputElement) {
		Object[] items;
		if (inputElement instanceof EnumMeta) {
			items = ((EnumMeta<?>) inputElement).getItems();
		} else if (inputElement instanceof Class && EnumItem.class.isAssignableFrom((Class<?>) inputElement)) {
			items = EnumItem.getMeta((Class<? extends EnumItem>) inputElement).getItems();
		} else if (inputElement instanceof Object[]) {
			items = (Object[]) inputElement;
		} else {
			items = new Object[0];
		}
		List<Object> result = new ArrayList<Object>();
		for (Object item : items) {
			if (!rejected.contains(item)) {
				result.add(item);
			}
		}
		return result.toArray();
	}

	/**
	 * Leaves the item out of the offered ones.
	 */
	public void reject(EnumItem item) {
		rejected.add(item);
	}
}
