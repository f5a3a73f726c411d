package de.obvara.claptz.container;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.adapter.GenericAdapterFactory;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * The extension point {@value #ID}: each item "documentType" (attribute "class") registers the
 * document type in the {@link DocumentOutlet}; each item "functor" (attributes "documentType" (the
 * type id), "name" and "class") registers a functor of the documents of that type; each item
 * "adapter" (attributes "adaptable", the document class, "type" and "class") gives the documents
 * of that class an adapter, such as the factory of their signature container.
 */
public class DocumentOutletExtensionPointHandler extends ExtensionPointHandlerAdapter {

	public static final String ID = "de.obvara.document.model.DocumentOutlet";

	public static final String XE_DOCUMENT_TYPE = "documentType";

	public static final String XE_FUNCTOR = "functor";

	public static final String XE_ADAPTER = "adapter";

	private static final Logger Log = LoggerFactory.getLogger(DocumentOutletExtensionPointHandler.class);

	@Override
	protected Object basicInstallDelete(IExtension extension, IElement element) {
		if (!XE_DOCUMENT_TYPE.equals(element.getName()) && !XE_FUNCTOR.equals(element.getName())
				&& !XE_ADAPTER.equals(element.getName())) {
			return super.basicInstallDelete(extension, element);
		}
		// the outlet has no removal; the container's stop leaves the types to the next clear
		return null;
	}

	@Override
	protected Object basicInstallInsert(IExtension extension, IElement element) {
		if (XE_ADAPTER.equals(element.getName())) {
			try {
				ClassLoader loader = extension.getProvider();
				GenericAdapterFactory factory = new GenericAdapterFactory(
						Class.forName(element.attributeValue("adaptable", null), true, loader),
						Class.forName(element.attributeValue("type", null), true, loader),
						ElementTools.createObject(element, Object.class, loader));
				factory.register();
				return factory;
			} catch (Exception | LinkageError e) {
				log(Log, Level.ERROR, extension, element, "adapter not installed", e);
				return null;
			}
		}
		if (XE_FUNCTOR.equals(element.getName())) {
			try {
				IFunctor<?> functor = ElementTools.createObject(element, IFunctor.class, extension.getProvider());
				DocumentOutlet.get().registerFunctor(element.attributeValue(XE_DOCUMENT_TYPE, null),
						element.attributeValue("name", null), functor);
				return functor;
			} catch (Exception | LinkageError e) {
				log(Log, Level.ERROR, extension, element, "functor not installed", e);
				return null;
			}
		}
		if (!XE_DOCUMENT_TYPE.equals(element.getName())) {
			return super.basicInstallInsert(extension, element);
		}
		try {
			IDocumentType<?, ?> type = ElementTools.createObject(element, IDocumentType.class, extension.getProvider());
			DocumentOutlet.get().registerDocumentType(type);
			return type;
		} catch (Exception | LinkageError e) {
			log(Log, Level.ERROR, extension, element, "document type not installed", e);
			return null;
		}
	}

	@Override
	protected Object basicInstallUpdate(IExtension extension, IElement element) {
		return basicInstallInsert(extension, element);
	}

}
