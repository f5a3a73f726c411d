package de.obvara.document.model;

import de.obvara.claptz.container.ClaptzContainer;
import de.obvara.claptz.container.DocumentOutletExtensionPointHandler;
import de.obvara.claptz.container.InstrumentJarProvider;
import de.obvara.tools.functor.IFunctor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of document types (by id) and of the functors documents of a type offer (by
 * type id and functor name, e.g. "save").
 * <p>
 * The claptz container fills it from the instrument registrations. When nothing registered a
 * type before the first lookup, the registry reads the same registrations itself (the extension
 * point "de.obvara.document.model.DocumentOutlet" of the instruments on the class path).
 */
public class DocumentOutlet {

	static private final DocumentOutlet ACTIVE = new DocumentOutlet();

	static public DocumentOutlet get() {
		return ACTIVE;
	}

	private final Map<String, IDocumentType<?, ?>> documentTypes = new LinkedHashMap<>();

	private final Map<String, Map<String, IFunctor<?>>> functors = new HashMap<>();

	private boolean defaultsLoaded;

	protected DocumentOutlet() {
		super();
	}

	/**
	 * Remove all registrations; the instrument registrations come back at the next lookup unless
	 * types are registered by then.
	 */
	public synchronized void clear() {
		documentTypes.clear();
		functors.clear();
		defaultsLoaded = false;
	}

	public synchronized IDocumentType[] getDocumentTypes() {
		loadDefaults();
		return documentTypes.values().toArray(new IDocumentType[documentTypes.size()]);
	}

	protected void loadDefaults() {
		if (defaultsLoaded) {
			return;
		}
		defaultsLoaded = true;
		// only the document outlet's point is known: the other extensions are skipped here and
		// belong to a started container
		ClaptzContainer container = new ClaptzContainer() {
			@Override
			protected void hookStartBefore() {
				registerExtensionPoint(DocumentOutletExtensionPointHandler.ID, new DocumentOutletExtensionPointHandler());
			}
		};
		container.addInstrumentProvider(new InstrumentJarProvider());
		container.start();
	}

	/**
	 * The document type of id, or null.
	 */
	public synchronized IDocumentType lookupDocumentType(String id) {
		loadDefaults();
		return documentTypes.get(id);
	}

	/**
	 * The functor name of documents of type, or null.
	 */
	public synchronized IFunctor<?> lookupFunctor(IDocumentType<?, ?> type, String name) {
		loadDefaults();
		if (type == null) {
			return null;
		}
		Map<String, IFunctor<?>> byName = functors.get(type.getId());
		return byName == null ? null : byName.get(name);
	}

	public synchronized void registerDocumentType(IDocumentType<?, ?> type) {
		defaultsLoaded = true;
		documentTypes.put(type.getId(), type);
	}

	public synchronized void registerFunctor(String typeId, String name, IFunctor<?> functor) {
		functors.computeIfAbsent(typeId, k -> new HashMap<>()).put(name, functor);
	}

	public synchronized List<IDocumentType<?, ?>> getDocumentTypeList() {
		loadDefaults();
		return new ArrayList<>(documentTypes.values());
	}
}
