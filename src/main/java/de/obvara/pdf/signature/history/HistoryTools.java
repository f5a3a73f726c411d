/*
 * Lists the changes between an earlier revision and the current document. generateHistory parses
 * the revision's bytes as a separate document, and compare then makes three passes in a required
 * order: fields, annotations, then every indirect object. The first two passes record field and
 * annotation changes and add the objects those reach to the explained set. The object pass skips
 * explained objects, so each is reported only once, through its field or annotation. Other changed
 * objects are classified as ignorable, allowed or default by where they sit in the catalog.
 */
package de.obvara.pdf.signature.history;

import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.cos.COSTrailer;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDDocumentTimeStamp;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.signature.change.CommonDocumentChange;
import de.obvara.pdf.signature.change.FieldValueChange;
import de.obvara.pdf.signature.change.FormChangeType;
import de.obvara.pdf.signature.change.IPDFDocumentChange;
import de.obvara.pdf.signature.change.WidgetChange;
import de.obvara.pdf.writer.COSWriter;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.randomaccess.RandomAccessByteArray;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The changes made to a document after a revision (typically the one a signature covers),
 * found by comparing that revision with the document as it is now: form fields added, signed or
 * filled in, annotations added, removed or changed, and all other changed objects, classified
 * as ignorable (structure, document information, metadata), allowed (document security store)
 * or other ("default").
 */
public class HistoryTools {

	static private final COSName DK_P = COSName.constant("P");

	static private final COSName DK_Parent = COSName.constant("Parent");

	static private final COSName DK_Type = COSName.constant("Type");

	/**
	 * Catalog keys whose change alone does not make a catalog change serious.
	 */
	static private final Set<String> CATALOG_IGNORABLE = Set.of("AcroForm", "Metadata", "Perms", "Extensions",
			"Version");

	/**
	 * A changed DSS entry turns a catalog change into "allowed".
	 */
	static private final Set<String> CATALOG_ALLOWED = Set.of("DSS");

	/**
	 * Form dictionary keys that may change when fields are added or signed.
	 */
	static private final Set<String> ACROFORM_IGNORABLE = Set.of("Fields", "SigFlags", "DR", "NeedAppearances",
			"DA");

	/**
	 * A signature field whose value dictionary has Type DocTimeStamp counts as a timestamp; any
	 * other signature field counts as a signature.
	 */
	static protected String formType(PDAcroFormField field) {
		COSName type = field.getFieldType();
		if (PDAcroFormField.CN_FT_Sig.equals(type)) {
			COSObject value = field.cosGetValue();
			if (value.asDictionary() != null
					&& PDDocumentTimeStamp.CN_Type_DocTimeStamp.equals(value.asDictionary().get(DK_Type))) {
				return FormChangeType.TYPE_TIMESTAMP;
			}
			return FormChangeType.TYPE_SIGNATURE;
		}
		if (PDAcroFormField.CN_FT_Tx.equals(type)) {
			return FormChangeType.TYPE_TEXT;
		}
		if (PDAcroFormField.CN_FT_Btn.equals(type)) {
			return FormChangeType.TYPE_BUTTON;
		}
		if (PDAcroFormField.CN_FT_Ch.equals(type)) {
			return FormChangeType.TYPE_CHOICE;
		}
		return FormChangeType.TYPE_UNKNOWN;
	}

	/**
	 * The changes of doc since revision.
	 */
	static public List<IDocumentChange> generateHistory(COSDocument doc, COSTools.IRevision revision)
			throws IOException, COSLoadException {
		byte[] data = doc.stGetDoc().getData();
		// The revision must lie within the current document's bytes, which are its prefix.
		if (data == null || revision.getLength() > data.length) {
			throw new IOException("revision not in the document's data");
		}
		// The first revision-length bytes form the earlier document, because an incremental update
		// appends to the file.
		byte[] oldData = Arrays.copyOf(data, (int) revision.getLength());
		PDDocument oldDoc = PDDocument.createFromLocator(new ByteArrayLocator(oldData, "revision.pdf"));
		try {
			return new HistoryTools(oldDoc, PDDocument.createFromCos(doc)).compare();
		} finally {
			// Only the temporary old document is closed; the new one wraps the caller's document.
			oldDoc.close();
		}
	}

	/**
	 * 0 for null or direct objects, which matches the "0 if not one object" convention of
	 * IPDFDocumentChange.
	 */
	static protected int number(COSObject object) {
		COSIndirectObject io = object == null ? null : object.getIndirectObject();
		return io == null ? 0 : io.getObjectNumber();
	}

	/**
	 * Objects are compared by their bytes as written by COSWriter, so two objects count as equal
	 * exactly when they serialize identically.
	 */
	static protected byte[] serialize(COSObject object) throws IOException {
		RandomAccessByteArray buffer = new RandomAccessByteArray(null, false);
		new COSWriter(buffer, null).writeObject(object);
		return buffer.getBytes();
	}

	private final PDDocument oldDoc;

	private final PDDocument newDoc;

	private final List<IDocumentChange> changes = new ArrayList<>();

	/** objects whose change is described by a field or annotation change */
	private final Set<Integer> explained = new HashSet<>();

	protected HistoryTools(PDDocument oldDoc, PDDocument newDoc) {
		this.oldDoc = oldDoc;
		this.newDoc = newDoc;
	}

	protected void add(String type, String text, int objectNumber) {
		changes.add(new CommonDocumentChange(type, text, objectNumber));
	}

	protected String classifyCatalog(COSDictionary oldCatalog, COSDictionary newCatalog) throws IOException {
		return classifyKeys(oldCatalog, newCatalog, CATALOG_IGNORABLE, CATALOG_ALLOWED);
	}

	/**
	 * "ignorable" if only keys in ignorable differ, "allowed" if also keys in allowed,
	 * "default" if any other key differs.
	 */
	protected String classifyKeys(COSDictionary oldDict, COSDictionary newDict, Set<String> ignorable,
			Set<String> allowed) throws IOException {
		// Uses the union of the keys, so added and removed keys are checked too; a key missing on
		// one side counts as differing.
		Set<COSName> keys = new HashSet<>(oldDict.keySet());
		keys.addAll(newDict.keySet());
		String result = IDocumentChange.TYPE_IGNORABLE;
		for (COSName key : keys) {
			COSDocumentElement a = oldDict.basicGet(key);
			COSDocumentElement b = newDict.basicGet(key);
			if (a != null && b != null && sameElement(a, b)) {
				continue;
			}
			// For example, if a catalog differs in AcroForm and DSS, AcroForm is skipped and DSS
			// makes the result "allowed". If Pages also differs, the result is "default" at once.
			// The iteration order does not matter, because default returns immediately and allowed
			// is never reset.
			if (ignorable.contains(key.stringValue())) {
				continue;
			}
			if (allowed.contains(key.stringValue())) {
				result = IPDFDocumentChange.TYPE_ALLOWED;
				continue;
			}
			return IDocumentChange.TYPE_DEFAULT;
		}
		return result;
	}

	/**
	 * The object pass relies on explained having been filled by the two passes before it.
	 */
	protected List<IDocumentChange> compare() throws IOException {
		compareFields();
		compareAnnotations();
		compareObjects();
		return changes;
	}

	protected void compareAnnotations() throws IOException {
		// Pages are matched by index. Every non-widget annotation on a page beyond the old page
		// count counts as added, and old pages beyond the new count are not visited.
		List<PDPage> oldPages = oldDoc.getPageTree() == null ? List.of() : oldDoc.getPageTree().getPages();
		List<PDPage> newPages = newDoc.getPageTree() == null ? List.of() : newDoc.getPageTree().getPages();
		for (int i = 0; i < newPages.size(); i++) {
			Map<Integer, PDAnnotation> before = new LinkedHashMap<>();
			if (i < oldPages.size()) {
				for (PDAnnotation annotation : oldPages.get(i).getAnnotations()) {
					// Annotations are matched by object number within the same page index.
					before.put(number(annotation.cosGetObject()), annotation);
				}
			}
			for (PDAnnotation annotation : newPages.get(i).getAnnotations()) {
				int number = number(annotation.cosGetObject());
				// Removed before the widget check, so that widgets, which compareFields reports,
				// are not left over as removed annotations.
				PDAnnotation old = before.remove(number);
				if (annotation instanceof PDWidgetAnnotation) {
					continue;
				}
				if (old == null) {
					add(IPDFDocumentChange.TYPE_ANNOTATION, "annotation added on page " + (i + 1), number);
				} else if (Arrays.equals(serialize(old.cosGetObject()), serialize(annotation.cosGetObject()))) {
					continue;
				} else {
					add(IPDFDocumentChange.TYPE_ANNOTATION, "annotation changed on page " + (i + 1), number);
				}
				// Reached only for added or changed annotations; unchanged ones are not marked.
				explain(annotation.cosGetObject());
			}
			// Whatever is left was on this page index in the old document and is not there now.
			for (PDAnnotation removed : before.values()) {
				if (!(removed instanceof PDWidgetAnnotation)) {
					add(IPDFDocumentChange.TYPE_ANNOTATION, "annotation removed from page " + (i + 1),
							number(removed.cosGetObject()));
				}
			}
		}
	}

	protected void compareFields() throws IOException {
		// Fields are matched by qualified name, not by object number.
		Map<String, PDAcroFormField> oldFields = leafFields(oldDoc);
		Map<String, PDAcroFormField> newFields = leafFields(newDoc);
		for (Map.Entry<String, PDAcroFormField> entry : newFields.entrySet()) {
			PDAcroFormField field = entry.getValue();
			// Removed so that only fields missing from the new document remain for the loop below.
			PDAcroFormField old = oldFields.remove(entry.getKey());
			int number = number(field.cosGetObject());
			if (old == null) {
				changes.add(new WidgetChange(entry.getKey(), formType(field), WidgetChange.MODIFICATION_ADDED, number));
				explain(field.cosGetObject());
			} else if (!Arrays.equals(serialize(old.cosGetValue()), serialize(field.cosGetValue()))) {
				changes.add(new FieldValueChange(entry.getKey(), formType(field), number));
				explain(field.cosGetObject());
			}
		}
		for (Map.Entry<String, PDAcroFormField> entry : oldFields.entrySet()) {
			changes.add(new WidgetChange(entry.getKey(), formType(entry.getValue()), WidgetChange.MODIFICATION_REMOVED,
					number(entry.getValue().cosGetObject())));
		}
	}

	protected void compareObjects() throws IOException {
		COSDictionary newCatalog = newDoc.getCatalog().cosGetDict();
		// These numbers and sets are taken from the new catalog and decide how the loop below
		// classifies each object.
		int catalogNumber = number(newCatalog);
		COSObject info = newDoc.cosGetDoc().getTrailer().cosGetField(COSTrailer.DK_Info);
		int infoNumber = number(info);
		Set<Integer> dss = reachable(newCatalog.get(PDDocument.DK_DSS));
		Set<Integer> metadata = reachable(newCatalog.get(COSCatalog.DK_Metadata));
		int acroFormNumber = number(newCatalog.get(COSCatalog.DK_AcroForm));
		// Visits only objects of the new document, so objects that exist only in the old one are
		// not reported here.
		for (COSIndirectObject io : newDoc.cosGetDoc().stGetDoc().getObjects()) {
			int number = io.getObjectNumber();
			COSIndirectObject oldIO = oldDoc.cosGetDoc().stGetDoc().getObject(number);
			COSObject object = io.dereference();
			boolean added = oldIO == null;
			if (!added && Arrays.equals(serialize(oldIO.dereference()), serialize(object))) {
				continue;
			}
			if (explained.contains(number)) {
				continue;
			}
			String what = added ? "object added" : "object changed";
			// The checks go from first match down: information, metadata and structure objects win
			// over DSS, and an added object reaches the reachability check only if no earlier
			// branch matched.
			if (number == infoNumber || metadata.contains(number) || isStructure(object)) {
				add(IDocumentChange.TYPE_IGNORABLE, "document information " + what, number);
			} else if (dss.contains(number)) {
				add(IPDFDocumentChange.TYPE_ALLOWED, "document security store " + what, number);
			} else if (number == catalogNumber && !added) {
				add(classifyCatalog(oldIO.dereference().asDictionary(), object.asDictionary()), "catalog changed",
						number);
			} else if (number == acroFormNumber && !added && oldIO.dereference().asDictionary() != null) {
				add(classifyKeys(oldIO.dereference().asDictionary(), object.asDictionary(), ACROFORM_IGNORABLE,
						Set.of()), "form changed", number);
			} else if (!added && isPage(object) && oldIO.dereference().asDictionary() != null) {
				add(classifyKeys(oldIO.dereference().asDictionary(), object.asDictionary(), Set.of("Annots"),
						Set.of()), "page changed", number);
			} else if (added && !reachable(newDoc.cosGetDoc().getTrailer().cosGetObject()).contains(number)) {
				add(IDocumentChange.TYPE_IGNORABLE, "unused object added", number);
			} else {
				add(IDocumentChange.TYPE_DEFAULT, what, number);
			}
		}
	}

	/**
	 * Mark the objects of a field or annotation (not following /P and /Parent) as explained.
	 */
	protected void explain(COSObject root) {
		// Walks with skipUp, so that neither a field's parents nor the page of a widget, and
		// through it the rest of the document, are marked.
		explained.addAll(walk(root, true));
	}

	protected boolean isPage(COSObject object) {
		return object.asDictionary() != null && PDPage.CN_Type_Page.equals(object.asDictionary().get(DK_Type));
	}

	protected boolean isStructure(COSObject object) {
		// XRef and ObjStm are stream types, so their type is read from the stream's dictionary.
		COSDictionary dict = object.asStream() != null ? object.asStream().getDict() : object.asDictionary();
		if (dict == null) {
			return false;
		}
		COSObject type = dict.get(DK_Type);
		return COSName.constant("XRef").equals(type) || COSName.constant("ObjStm").equals(type);
	}

	protected Map<String, PDAcroFormField> leafFields(PDDocument doc) {
		Map<String, PDAcroFormField> result = new LinkedHashMap<>();
		PDAcroForm form = doc.getAcroForm();
		if (form != null) {
			for (PDAcroFormField field : form.collectLeafFields()) {
				result.put(field.getQualifiedName(), field);
			}
		}
		return result;
	}

	protected Set<Integer> reachable(COSObject root) {
		return walk(root, false);
	}

	protected boolean sameElement(COSDocumentElement a, COSDocumentElement b) throws IOException {
		// A reference equals only a reference to the same object number; a reference and a direct
		// object always differ, even with equal content.
		if (a.isReference() || b.isReference()) {
			return a.isReference() && b.isReference()
					&& ((COSIndirectObject) a).getObjectNumber() == ((COSIndirectObject) b).getObjectNumber();
		}
		return Arrays.equals(serialize((COSObject) a), serialize((COSObject) b));
	}

	/**
	 * Breadth-first walk that returns the numbers of all indirect objects reachable from root.
	 * With skipUp it skips P and Parent keys and does not enter or count any page except root
	 * itself.
	 */
	protected Set<Integer> walk(COSObject root, boolean skipUp) {
		Set<Integer> result = new HashSet<>();
		if (root == null) {
			return result;
		}
		Deque<COSDocumentElement> todo = new ArrayDeque<>();
		// A direct root starts the walk as the object itself, so its own number is not in the
		// result.
		todo.add(root.isIndirect() ? root.getIndirectObject() : root);
		while (!todo.isEmpty()) {
			COSDocumentElement element = todo.poll();
			if (element instanceof COSIndirectObject) {
				COSIndirectObject io = (COSIndirectObject) element;
				// Numbers already seen are not followed again, which ends cycles such as a field
				// and its kids.
				if (!result.add(io.getObjectNumber())) {
					continue;
				}
				COSObject target = io.dereference();
				// Compares against root's own indirect object, so a walk that starts at a page
				// still follows that page.
				if (skipUp && element != root.getIndirectObject() && isPage(target)) {
					result.remove(io.getObjectNumber());
					continue;
				}
				todo.add(target);
			} else if (element instanceof COSStream) {
				todo.add(((COSStream) element).getDict());
			} else if (element instanceof COSDictionary) {
				COSDictionary dict = (COSDictionary) element;
				for (COSName key : dict.keySet()) {
					if (skipUp && (key.equals(DK_P) || key.equals(DK_Parent))) {
						continue;
					}
					// basicGet leaves references unresolved, so they reach the loop as
					// COSIndirectObject and get counted.
					todo.add(dict.basicGet(key));
				}
			} else if (element instanceof de.obvara.pdf.cos.COSArray) {
				((de.obvara.pdf.cos.COSArray) element).basicIterator().forEachRemaining(todo::add);
			}
		}
		return result;
	}

}
