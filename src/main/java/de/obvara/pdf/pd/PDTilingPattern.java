package de.obvara.pdf.pd;

import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.IContentStreamProvider;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A tiling pattern: a content stream painted repeatedly. Coloured (/PaintType 1) patterns bring
 * their own colours, uncoloured ones (2) are painted with the colour given when they are used.
 */
public class PDTilingPattern extends PDPattern implements IContentStreamProvider {

	static public final COSName DK_PaintType = COSName.constant("PaintType");

	static public final COSName DK_Resources = COSName.constant("Resources");

	protected PDTilingPattern(COSObject object) {
		super(object);
	}

	@Override
	public CSContent getContentStream() {
		return cosGetStream() == null ? null : CSContent.createFromCos(cosGetStream());
	}

	public int getPaintType() {
		return getFieldInt(DK_PaintType, 0);
	}

	@Override
	public PDResources getResources() {
		return PDResources.META.createFromCos(cosGetField(DK_Resources));
	}

	@Override
	public void setResources(PDResources resources) {
		cosSetField(DK_Resources, resources == null ? null : resources.cosGetObject());
	}
}
