package de.obvara.pdf.app.files;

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
		remove(name);
		COSDictionary root = getRoot(true);
		COSDictionary leaf = root;
		List<COSDictionary> path = new ArrayList<>();
		while (leaf.get(DK_Kids).asArray() != null && leaf.get(DK_Kids).asArray().size() > 0) {
			COSArray kids = leaf.get(DK_Kids).asArray();
			COSDictionary next = kids.get(kids.size() - 1).asDictionary();
			for (COSObject kid : kids) {
				COSDictionary kidDict = kid.asDictionary();
				if (kidDict == null) {
					continue;
				}
				COSArray kidLimits = kidDict.get(DK_Limits).asArray();
				if (kidLimits != null && kidLimits.size() >= 2) {
					COSString upper = kidLimits.get(1).asString();
					if (upper != null && upper.stringValue().compareTo(name.stringValue()) >= 0) {
						next = kidDict;
						break;
					}
				}
			}
			leaf = next;
			path.add(leaf);
		}
		COSArray names = leaf.get(DK_Names).asArray();
		if (names == null) {
			names = COSArray.create();
			leaf.put(DK_Names, names);
		}
		int index = names.size();
		for (int i = 0; i + 1 < names.size(); i += 2) {
			COSString key = names.get(i).asString();
			if (key != null && key.stringValue().compareTo(name.stringValue()) > 0) {
				index = i;
				break;
			}
		}
		fileSpecification.cosGetObject().beIndirect();
		names.add(index, name);
		names.add(index + 1, fileSpecification.cosGetObject());
		for (COSDictionary node : path) {
			if (node != leaf) {
				widenLimits(node, name);
			}
		}
		if (leaf != root) {
			COSArray limits = COSArray.create(2);
			limits.add(names.get(0).copyShallow());
			limits.add(names.get(names.size() - 2).copyShallow());
			leaf.put(DK_Limits, limits);
		}
	}

	private void widenLimits(COSDictionary node, COSString name) {
		COSArray old = node.get(DK_Limits).asArray();
		COSObject lower = name;
		COSObject upper = name;
		if (old != null && old.size() >= 2) {
			COSString oldLower = old.get(0).asString();
			COSString oldUpper = old.get(1).asString();
			if (oldLower != null && oldLower.stringValue().compareTo(name.stringValue()) < 0) {
				lower = old.get(0);
			}
			if (oldUpper != null && oldUpper.stringValue().compareTo(name.stringValue()) > 0) {
				upper = old.get(1);
			}
		}
		COSArray limits = COSArray.create(2);
		limits.add(lower.copyShallow());
		limits.add(upper.copyShallow());
		node.put(DK_Limits, limits);
	}

	protected void collect(COSDictionary node, List<EmbeddedFile> result, int depth) {
		if (node == null || depth > 32) {
			return;
		}
		COSArray names = node.get(DK_Names).asArray();
		if (names != null) {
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
