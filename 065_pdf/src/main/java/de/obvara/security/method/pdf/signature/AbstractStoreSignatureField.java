package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSObjectProxy;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDBuildProperties;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.writer.COSWriter;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.tools.date.TimeEnvironment;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.time.Instant;

/**
 * Puts placeholder proxies for Contents and ByteRange into the signature dictionary. Both are
 * resolved only after the whole document has been written, when all offsets are known.
 */
public abstract class AbstractStoreSignatureField implements
		IStoreSignatureField {
	/**
	 * Reserves a fixed 64 bytes for the ByteRange array. Its value is computed only when the
	 * contents proxy ends.
	 */
	class COSByteRangeProxy extends COSObjectProxy {

		public COSByteRangeProxy() {
			super();
			reserveData(64);
		}

		protected COSObject createCOSObject(IRandomAccess buffer)
				throws IOException {
			COSArray byteRange = COSArray.create();

			long offset = 0;
			// The signed ranges are everything except the Contents string. For example, Contents
			// at 1000 with length 8194 in a 20000 byte file gives [0 1000 9194 10806].
			long length = getContentProxy().getPosition();

			byteRange.add(COSInteger.create(offset));
			byteRange.add(COSInteger.create(length));

			offset = length + getContentProxy().getLength();
			length = buffer.getLength() - offset;

			byteRange.add(COSInteger.create(offset));
			byteRange.add(COSInteger.create(length));
			return byteRange;
		}

		@Override
		public void ended(COSWriter writer) {
			// this is called when "our" object ended writing.
			// we cannot safely write the byterange now.
		}

		/**
		 * This is the only path that completes the ByteRange, because ended() is left empty.
		 */
		public void writeByteRange(COSWriter writer) throws IOException {
			super.ended(writer);
		}
	}

	/**
	 * A COSProxy reserving a fixed size for the hex encoded signature contents,
	 * which are created only after the document has been written.
	 * 
	 */
	class COSContentProxy extends COSObjectProxy {

		public COSContentProxy() {
			super();
			// Hex encoding doubles every byte and adds the two angle brackets. A content size of
			// 4096 reserves 8194 bytes.
			int size = getContentSize();
			reserveData(size * 2 + 2);
		}

		protected COSObject createCOSObject(IRandomAccess buffer)
				throws IOException {
			byte[] signedData = createContents(buffer);
			COSString result = COSString.createHex(signedData);
			return result;
		}

		/**
		 * write the ByteRange after the Contents proxy has been written
		 * 
		 */
		@Override
		public void ended(COSWriter writer) throws IOException {
			// we end the byteRange in COSContentProxy.
			// we can safely do so, because this proxy has been written
			// latest and therefore all offsets are known
			getByteRangeProxy().writeByteRange(writer);
			super.ended(writer);
		}

		@Override
		public void setObject(COSObject xobj) {
			super.setObject(xobj);
		}
	}

	public static final COSName CN_ADOBE_PPKLITE = COSName
			.constant("Adobe.PPKLite"); //$NON-NLS-1$

	public static final COSName CN_ADOBE_PPKMS = COSName
			.constant("Adobe.PPKMS"); //$NON-NLS-1$

	public static final COSName CN_ASIGN_ECDSA = COSName
			.constant("asign.ECDSA"); //$NON-NLS-1$

	private PDSignature pdSignature;

	private final COSName filterName;

	private COSContentProxy contentProxy;

	private COSByteRangeProxy byteRangeProxy;

	public AbstractStoreSignatureField() {
		this(CN_ADOBE_PPKLITE);
	}

	public AbstractStoreSignatureField(COSName filterName) {
		this.filterName = filterName;
	}

	/**
	 * Signs the bytes covered by the ByteRange, then hands the raw signature to the subclass
	 * encoding.
	 */
	protected byte[] createContents(IRandomAccess buffer) throws IOException {
		byte[] content = signByteRange(buffer);
		return encodeContent(content);
	}

	protected abstract byte[] encodeContent(byte[] content) throws IOException;

	protected COSArray getByteRange() {
		return (COSArray) byteRangeProxy.getObject();
	}

	protected COSByteRangeProxy getByteRangeProxy() {
		return byteRangeProxy;
	}

	public long getContentPosition() {
		return contentProxy.getPosition();
	}

	protected COSContentProxy getContentProxy() {
		return contentProxy;
	}

	protected abstract int getContentSize();

	/**
	 * The device for signature.
	 * 
	 * @return
	 */
	protected abstract IDevice getDevice();

	public COSName getFilterName() {
		return filterName;
	}

	public PDSignature getPdSignature() {
		return pdSignature;
	}

	/**
	 * The device may supply a signing time offset in milliseconds. A missing device, a null value
	 * or any exception, including a value that is not a Long, gives 0.
	 */
	protected long getSignatureTimeOffset() {
		IDevice device = getDevice();
		if (device != null) {
			try {
				Long pdfSignatureTimeOffset = (Long) device.getValue(
						"pdfSignatureTimeOffset"); //$NON-NLS-1$
				if (pdfSignatureTimeOffset == null) {
					return 0;
				}
				return pdfSignatureTimeOffset;
			} catch (Exception e) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	public abstract COSName getSubFilterName();

	@Override
	public void initialize(PDSignature pPDSignature) {
		pdSignature = pPDSignature;
		// Fresh proxies are created on every call. getContentPosition and getByteRange depend on
		// initialize having run first.
		contentProxy = new COSContentProxy();
		byteRangeProxy = new COSByteRangeProxy();
		// only a real proxy instance resolves the correct values. The
		// placeholder value we get from here has no relation to the eventual
		// bytes in the stream.
		getPdSignature().cosSetField(PDSignature.DK_Contents, contentProxy);
		getPdSignature().cosSetField(PDSignature.DK_ByteRange, byteRangeProxy);
		getPdSignature().setFilter(getFilterName());
		getPdSignature().setSubFilter(getSubFilterName());
		// An offset of 60000 moves the recorded signing date one minute later.
		long offset = getSignatureTimeOffset();
		Instant now = TimeEnvironment.get().now();
		getPdSignature().setDate(CDSDate.createFrom(now.plusMillis(offset)));
		PDBuildProperties buildProp = getPdSignature().getBuildProperties();
		// Keeps the build properties filter name the same as the Filter entry.
		if (buildProp != null && buildProp.getFilter() != null) {
			buildProp.getFilter().setName(getFilterName().stringValue());
		}
	}

	/**
	 * Replace the content by cryptModule specific code. Care has to be taken. We
	 * cannot at this point do too much crypt operations (like creating random
	 * numbers, nonces, etc.). These would be included in the offset calculation
	 * of the ByteRange but then written later again. This is OK for
	 * encryptions. In case of a signature based on random elements this goes
	 * wrong.
	 * 
	 * @param content
	 */
	protected void setReplacementContent(COSObject content) {
		contentProxy.setObject(content);

	}

	/**
	 * Sign the ByteRange of the document.
	 * 
	 * @param buffer
	 * @return
	 * @throws IOException
	 */
	protected byte[] signByteRange(IRandomAccess buffer) throws IOException {
		// Rewind the buffer before the ranges are read from it.
		buffer.seek(0);
		PDSignatureByteRange byteRange = new PDSignatureByteRange(
				getByteRange(), buffer);
		try {
			return signByteRange(byteRange);
		} catch (SecurityApplicationException e) {
			// The cause is kept so that CommonPDDocumentSigner.sign can unwrap the
			// SecurityApplicationException again.
			throw new IOException(e.getMessage(), e);
		}
	}

	protected abstract byte[] signByteRange(PDSignatureByteRange byteRange)
			throws SecurityApplicationException, IOException;
}
