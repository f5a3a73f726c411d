package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * A node of the page tree: a page or a page tree (intermediate node).
 */
abstract public class PDPageNode extends PDObject {

	static public final COSName DK_Parent = COSName.constant("Parent");

	static public final COSName DK_Rotate = COSName.constant("Rotate");

	static public final COSName DK_Resources = COSName.constant("Resources");

	static public final COSName DK_MediaBox = COSName.constant("MediaBox");

	static public final COSName DK_CropBox = COSName.constant("CropBox");

	/**
	 * The PD node of a page tree node dictionary (by its /Type).
	 */
	static public PDPageNode createFromCos(COSObject object) {
		if (object == null || object.asDictionary() == null) {
			return null;
		}
		if (object.getWrapper(PDPageNode.class) != null) {
			return object.getWrapper(PDPageNode.class);
		}
		if (PDPageTree.CN_Type_Pages.equals(object.asDictionary().get(DK_Type))) {
			return PDPageTree.META.createFromCos(object);
		}
		return PDPage.META.createFromCos(object);
	}

	protected PDPageNode(COSObject object) {
		super(object);
	}

	/**
	 * The value of an inheritable field: this node's or the nearest ancestor's.
	 */
	public COSObject cosGetFieldInheritable(COSName name) {
		for (PDPageNode node = this; node != null; node = node.getParent()) {
			COSObject value = node.cosGetField(name);
			if (!value.isNull()) {
				return value;
			}
		}
		return COSNull.NULL;
	}

	/**
	 * Set an inheritable field on this node.
	 */
	public COSObject cosSetFieldInheritable(COSName name, COSObject value) {
		return cosSetField(name, value);
	}

	/**
	 * The number of pages below (1 for a page).
	 */
	abstract public int getCount();

	/**
	 * The index of this node among its parent's kids, -1 for the root.
	 */
	public int getNodeIndex() {
		PDPageTree parent = getParent();
		if (parent == null) {
			return -1;
		}
		return parent.getKids().indexOf(this);
	}

	public PDPageTree getParent() {
		return (PDPageTree) PDPageNode.createFromCos(cosGetField(DK_Parent));
	}

	/**
	 * The rotation in degrees (inheritable), 0 if none.
	 */
	public int getRotate() {
		COSObject value = cosGetFieldInheritable(DK_Rotate);
		return value instanceof COSNumber ? ((COSNumber) value).intValue() : 0;
	}

	public abstract boolean isPage();

	protected void setParent(PDPageTree parent) {
		cosSetField(DK_Parent, parent == null ? null : parent.cosGetObject());
	}

	public void setRotate(int degrees) {
		cosSetField(DK_Rotate, COSInteger.create(degrees));
	}
}
