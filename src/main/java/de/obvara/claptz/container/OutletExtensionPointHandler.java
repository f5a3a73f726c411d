/*
 * Lets instruments add factories to the shared Outlet. Inserting a "factory" item creates the
 * object its class attribute names and registers it, deleting the item unregisters it, and
 * updating it inserts it again. Items with any other name go to the adapter, which logs them.
 */
package de.obvara.claptz.container;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * The extension point {@value #ID}: each item "factory" (attribute "class", optional "id")
 * registers the factory in the {@link Outlet}, under its own id or the given one.
 */
public class OutletExtensionPointHandler extends ExtensionPointHandlerAdapter {

	public static final String ID = "de.obvara.tools.factory.Outlet";

	public static final String XE_FACTORY = "factory";

	private static final Logger Log = LoggerFactory.getLogger(OutletExtensionPointHandler.class);

	@Override
	protected Object basicInstallDelete(IExtension extension, IElement element) {
		if (!XE_FACTORY.equals(element.getName())) {
			return super.basicInstallDelete(extension, element);
		}
		// The key to remove is the "id" attribute, or failing that the class name. For example,
		// <factory class="a.B"/> unregisters "a.B". An item with neither attribute removes
		// nothing.
		String id = element.attributeValue("id", null);
		if (id == null) {
			id = element.attributeValue(ElementTools.ATTR_CLASS, null);
		}
		if (id != null) {
			Outlet.get().unregisterFactory(id);
		}
		return null;
	}

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (!XE_FACTORY.equals(element.getName())) {
			return super.basicInstallInsert(extension, element);
		}
		try {
			IFactory<?> factory = ElementTools.createObject(element, IFactory.class, extension.getProvider());
			String id = element.attributeValue("id", null);
			if (id == null) {
				Outlet.get().registerFactory(factory);
			} else {
				Outlet.get().registerFactory(id, factory);
			}
			return factory;
		} catch (Exception | LinkageError e) {
			log(Log, Level.ERROR, extension, element, "factory not installed", e);
			return null;
		}
	}

	@Override
	protected Object basicInstallUpdate(IExtension extension, IElement element) {
		// An update registers the factory again, with a fresh instance, under the same id.
		return basicInstallInsert(extension, element);
	}

}
