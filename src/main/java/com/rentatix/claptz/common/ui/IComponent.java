package com.rentatix.claptz.common.ui;

/**
 * A user interface component of the claptz host, independent of the toolkit; the toolkit's own
 * object (an SWT control) is its implementation.
 */
public interface IComponent {

	/**
	 * The toolkit's object, e.g. an SWT {@code Composite} or {@code Shell}.
	 */
	public Object getImpl();
}
