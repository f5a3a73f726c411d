package de.obvara.claptz.impl;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.tools.infoset.IElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * An extension point handler that handles each item (child element) of an extension on its own:
 * subclasses override the basicInstall methods for the element names they know. Items nobody
 * knows are logged and skipped.
 */
public class ExtensionPointHandlerAdapter implements IExtensionPointHandler {

	private static final Logger Log = LoggerFactory.getLogger(ExtensionPointHandlerAdapter.class);

	public ExtensionPointHandlerAdapter() {
		super();
	}

	/**
	 * Removes what the item contributed; the result is the removed object (or null).
	 */
	protected Object basicInstallDelete(IExtension extension, IElement element) {
		log(Log, Level.DEBUG, extension, element, "element not supported", null);
		return null;
	}

	/**
	 * Installs the item; the result is the installed object (or null if nothing was installed).
	 */
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		log(Log, Level.WARN, extension, element, "element not supported", null);
		return null;
	}

	/**
	 * Updates what the item contributed.
	 */
	protected Object basicInstallUpdate(IExtension extension, IElement element) {
		log(Log, Level.DEBUG, extension, element, "element not supported", null);
		return null;
	}

	protected List<IElement> getItems(IExtension extension) {
		List<IElement> result = new ArrayList<>();
		for (Iterator<IElement> it = extension.getElement().elementIterator(); it.hasNext();) {
			result.add(it.next());
		}
		return result;
	}

	@Override
	public void install(IExtension extension) {
		for (IElement element : getItems(extension)) {
			basicInstallInsert(extension, element);
		}
	}

	protected void log(Logger logger, Level level, IExtension extension, IElement element, String msg, Throwable e) {
		String text = "{} extension {} of {} element <{}>: " + msg;
		Object[] args = e == null ? new Object[] { this, extension.getPoint(), extension.getInstrumentId(), element.getName() }
				: new Object[] { this, extension.getPoint(), extension.getInstrumentId(), element.getName(), e };
		logger.atLevel(level).log(text, args);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	@Override
	public void uninstall(IExtension extension) {
		List<IElement> items = getItems(extension);
		for (int i = items.size() - 1; i >= 0; i--) {
			basicInstallDelete(extension, items.get(i));
		}
	}

	@Override
	public void update(IExtension extension) {
		for (IElement element : getItems(extension)) {
			basicInstallUpdate(extension, element);
		}
	}

}
