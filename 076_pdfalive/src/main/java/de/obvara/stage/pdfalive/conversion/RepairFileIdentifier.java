package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSTrailer;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;

import java.util.Collection;

/**
 * Ensures that a PDF document has a valid file identifier.
 * <p>
 * The <code>ID</code> entry in the trailer must be an array of two strings.
 * <p>
 * This conversion ensures that a valid <code>ID</code> entry exists in the
 * trailer dictionary. Malformed entries are overwritten by freshly generated
 * file identifiers.
 */
public class RepairFileIdentifier extends AbstractConversion {

	@Override
	public void finish(PDDocument document, Collection<String> loadWarnings,
			Collection<FontProfile> fontProfiles) {
		COSDocument cosDocument = document.cosGetDoc();
		COSTrailer trailer = cosDocument.getTrailer();
		COSObject id = trailer.cosGetField(COSTrailer.DK_ID);
		// Any malformed identifier is replaced by a newly generated one. A well-formed one is
		// never changed.
		if (!isWellformedFileIdentifier(id)) {
			trailer.updateFileID();
		}
	}

	private boolean isWellformedFileIdentifier(COSObject id) {
		// A missing entry or a value that is not an array counts as malformed, as does an array
		// whose length is not 2 or that holds a non-string.
		COSArray array = id.asArray();
		if (array == null) {
			return false;
		}
		return array.size() == 2 && array.get(0).asString() != null
				&& array.get(1).asString() != null;
	}
}
