package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An intermediate node of the page tree (/Type /Pages), the root included.
 */
public class PDPageTree extends PDPageNode {

	static public final COSName CN_Type_Pages = COSName.constant("Pages");

	static public final COSName DK_Kids = COSName.constant("Kids");

	static public final COSName DK_Count = COSName.constant("Count");

	static public final MetaClass<PDPageTree> META = new MetaClass<>(PDPageTree.class, PDPageTree::new);

	protected PDPageTree(COSObject object) {
		super(object);
	}

	/**
	 * Append node (a page or a page tree) as the last kid.
	 */
	public void addNode(PDPageNode node) {
		addNodeAt(cosGetKids().size(), node);
	}

	/**
	 * Insert node after the kid after; if after is null or not a kid, node goes first.
	 */
	public void addNodeAfter(PDPageNode node, PDPageNode after) {
		int index = after == null ? -1 : getKids().indexOf(after);
		addNodeAt(index + 1, node);
	}

	/**
	 * Insert node as the kid at index.
	 */
	public void addNode(int index, PDPageNode node) {
		addNodeAt(index, node);
	}

	protected void addNodeAt(int index, PDPageNode node) {
		node.cosGetObject().beIndirect();
		COSArray kids = cosGetKids();
		kids.add(index, node.cosGetObject());
		node.setParent(this);
		changeCount(node.getCount());
	}

	protected void changeCount(int delta) {
		for (PDPageTree tree = this; tree != null; tree = tree.getParent()) {
			tree.cosSetField(DK_Count, COSInteger.create(tree.getCount() + delta));
		}
	}

	protected COSArray cosGetKids() {
		COSArray kids = cosGetField(DK_Kids).asArray();
		if (kids == null) {
			kids = COSArray.create();
			cosSetField(DK_Kids, kids);
		}
		return kids;
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Pages;
	}

	@Override
	public int getCount() {
		COSObject count = cosGetField(DK_Count);
		return count instanceof COSNumber ? ((COSNumber) count).intValue() : 0;
	}

	public PDPage getFirstPage() {
		return getPageAt(0);
	}

	public List<PDPageNode> getKids() {
		List<PDPageNode> result = new ArrayList<>();
		COSArray kids = cosGetField(DK_Kids).asArray();
		if (kids != null) {
			for (COSObject kid : kids) {
				PDPageNode node = PDPageNode.createFromCos(kid);
				if (node != null) {
					result.add(node);
				}
			}
		}
		return result;
	}

	public PDPage getLastPage() {
		return getPageAt(getCount() - 1);
	}

	/**
	 * The page at index (0 based) below this node, null if out of range.
	 */
	public PDPage getPageAt(int index) {
		if (index < 0) {
			return null;
		}
		int offset = index;
		for (PDPageNode kid : getKids()) {
			if (kid.isPage()) {
				if (offset == 0) {
					return (PDPage) kid;
				}
				offset--;
			} else {
				int count = kid.getCount();
				if (offset < count) {
					return ((PDPageTree) kid).getPageAt(offset);
				}
				offset -= count;
			}
		}
		return null;
	}

	/**
	 * All pages below this node in order.
	 */
	public List<PDPage> getPages() {
		List<PDPage> result = new ArrayList<>();
		for (PDPageNode kid : getKids()) {
			if (kid.isPage()) {
				result.add((PDPage) kid);
			} else {
				result.addAll(((PDPageTree) kid).getPages());
			}
		}
		return result;
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		cosSetField(DK_Kids, COSArray.create());
		cosSetField(DK_Count, COSInteger.create(0));
	}

	@Override
	public boolean isPage() {
		return false;
	}

	/**
	 * Remove the kid node.
	 */
	public void removeNode(PDPageNode node) {
		COSArray kids = cosGetKids();
		if (kids.remove(node.cosGetObject()) != null) {
			node.setParent(null);
			changeCount(-node.getCount());
		}
	}
}
