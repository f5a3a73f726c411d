package de.obvara.document.model;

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
 * Unless configured otherwise the registry knows the document types of this program (PDF,
 * images, RFC 3161 time stamps) and their save functors; a type whose class is not on the class
 * path is left out.
 */
public class DocumentOutlet {

	/** type class name, save functor class name */
	static private final String[][] DEFAULTS = {
			{ "de.obvara.document.type.pdf.PDFDocumentType", "de.obvara.document.type.pdf.PDFSaveFunctor" },
			{ "de.obvara.document.type.image.bmp.BMPDocumentType",
					"de.obvara.document.type.image.ImageDocumentSaveFunctor" },
			{ "de.obvara.document.type.image.jpeg.JPEGDocumentType",
					"de.obvara.document.type.image.ImageDocumentSaveFunctor" },
			{ "de.obvara.document.type.image.png.PNGDocumentType",
					"de.obvara.document.type.image.ImageDocumentSaveFunctor" },
			{ "de.obvara.document.type.image.tiff.TIFFDocumentType",
					"de.obvara.document.type.image.ImageDocumentSaveFunctor" },
			{ "de.obvara.security.document.type.rfc3161.RFC3161DocumentType", null } };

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
	 * Remove all registrations; the defaults come back at the next lookup, below what is
	 * registered by then.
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
		for (String[] entry : DEFAULTS) {
			try {
				Class<?> typeClass = Class.forName(entry[0]);
				IDocumentType<?, ?> type = (IDocumentType<?, ?>) typeClass.getConstructor().newInstance();
				documentTypes.putIfAbsent(type.getId(), type);
				if (entry[1] != null) {
					IFunctor<?> save = (IFunctor<?>) Class.forName(entry[1]).getConstructor().newInstance();
					functors.computeIfAbsent(type.getId(), k -> new HashMap<>()).putIfAbsent("save", save);
				}
			} catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
				// type not in this program
			}
		}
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
