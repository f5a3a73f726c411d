package de.obvara.swt.control.list;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Creates the control that shows one entry of an {@link AbstractListComposite}.
 */
public interface IListElementFactory {

	/**
	 * The control for the entry's data in the parent; null leaves the entry out.
	 */
	public Control createControl(Composite parent, Object listData);
}
