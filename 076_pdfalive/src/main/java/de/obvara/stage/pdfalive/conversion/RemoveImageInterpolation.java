/*
 * Registers a page visitor on the document walker that strips interpolation flags from every image
 * listed in each page's content profile, including each image's mask and soft mask, and from every
 * inline image.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPage;
import de.obvara.stage.pdfalive.util.content.ContentStreamProfile;
import de.obvara.stage.pdfalive.util.cos.COSDictionaries;
import de.obvara.stage.pdfalive.util.pdf.DocumentWalker;
import de.obvara.stage.pdfalive.util.pdf.IPageVisitor;

/**
 * This conversion removes image <code>Interpolate</code> entries.
 * <p>
 * An entry is removed unless it has the value <code>false</code>. Masks, soft
 * masks and inline images are handled as well.
 */
public class RemoveImageInterpolation extends AbstractConversion {

	/**
	 * Both the full key and the abbreviated key used by inline images are cleared. An entry whose
	 * value is false is kept, and any other value is removed.
	 */
	protected void convertImage(PDImage image) {
		COSDictionaries.removeIfNotEqualTo(image, PDImage.DK_Interpolate,
				COSBoolean.FALSE);
		COSDictionaries.removeIfNotEqualTo(image, PDImage.DK_I,
				COSBoolean.FALSE);
	}

	@Override
	public void initialize(PDDocument document, DocumentWalker walker) {
		walker.addPageVisitor(new IPageVisitor() {
			@Override
			public void visitPage(PDPage page, ContentStreamProfile profile) {
				for (PDImage image : profile.getImages()) {
					convertImage(image);
					PDImage mask = image.getMaskImage();
					if (mask != null) {
						convertImage(mask);
					}
					PDImage smask = image.getSMask();
					if (smask != null) {
						convertImage(smask);
					}
				}
				// Inline images come from a separate list in the profile, and their masks are not
				// looked up.
				for (PDImage inlineImage : profile.getInlineImages()) {
					convertImage(inlineImage);
				}
			}
		});
	}
}
