/*
 * Creates document timestamps rather than signatures. The store field reserves a fixed 16384 bytes
 * for /Contents. When the byte range is signed, its bytes are read into memory and digested with
 * the supplied digester. The digest is then sent as a plain request to the timestamp creator, and
 * the encoded token is returned as the content. The device used is the one supplied by the
 * timestamp service.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.app.timestamp.PlainTimestampRequest;
import de.obvara.security.device.IDevice;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

public class DSERFC3161 extends CommonPDDocumentSignatureEncoder {

	private class StoreSignatureField extends StoreSignatureFieldEncoded {
		/** The space reserved for the timestamp token. */
		private static final int CONTENT_SIZE = 16384;

		/**
		 * A signature scheme using RFC3161 style timestamping methods.
		 * 
		 *
		 */
		private COSName CN_ETSI_RFC3161 = COSName.constant("ETSI.RFC3161");

		public StoreSignatureField() {
		}

		@Override
		protected int getApproximatedContentSize() {
			// The token must fit into these 16384 reserved bytes. Its size depends on the
			// timestamp service.
			return CONTENT_SIZE;
		}

		@Override
		protected IDevice getDevice() {
			return getTimestampService().getDevice();
		}

		@Override
		protected String getObjectLabel() {
			return "Timestamp";
		}

		@Override
		public COSName getSubFilterName() {
			return CN_ETSI_RFC3161;
		}

		@Override
		protected byte[] signByteRange(PDSignatureByteRange byteRange)
				throws SecurityApplicationException, IOException {
			// The whole byte range is loaded into one array before digesting, so memory use grows
			// with document size.
			byte[] documentBytes = StreamTools.getBytes(byteRange);
			IDigest digest = getDigester().digest(documentBytes);
			
			// Only the digest leaves this code; the timestamp service never sees the document
			// bytes.
			ITimestampResponse response = getTimestampService().createTimestamp(new PlainTimestampRequest(digest));
			ITimestampToken timestamp = response.getTimestamp();
			return timestamp.getEncoded();
		}
	}

	private IDigester digester;

	private final ITimestampCreator timestampService;

	public DSERFC3161(IDigester digester, ITimestampCreator timestampService) {
		this.digester = digester;
		this.timestampService = timestampService;
	}

	@Override
	protected IStoreSignatureField createStoreSignatureField() {
		StoreSignatureField storeField = new StoreSignatureField();
		return storeField;
	}

	public IDigester getDigester() {
		return digester;
	}

	public ITimestampCreator getTimestampService() {
		return timestampService;
	}

}
