package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSInfoDict;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.cos.COSTrailer;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.st.EnumWriteMode;
import de.obvara.pdf.st.STDocument;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * A PDF document at the document model level: catalog, page tree, form, document information.
 * There is one PDDocument per {@link COSDocument}.
 */
public class PDDocument {

	static public final COSName DK_Perms = COSName.constant("Perms");

	static public final COSName DK_DSS = COSName.constant("DSS");

	static private final Attribute ATTR_PDDOCUMENT = new Attribute("pdDocument");

	/**
	 * The PD document of doc.
	 */
	static public PDDocument createFromCos(COSDocument doc) {
		synchronized (doc) {
			PDDocument result = (PDDocument) doc.getAttribute(ATTR_PDDOCUMENT);
			if (result == null) {
				result = new PDDocument(doc);
				doc.setAttribute(ATTR_PDDOCUMENT, result);
			}
			return result;
		}
	}

	/**
	 * Read a document.
	 */
	static public PDDocument createFromLocator(ILocator locator) throws IOException, COSLoadException {
		return createFromLocator(locator, null);
	}

	static public PDDocument createFromLocator(ILocator locator, Map<String, Object> options)
			throws IOException, COSLoadException {
		return createFromCos(COSDocument.createFromLocator(locator, options));
	}

	/**
	 * A new document with an empty page tree.
	 */
	static public PDDocument createNew() {
		COSDocument cosDoc = COSDocument.createNew();
		PDDocument result = createFromCos(cosDoc);
		result.createPageTree();
		result.getInfoDict(true).setCreationDate(CDSDate.createNow());
		cosDoc.stGetDoc().setDirty(true);
		return result;
	}

	private final COSDocument cosDoc;

	private final Map<Object, Object> attributes = new HashMap<>();

	private boolean autoUpdate = true;

	protected PDDocument(COSDocument cosDoc) {
		this.cosDoc = cosDoc;
	}

	/**
	 * Add a named destination to the catalog's /Dests.
	 */
	public void addDestination(String name, COSDocumentElement destination) {
		COSDictionary dests = getCatalog().cosGetDests();
		if (dests == null) {
			dests = COSDictionary.create();
			dests.beIndirect();
			getCatalog().cosSetDests(dests);
		}
		dests.put(COSName.createUTF8(name), destination);
	}

	/**
	 * Append node at the end of the page tree (created when the document has none).
	 */
	public void addPageNode(PDPageNode node) {
		PDPageTree tree = getPageTree();
		if (tree == null) {
			tree = createPageTree();
		}
		tree.addNode(node);
	}

	public void close() throws IOException {
		cosDoc.close();
	}

	public COSDocument cosGetDoc() {
		return cosDoc;
	}

	/**
	 * Give the document a new, empty page tree (replacing any existing one).
	 */
	public PDPageTree createPageTree() {
		PDPageTree tree = PDPageTree.META.createNew();
		tree.cosGetObject().beIndirect();
		getCatalog().cosSetField(COSCatalog.DK_Pages, tree.cosGetObject());
		return tree;
	}

	/**
	 * The form, or null.
	 */
	public PDAcroForm getAcroForm() {
		return PDAcroForm.META.createFromCos(getCatalog().cosGetField(COSCatalog.DK_AcroForm));
	}

	public synchronized Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public String getAuthor() {
		COSInfoDict info = getInfoDict(false);
		return info == null ? null : info.getAuthor();
	}

	public COSCatalog getCatalog() {
		return cosDoc.getCatalog();
	}

	public String getCreationDateString() {
		COSInfoDict info = getInfoDict(false);
		return info == null ? null : info.getCreationDateString();
	}

	public String getCreator() {
		COSInfoDict info = getInfoDict(false);
		return info == null ? null : info.getCreator();
	}

	/**
	 * The document security store, or null.
	 */
	public PDDSS getDSS() {
		return PDDSS.META.createFromCos(getCatalog().cosGetField(DK_DSS));
	}

	/**
	 * The document information; created if create and there is none.
	 */
	public COSInfoDict getInfoDict(boolean create) {
		COSInfoDict info = cosDoc.getInfoDict();
		if (info == null && create) {
			info = COSInfoDict.createNew();
			cosDoc.getTrailer().setInfoDict(info);
		}
		return info;
	}

	public String getKeywords() {
		COSInfoDict info = getInfoDict(false);
		return info == null ? null : info.getKeywords();
	}

	public ILocator getLocator() {
		return cosDoc.getLocator();
	}

	public String getModDateString() {
		COSInfoDict info = getInfoDict(false);
		return info == null ? null : info.getModDateString();
	}

	/**
	 * The first output intent of the catalog, or null.
	 */
	public COSDictionary cosGetOutputIntent() {
		COSArray intents = getCatalog().cosGetField(COSCatalog.DK_OutputIntents).asArray();
		if (intents == null || intents.size() == 0) {
			return null;
		}
		return intents.get(0).asDictionary();
	}

	/**
	 * The output intent of subtype (/S), e.g. /GTS_PDFA1, or null.
	 */
	public PDOutputIntent getOutputIntent(COSName subtype) {
		COSArray intents = getCatalog().cosGetField(COSCatalog.DK_OutputIntents).asArray();
		if (intents != null) {
			for (COSObject intent : intents) {
				if (intent.asDictionary() != null && subtype.equals(intent.asDictionary().get(PDOutputIntent.DK_S))) {
					return PDOutputIntent.META.createFromCos(intent);
				}
			}
		}
		return null;
	}

	public PDPageTree getPageTree() {
		PDPageNode node = PDPageNode.createFromCos(getCatalog().cosGetField(COSCatalog.DK_Pages));
		return node instanceof PDPageTree ? (PDPageTree) node : null;
	}

	public String getProducer() {
		COSInfoDict info = getInfoDict(false);
		return info == null ? null : info.getProducer();
	}

	public String getSubject() {
		COSInfoDict info = getInfoDict(false);
		return info == null ? null : info.getSubject();
	}

	public String getTitle() {
		COSInfoDict info = getInfoDict(false);
		return info == null ? null : info.getTitle();
	}

	public EnumWriteMode getWriteModeHint() {
		return cosDoc.stGetDoc().getWriteModeHint();
	}

	/**
	 * <code>true</code> if saving updates the modification date.
	 */
	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	public boolean isDirty() {
		return cosDoc.isDirty();
	}

	/**
	 * Make the document what locator holds (dropping all changes); locator becomes the
	 * document's locator.
	 */
	public void restore(ILocator locator) throws IOException, COSLoadException {
		cosDoc.stGetDoc().restore(locator);
	}

	/**
	 * Save to the document's own locator.
	 */
	public void save() throws IOException {
		save(getLocator(), null);
	}

	public void save(ILocator locator) throws IOException {
		save(locator, null);
	}

	/**
	 * Save to locator (see {@link STDocument#save(ILocator, Map)} for the options).
	 */
	public void save(ILocator locator, Map<String, Object> options) throws IOException {
		if (autoUpdate && isDirty()) {
			getInfoDict(true).setModDate(CDSDate.createFrom(Instant.now()));
		}
		cosDoc.save(locator, options);
	}

	public synchronized Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	public void setAuthor(String value) {
		getInfoDict(true).setAuthor(value);
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public void setCreator(String value) {
		getInfoDict(true).setCreator(value);
	}

	/**
	 * Set the document security store.
	 */
	public void setDSS(PDDSS dss) {
		if (dss != null) {
			dss.cosGetObject().beIndirect();
		}
		getCatalog().cosSetField(DK_DSS, dss == null ? null : dss.cosGetObject());
	}

	public void setKeywords(String value) {
		getInfoDict(true).setKeywords(value);
	}

	public void setOpenAction(PDAction action) {
		getCatalog().cosSetField(COSCatalog.DK_OpenAction, action == null ? null : action.cosGetObject());
	}

	/**
	 * Register signature in the catalog's /Perms under key (DocMDP, UR3).
	 */
	public void setPermissions(COSName key, PDSignature signature) {
		COSDictionary perms = getCatalog().cosGetField(DK_Perms).asDictionary();
		if (perms == null) {
			perms = COSDictionary.create();
			getCatalog().cosSetField(DK_Perms, perms);
		}
		signature.cosGetObject().beIndirect();
		perms.put(key, signature.cosGetObject());
	}

	public void setProducer(String value) {
		getInfoDict(true).setProducer(value);
	}

	public void setSubject(String value) {
		getInfoDict(true).setSubject(value);
	}

	public void setTitle(String value) {
		getInfoDict(true).setTitle(value);
	}

	public void setWriteModeHint(EnumWriteMode mode) {
		cosDoc.stGetDoc().setWriteModeHint(mode);
	}

	/**
	 * The /ID of the trailer, or null.
	 */
	public COSArray cosGetID() {
		return cosDoc.getTrailer().cosGetField(COSTrailer.DK_ID).asArray();
	}
}
