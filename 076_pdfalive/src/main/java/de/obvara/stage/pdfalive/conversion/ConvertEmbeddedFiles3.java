/*
 * Keeps every embedded file and repairs its metadata. A missing Subtype is filled from
 * detectMimeType, a missing ModDate in existing params is set to the current time, and each kept
 * file specification without an AFRelationship entry gets Unspecified.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDEmbeddedFile;
import de.obvara.pdf.pd.PDEmbeddedFileParams;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.tools.date.DateEnvironment;

public class ConvertEmbeddedFiles3 extends EmbeddedFileConversion {

	private static final COSName DK_AFRelationship = COSName.constant("AFRelationship");
	private static final COSName CN_Unspecified = COSName.constant("Unspecified");

	@Override
	protected Action convertFileSpecification(PDFileSpecification fileSpecification) {
		Action action = super.convertFileSpecification(fileSpecification);
		// Here REMOVE only comes from a null specification or one without any stream, because
		// convertEmbeddedFile below always keeps; the action test comes first, so the null case is
		// never dereferenced.
		if (action == Action.KEEP && !fileSpecification.cosHasField(DK_AFRelationship)) {
			fileSpecification.cosSetField(DK_AFRelationship, CN_Unspecified);
		}
		return action;
	}

	@Override
	protected Action convertEmbeddedFile(String fileName, PDEmbeddedFile embeddedFile) {
		/*
		 * All embedded files are kept; only a missing Subtype and a missing
		 * ModDate are filled in.
		 */
		if (embeddedFile.getSubtype() == null) {
			String mimeType = detectMimeType(fileName, embeddedFile);
			embeddedFile.setSubtype(mimeType);
		}
		PDEmbeddedFileParams params = embeddedFile.getParams();
		if (params != null && params.getModDate() == null) {
			params.setModDate(DateEnvironment.get().now());
		}
		return Action.KEEP;
	}

}
