/*
 * Registers a COS object visitor that visits every stream; for each stream stored in the file and
 * filtered by LZW under either filter name, it replaces the whole filter chain with FlateDecode
 * alone.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSVisitorException;
import de.obvara.pdf.filter.Filter;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.stage.pdfalive.util.cos.COSObjectVisitor;
import de.obvara.stage.pdfalive.util.pdf.DocumentWalker;

public class ReencodeLZW extends AbstractConversion
{
	@Override
	public void initialize(PDDocument document, DocumentWalker walker)
	{
		walker.addCOSObjectVisitor(new COSObjectVisitor() {

			@Override
			public Object visitFromStream(COSStream stream) throws COSVisitorException
			{
				reencodeIfNecessary(stream);
				return null;
			}
		});
	}

	protected void reencodeIfNecessary(COSStream stream)
	{
		// External streams keep their data outside the file, so they are left unchanged.
		if (stream.isExternal()) {
			return;
		}
		if (stream.hasFilter(Filter.CN_Filter_LZW) || stream.hasFilter(Filter.CN_Filter_LZWDecode)) {
			// All filters are removed, not just the LZW entry, and FlateDecode becomes the only
			// filter.
			stream.removeFilters();
			stream.addFilter(Filter.CN_Filter_FlateDecode);
		}
	}
}
