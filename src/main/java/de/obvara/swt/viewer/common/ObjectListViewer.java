package de.obvara.swt.viewer.common;

import org.eclipse.swt.widgets.Composite;

/**
 * An {@link AbstractObjectListViewer} of any owner, showing the given number of rows.
 */
public class ObjectListViewer extends AbstractObjectListViewer<Object> {

	public ObjectListViewer(Composite parent, int style, int visibleRows) {
		super(parent, style, Integer.valueOf(visibleRows));
	}
}
