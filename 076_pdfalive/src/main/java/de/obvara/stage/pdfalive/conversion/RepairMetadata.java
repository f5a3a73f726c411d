package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSVisitorException;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.stage.pdfalive.util.cos.COSObjectVisitor;
import de.obvara.stage.pdfalive.util.pdf.DocumentWalker;
import de.obvara.stage.pdfalive.util.xmp.EncodingMode;
import de.obvara.stage.pdfalive.util.xmp.MetadataTools;
import de.obvara.stage.pdfalive.util.xmp.XmpPacket;

import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Ensures that all metadata streams inside a PDF document are wellformed.
 * <p>
 * Filters are removed from metadata streams. A packet that is malformed, has
 * deprecated attributes or uses the fallback encoding is repaired and written
 * back to the stream.
 */
public class RepairMetadata extends AbstractConversion {

	private static final Logger Log = LoggerFactory
			.getLogger(RepairMetadata.class);

	@Override
	public void initialize(PDDocument document, DocumentWalker walker) {
		walker.addCOSObjectVisitor(new COSObjectVisitor() {
			@Override
			public Object visitFromStream(COSStream stream)
					throws COSVisitorException {
				visitStream(stream);
				return null;
			}
		});
	}

	private void repairMetadataStreamIfNeeded(COSStream stream) {
		// Filters are removed first, so the stream is stored unencoded even when the packet needs
		// no repair or cannot be parsed.
		if (stream.getFilterSize() > 0) {
			stream.removeFilters();
		}
		byte[] data = stream.getDecodedBytes();
		try {
			XmpPacket packet = XmpPacket.parse(data);
			// The stream is only rewritten when the packet is malformed, has deprecated attributes
			// or uses the fallback encoding.
			if (!packet.isWellformed() || packet.hasDeprecatedAttributes()
					|| packet.getEncodingMode() == EncodingMode.FALLBACK) {
				packet.repair();
				stream.setDecodedBytes(packet.getBytes());
			}
		} catch (IOException | SAXException | TransformerException e) {
			// A packet that fails to parse or repair is only logged, and the stream content stays
			// as it was.
			Log.debug("failed to repair metadata stream", e);
		}
	}

	/**
	 * Every stream in the document is visited. Only metadata streams are changed.
	 */
	void visitStream(final COSStream stream) {
		if (MetadataTools.isMetadataStream(stream)) {
			repairMetadataStreamIfNeeded(stream);
		}
	}
}
