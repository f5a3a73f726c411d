/*
 * Registers a page visitor that passes every extended graphics state in the page's content stream
 * profile to disableOverprint. That method asks COSDictionaries.removeIfNotEqualTo to drop an OPM
 * entry whose value differs from 0, since an absent OPM already means mode 0.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDPage;
import de.obvara.stage.pdfalive.util.content.ContentStreamProfile;
import de.obvara.stage.pdfalive.util.cos.COSDictionaries;
import de.obvara.stage.pdfalive.util.pdf.DocumentWalker;
import de.obvara.stage.pdfalive.util.pdf.IPageVisitor;

public class DisableOverprintWithIccBasedCmyk extends AbstractConversion {

	private static COSInteger DISABLED = COSInteger.create(0);

	protected void disableOverprint(PDExtGState extGState) {
		// when no overprint mode is set the default value is 0 which is okay
		COSDictionaries.removeIfNotEqualTo(extGState, PDExtGState.DK_OPM,
				DISABLED);
	}

	@Override
	public void initialize(PDDocument document, DocumentWalker walker) {
		// The visitor runs once per page during the shared walk, so a graphics state used on
		// several pages can reach disableOverprint more than once.
		walker.addPageVisitor(new IPageVisitor() {
			@Override
			public void visitPage(PDPage page, ContentStreamProfile profile) {
				for (PDExtGState extGState : profile.getExtGStates()) {
					disableOverprint(extGState);
				}
			}
		});
	}

}
