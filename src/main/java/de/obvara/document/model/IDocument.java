package de.obvara.document.model;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;
import de.obvara.tools.reflect.MethodException;

/**
 * An open document of some {@link IDocumentType}, wrapping its implementation object (M).
 * Documents are shared: {@link #acquire()} and {@link #release(Object)} count the users, and the
 * last release closes the document.
 */
public interface IDocument<M> extends INotificationSupport, ILocatorSupport, IAttributeSupport, AutoCloseable {

	/**
	 * Count one more user.
	 * 
	 * @return The handle to give back to {@link #release(Object)}.
	 */
	public Object acquire();

	/**
	 * The same as {@link #release(Object)} with no owner.
	 */
	@Override
	public void close();

	public M getImpl();

	public ILocator getLocator();

	/**
	 * The full name (path) of the document.
	 */
	public String getLongName();

	/**
	 * The short name (file name) of the document.
	 */
	public String getShortName();

	public IDocumentType<?, M> getType();

	/**
	 * Call a functor of the document (e.g. "save" with "locator").
	 */
	public Object invoke(String name, IArgs args) throws MethodException;

	public boolean isChanged();

	public void release(Object owner);
}
