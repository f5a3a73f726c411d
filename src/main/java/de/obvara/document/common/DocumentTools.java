package de.obvara.document.common;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.mime.IMimeTypeSupport;
import de.obvara.tools.tag.TagTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finding document types and opening documents.
 */
public class DocumentTools {

	static private final Map<String, CommonDocumentType.Extension> EXTENSIONS = new ConcurrentHashMap<>();

	static private IDocument<?> currentDocument;

	/**
	 * Open the document of locator with the type its content, extension or type tells.
	 */
	static public IDocument<?> createDocument(ILocator locator) throws IOException {
		return createFromLocator(locator, Args.create());
	}

	/**
	 * A document of the type typeId for the implementation object impl.
	 */
	static public IDocument<?> createFromImpl(String typeId, ILocator locator, Object impl) throws IOException {
		IDocumentType<?, ?> type = DocumentOutlet.get().lookupDocumentType(typeId);
		if (type == null) {
			throw new IOException("unknown document type " + typeId);
		}
		return type.createFromImpl(locator, impl);
	}

	/**
	 * A new, empty document of the type typeId (for example a PDF with args "pageSize").
	 */
	static public IDocument<?> createNew(String typeId, IArgs args) throws IOException {
		IDocumentType<?, ?> type = DocumentOutlet.get().lookupDocumentType(typeId);
		if (type == null) {
			throw new IOException("unknown document type " + typeId);
		}
		return type.createNew(args == null ? Args.create() : args);
	}

	/**
	 * Open the document of locator with the type its content, extension or type tells.
	 */
	static public IDocument<?> createFromLocator(ILocator locator, IArgs args) throws IOException {
		IDocumentType<?, ?> type = detectDocumentType(locator);
		if (type == null) {
			throw new IOException("no document type for " + locator.getName());
		}
		return type.createFromLocator(locator, args == null ? Args.create() : args);
	}

	/**
	 * The document type of locator: by its first bytes (PDF), then its extension, then its
	 * type, then its content type (a locator that knows one, see {@link IMimeTypeSupport}).
	 */
	static public IDocumentType<?, ?> detectDocumentType(ILocator locator) throws IOException {
		if (locator.exists()) {
			byte[] head = new byte[1024];
			int n;
			try (InputStream in = locator.getInputStream()) {
				n = in.readNBytes(head, 0, head.length);
			}
			String text = new String(head, 0, Math.max(n, 0), java.nio.charset.StandardCharsets.ISO_8859_1);
			if (text.contains("%PDF-")) {
				IDocumentType<?, ?> pdf = getDocumentTypeForMimeType("application/pdf");
				if (pdf != null) {
					return pdf;
				}
			}
		}
		IDocumentType<?, ?> type = getDocumentTypeForExtension(LocatorTools.getExtension(locator));
		if (type == null && locator.getType() != null) {
			type = getDocumentTypeForExtension(locator.getType());
		}
		if (type == null && locator instanceof IMimeTypeSupport) {
			type = getDocumentTypeForMimeType(((IMimeTypeSupport) locator).getContentType());
		}
		return type;
	}

	/**
	 * Add the document's tags given by the argument "tags" (a nested argument list).
	 */
	static public void detectTags(IDocument<?> document, IArgs args) {
		if (document == null || args == null) {
			return;
		}
		IArgs tags = ArgTools.getArgs(args, "tags", null);
		if (tags == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : ArgTools.toMapDeepFlat(tags).entrySet()) {
			TagTools.addTag(document, entry.getKey(), String.valueOf(entry.getValue()));
		}
	}

	/**
	 * The document the argument name gives: a document, the model of an open document (e.g. its
	 * PDDocument), a locator or a locator name; null if absent.
	 */
	static public IDocument<?> getDocument(IArgs args, String name) throws IOException {
		Object value = args == null ? null : args.get(name);
		if (value == null) {
			return null;
		}
		if (value instanceof IDocument) {
			return (IDocument<?>) value;
		}
		for (IDocumentType<?, ?> type : DocumentOutlet.get().getDocumentTypes()) {
			for (IDocument<?> document : type.getDocuments()) {
				if (document.getImpl() == value) {
					return document;
				}
			}
		}
		ILocator locator = value instanceof ILocator ? (ILocator) value
				: LocatorTools.createLocator(value, DocumentLocatorFactory.get(), null);
		if (locator == null) {
			return null;
		}
		return createFromLocator(locator, Args.create());
	}

	/**
	 * The document of the argument name, or else the current document (null if none).
	 */
	static public IDocument<?> getDocumentOrCurrent(IArgs args, String name) throws IOException {
		IDocument<?> result = getDocument(args, name);
		return result == null ? currentDocument : result;
	}

	/**
	 * The type registered for extension (without dot, any case): by its default extension, else by
	 * an extension it declared; or null.
	 */
	static public IDocumentType<?, ?> getDocumentTypeForExtension(String extension) {
		if (extension == null) {
			return null;
		}
		String ext = extension.toLowerCase(Locale.ROOT);
		for (IDocumentType<?, ?> type : DocumentOutlet.get().getDocumentTypes()) {
			if (ext.equalsIgnoreCase(type.getDefaultExtension())) {
				return type;
			}
		}
		for (IDocumentType<?, ?> type : DocumentOutlet.get().getDocumentTypes()) {
			if (type instanceof CommonDocumentType && ((CommonDocumentType<?, ?>) type).hasExtension(ext)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * The type of mimeType, or null.
	 */
	static public IDocumentType<?, ?> getDocumentTypeForMimeType(String mimeType) {
		if (mimeType == null) {
			return null;
		}
		return Arrays.stream(DocumentOutlet.get().getDocumentTypes())
				.filter(type -> mimeType.equalsIgnoreCase(type.getDefaultMimeType())).findFirst().orElse(null);
	}

	/**
	 * The extensions types declared (see {@link CommonDocumentType#addExtension(String)}).
	 */
	static public CommonDocumentType.Extension getExtension(String extension) {
		return EXTENSIONS.get(extension.toLowerCase(Locale.ROOT));
	}

	static public void registerExtension(CommonDocumentType.Extension extension) {
		EXTENSIONS.put(extension.getExtension().toLowerCase(Locale.ROOT), extension);
	}

	/**
	 * Set the document the user works on.
	 */
	static public void setCurrentDocument(IDocument<?> document) {
		currentDocument = document;
	}

	private DocumentTools() {
	}
}
