/*
 * Labels EnumItem elements by getLabel and leaves every other element to LabelProvider's default
 * text.
 */
package de.obvara.tools.swt;

import org.eclipse.jface.viewers.LabelProvider;

import de.obvara.tools.enumeration.EnumItem;

/**
 * Shows an enumeration item by its label.
 */
public class EnumerationLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof EnumItem) {
			return ((EnumItem) element).getLabel();
		}
		return super.getText(element);
	}
}
