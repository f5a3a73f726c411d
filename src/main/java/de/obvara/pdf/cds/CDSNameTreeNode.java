/*
 * Reads and edits a PDF name tree rooted at one COS dictionary. iterator flattens the tree through
 * recursive collect. put first tries replace to overwrite an existing key anywhere in the tree;
 * only when none matches does it walk down by /Limits to a leaf, insert the pair in sorted order
 * and update the limits. The recursive walks stop past depth 32.
 */
package de.obvara.pdf.cds;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of a name tree (/Names key value pairs, /Kids subtrees).
 */
public class CDSNameTreeNode {

	static public final COSName DK_Names = COSName.constant("Names");

	static public final COSName DK_Kids = COSName.constant("Kids");

	static public final COSName DK_Limits = COSName.constant("Limits");

	static public CDSNameTreeNode createFromCos(COSDictionary dict) {
		return dict == null ? null : new CDSNameTreeNode(dict);
	}

	private final COSDictionary dict;

	protected CDSNameTreeNode(COSDictionary dict) {
		this.dict = dict;
	}

	/**
	 * Add (or replace) the entries of other into this tree.
	 */
	public void addAll(CDSNameTreeNode other) {
		for (Iterator<CDSNameTreeEntry> it = other.iterator(); it.hasNext();) {
			CDSNameTreeEntry entry = it.next();
			put(entry.getName(), entry.getValue());
		}
	}

	protected void collect(COSDictionary node, List<CDSNameTreeEntry> result, int depth) {
		// Depth over 32 ends the recursion, which also stops kid cycles; entries deeper than that
		// are left out.
		if (node == null || depth > 32) {
			return;
		}
		COSArray names = node.get(DK_Names).asArray();
		if (names != null) {
			// Pairs are read two at a time; a trailing odd item and pairs whose key is not a
			// string are skipped.
			for (int i = 0; i + 1 < names.size(); i += 2) {
				COSString key = names.get(i).asString();
				if (key != null) {
					result.add(new CDSNameTreeEntry(key, names.get(i + 1)));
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

	public COSDictionary cosGetDict() {
		return dict;
	}

	/**
	 * The entries in tree order.
	 */
	public Iterator<CDSNameTreeEntry> iterator() {
		List<CDSNameTreeEntry> result = new ArrayList<>();
		collect(dict, result, 0);
		return result.iterator();
	}

	/**
	 * Set name to value: replaced where it is, else added in order to the leaf whose range takes it.
	 */
	public void put(COSString name, COSObject value) {
		if (replace(dict, name, value, 0)) {
			return;
		}
		COSDictionary leaf = dict;
		List<COSDictionary> path = new ArrayList<>();
		// Descends while the node has kids, taking the first kid whose upper limit is at or above
		// name, or else the last kid, so a name beyond all ranges goes to the end.
		while (leaf.get(DK_Kids).asArray() != null && leaf.get(DK_Kids).asArray().size() > 0) {
			COSArray kids = leaf.get(DK_Kids).asArray();
			leaf = kids.get(kids.size() - 1).asDictionary();
			for (COSObject kid : kids) {
				COSArray limits = kid.asDictionary() == null ? null : kid.asDictionary().get(DK_Limits).asArray();
				COSString upper = limits == null || limits.size() < 2 ? null : limits.get(1).asString();
				if (upper != null && upper.stringValue().compareTo(name.stringValue()) >= 0) {
					leaf = kid.asDictionary();
					break;
				}
			}
			path.add(leaf);
		}
		COSArray names = leaf.get(DK_Names).asArray();
		if (names == null) {
			names = COSArray.create();
			leaf.put(DK_Names, names);
		}
		// The insertion point is before the first key that sorts after name, else the end, which
		// keeps the leaf ordered by stringValue.
		int index = names.size();
		for (int i = 0; i + 1 < names.size(); i += 2) {
			COSString key = names.get(i).asString();
			if (key != null && key.stringValue().compareTo(name.stringValue()) > 0) {
				index = i;
				break;
			}
		}
		names.add(index, name.copyShallow());
		// Indirect values go in as they are and direct ones through copyShallow, the same as in
		// replace.
		names.add(index + 1, value.isIndirect() ? value : value.copyShallow());
		// The root keeps no /Limits; a leaf below it gets limits rebuilt from its first and last
		// keys after the insert.
		if (leaf != dict) {
			COSArray limits = COSArray.create(2);
			limits.add(names.get(0).copyShallow());
			limits.add(names.get(names.size() - 2).copyShallow());
			leaf.put(DK_Limits, limits);
		}
		// The last path entry is the leaf, which already has exact limits, so only the inner nodes
		// above it are widened to include name.
		for (int i = 0; i + 1 < path.size(); i++) {
			widenLimits(path.get(i), name);
		}
	}

	private void widenLimits(COSDictionary node, COSString name) {
		COSArray limits = node.get(DK_Limits).asArray();
		if (limits == null || limits.size() < 2) {
			return;
		}
		COSString lower = limits.get(0).asString();
		// Limits only grow: the lower limit becomes name when name sorts before it, the upper when
		// name sorts after it; missing or short limits stay untouched.
		if (lower != null && lower.stringValue().compareTo(name.stringValue()) > 0) {
			limits.set(0, name.copyShallow());
		}
		COSString upper = limits.get(1).asString();
		if (upper != null && upper.stringValue().compareTo(name.stringValue()) < 0) {
			limits.set(1, name.copyShallow());
		}
	}

	protected boolean replace(COSDictionary node, COSString name, COSObject value, int depth) {
		if (node == null || depth > 32) {
			return false;
		}
		COSArray names = node.get(DK_Names).asArray();
		if (names != null) {
			for (int i = 0; i + 1 < names.size(); i += 2) {
				// Matching uses equals between the COS strings, while put orders keys by comparing
				// stringValue.
				if (name.equals(names.get(i))) {
					names.set(i + 1, value.isIndirect() ? value : value.copyShallow());
					return true;
				}
			}
		}
		COSArray kids = node.get(DK_Kids).asArray();
		if (kids != null) {
			for (COSObject kid : kids) {
				if (replace(kid.asDictionary(), name, value, depth + 1)) {
					return true;
				}
			}
		}
		return false;
	}
}
