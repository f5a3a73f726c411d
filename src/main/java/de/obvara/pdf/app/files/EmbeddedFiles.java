/*
 * Reads and edits the /EmbeddedFiles name tree under the catalog's /Names. Adding works through a
 * name tree node on the root and creates /Names and the root when they are missing. Listing and
 * removing walk the /Names pairs and then the /Kids recursively from the root, and never create
 * anything. Each EmbeddedFile keeps this object and its key, so it can remove itself.
 */
package de.obvara.pdf.app.files;

import de.obvara.pdf.cds.CDSNameTreeNode;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDFileSpecification;

import java.util.ArrayList;
import java.util.List;

/**
 * The files embedded in a document: the /EmbeddedFiles name tree of the catalog's /Names.
 */
public class EmbeddedFiles {

	static public final COSName DK_EmbeddedFiles = COSName.constant("EmbeddedFiles");

	static public final COSName DK_Names = COSName.constant("Names");

	static public final COSName DK_Kids = COSName.constant("Kids");

	static public final COSName DK_Limits = COSName.constant("Limits");

	static public EmbeddedFiles get(PDDocument doc) {
		return new EmbeddedFiles(doc);
	}

	private final PDDocument doc;

	protected EmbeddedFiles(PDDocument doc) {
		this.doc = doc;
	}

	/**
	 * Add (or replace) the file name.
	 */
	public void addFile(COSString name, PDFileSpecification fileSpecification) {
		// The file specification is made indirect before it is put into the tree.
		fileSpecification.cosGetObject().beIndirect();
		CDSNameTreeNode.createFromCos(getRoot(true)).put(name, fileSpecification.cosGetObject());
	}

	protected void collect(COSDictionary node, List<EmbeddedFile> result, int depth) {
		// Depth is capped at 32, so a cyclic or very deep /Kids chain cannot recurse without end.
		if (node == null || depth > 32) {
			return;
		}
		COSArray names = node.get(DK_Names).asArray();
		if (names != null) {
			// A /Names array holds key and value pairs; the bound skips a trailing key with no
			// value, e.g. size 5 reads the pairs at 0 and 2 only.
			for (int i = 0; i + 1 < names.size(); i += 2) {
				COSString key = names.get(i).asString();
				PDFileSpecification spec = PDFileSpecification.META.createFromCos(names.get(i + 1));
				if (key != null && spec != null) {
					result.add(new EmbeddedFile(this, key, spec));
				}
			}
		}
		COSArray kids = node.get(DK_Kids).asArray();
		if (kids != null) {
			for (COSObject kid : kids) {
				collect(kid.asDictionary(), result, depth + 1);
			}
		}
	}

	public List<EmbeddedFile> getFiles() {
		List<EmbeddedFile> result = new ArrayList<>();
		collect(getRoot(false), result, 0);
		return result;
	}

	protected COSDictionary getRoot(boolean create) {
		COSCatalog catalog = doc.getCatalog();
		COSDictionary names = catalog.cosGetNames();
		if (names == null) {
			// Without create, a missing /Names means there is no tree, and callers treat null as
			// an empty list.
			if (!create) {
				return null;
			}
			names = COSDictionary.create();
			catalog.cosSetNames(names);
		}
		COSDictionary root = names.get(DK_EmbeddedFiles).asDictionary();
		if (root == null && create) {
			root = COSDictionary.create();
			root.beIndirect();
			names.put(DK_EmbeddedFiles, root);
		}
		return root;
	}

	/**
	 * Remove the file name (anywhere in the tree).
	 */
	protected void remove(COSString name) {
		remove(getRoot(false), name, 0);
	}

	protected void remove(COSDictionary node, COSString name, int depth) {
		if (node == null || depth > 32) {
			return;
		}
		COSArray names = node.get(DK_Names).asArray();
		if (names != null) {
			for (int i = 0; i + 1 < names.size(); i += 2) {
				if (name.equals(names.get(i))) {
					// The value is removed before the key, so index i still points at the key.
					// Only the first match in this node is removed, and the node's kids are not
					// searched after it.
					names.remove(i + 1);
					names.remove(i);
					return;
				}
			}
		}
		COSArray kids = node.get(DK_Kids).asArray();
		if (kids != null) {
			for (COSObject kid : kids) {
				remove(kid.asDictionary(), name, depth + 1);
			}
		}
	}
}
