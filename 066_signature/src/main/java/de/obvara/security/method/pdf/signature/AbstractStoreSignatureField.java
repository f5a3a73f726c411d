/*
 * Builds the /Contents and /ByteRange entries of a PDF signature dictionary as placeholder proxies
 * whose space is reserved when the document is written and whose values are created afterwards.
 * initialize puts both proxies into the dictionary and sets the filter, subfilter and signing
 * date. When the content proxy ends, it first makes the byte range proxy write its range. Then its
 * own object is created by signing the bytes that range covers. Subclasses supply the device, the
 * reserved content size, the content encoding and the signing of a PDSignatureByteRange.
 */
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
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.tools.date.TimeEnvironment;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.time.Instant;

public abstract class AbstractStoreSignatureField implements
		IStoreSignatureField {

	class COSByteRangeProxy extends COSObjectProxy {

		public COSByteRangeProxy() {
			super();
			// A fixed 64 bytes are reserved for the array of four integers, whatever the document
			// size.
			reserveData(64);
		}

		@Override
		protected COSObject createCOSObject(IRandomAccess data)
				throws IOException {
			// The range covers all data except the content string: the first segment runs from 0
			// up to the content position, and the second from the content's end to the end of
			// data. With content at 1000, a reserved length of 16386 and 20000 bytes of data, this
			// gives [0 1000 17386 2614].
			COSArray range = COSArray.create();
			long start = 0;
			long length = getContentProxy().getPosition();
			range.add(COSInteger.create(start));
			range.add(COSInteger.create(length));

			start = length + getContentProxy().getLength();
			length = data.getLength() - start;
			range.add(COSInteger.create(start));
			range.add(COSInteger.create(length));
			return range;
		}

		/**
		 * Dont touch these values !!!
		 * 
		 */
		@Override
		public void ended(COSWriter writer) {
			// do nothing here
		}

		/**
		 * This is the only route to the base end handling, called from the content proxy. The
		 * range is therefore produced once the content position and length are fixed.
		 */
		public void writeByteRange(COSWriter writer) throws IOException {
			super.ended(writer);
		}
	}

	class COSContentProxy extends COSObjectProxy {

		public COSContentProxy() {
			super();
			// A hex string takes two characters per byte plus its two delimiters, so a content
			// size of 8192 reserves 16386 bytes.
			reserveData(getContentSize() * 2 + 2);
		}

		@Override
		protected COSObject createCOSObject(IRandomAccess data)
				throws IOException {
			// This signs the bytes selected by the byte range over the written data, then stores
			// the encoded result as a hex string.
			byte[] content = createContents(data);
			return COSString.createHex(content);
		}

		@Override
		public void ended(COSWriter writer) throws IOException {
			// write the byte range
			getByteRangeProxy().writeByteRange(writer);
			// The byte range must be written before the contents are created, because the
			// /ByteRange values lie inside the signed segments and must be final when the hash is
			// taken.
			super.ended(writer);
		}

		@Override
		public void setObject(COSObject object) {
			// This delegates unchanged; fillField uses it to record the string written late into
			// the reserved segment.
			super.setObject(object);
		}

	}

	public static final COSName CN_ADOBE_PPKLITE = COSName
			.constant("Adobe.PPKLite");
	public static final COSName CN_ADOBE_PPKMS = COSName.constant("Adobe.PPKMS");
	public static final COSName CN_ASIGN_ECDSA = COSName
			.constant("asign.ECDSA");

	private final COSName filterName;
	private final COSName subFilterName;
	/**
	 * These three fields stay null until initialize runs; the getters and proxies rely on that
	 * call coming first.
	 */
	private PDSignature pdSignature;
	private COSContentProxy contentProxy;
	private COSByteRangeProxy byteRangeProxy;

	protected AbstractStoreSignatureField(COSName filterName,
			COSName subFilterName) {
		super();
		this.filterName = filterName;
		this.subFilterName = subFilterName;
	}

	/**
	 * The encoded signature from signByteRange is passed through the subclass's encodeContent
	 * before it becomes the content bytes.
	 */
	protected byte[] createContents(IRandomAccess data) throws IOException {
		ISignatureData signatureData = signByteRange(data);
		byte[] content = signatureData.getEncodedSignature();
		return encodeContent(content);
	}

	protected abstract byte[] encodeContent(byte[] content) throws IOException;

	/**
	 * The cast holds only after the byte range proxy has created its object, which happens before
	 * the content is signed.
	 */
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
	 * The {@link IDevice} used for signing this field
	 */
	protected abstract IDevice getDevice();

	public PDSignature getPdSignature() {
		return pdSignature;
	}

	/**
	 * The signature creation time may be shifted by a negative or positive
	 * offset in milliseconds, given as "pdfSignatureTimeOffset" value of the
	 * {@link IDevice} of the signature.
	 * 
	 * @return the value of "pdfSignatureTimeOffset" or 0.
	 */
	protected long getSignatureTimeOffset() {
		// A missing device, a missing value or any exception, such as a ClassCastException for a
		// value that is not a Long, gives an offset of 0.
		IDevice tmpDevice = getDevice();
		Long result;
		if (tmpDevice != null) {
			try {
				result = (Long) tmpDevice.getValue("pdfSignatureTimeOffset");
				if (result == null) {
					return 0;
				}
			} catch (Exception e) {
				return 0;
			}
		} else {
			return 0;
		}

		return result.longValue();
	}

	@Override
	public void initialize(PDSignature pdSignature) {
		this.pdSignature = pdSignature;
		// Each initialize call creates fresh proxies, so one field instance tracks only the most
		// recently initialized signature.
		contentProxy = new COSContentProxy();
		byteRangeProxy = new COSByteRangeProxy();
		getPdSignature().cosSetField(PDSignature.DK_Contents, contentProxy);
		getPdSignature().cosSetField(PDSignature.DK_ByteRange, byteRangeProxy);
		getPdSignature().setFilter(filterName);
		getPdSignature().setSubFilter(subFilterName);

		long offset = getSignatureTimeOffset();
		Instant now = TimeEnvironment.get().now();
		// With an offset of -5000, the stored signing date is five seconds before the current time
		// of TimeEnvironment.
		getPdSignature().setDate(CDSDate.createFrom(now.plusMillis(offset)));
		PDBuildProperties buildProp = getPdSignature().getBuildProperties();
		if (buildProp != null) {
			// The build properties' filter name is updated only when both the build properties and
			// their filter exist.
			if (buildProp.getFilter() != null) {
				buildProp.getFilter().setName(filterName.stringValue());
			}
		}
	}

	/**
	 * Sign the byte range of the document data.
	 * 
	 * @return
	 * @throws IOException
	 */
	protected ISignatureData signByteRange(IRandomAccess data)
			throws IOException {
		// The data is rewound so the byte range reader starts at offset 0.
		data.seek(0);
		PDSignatureByteRange byteRange = new PDSignatureByteRange(
				getByteRange(), data);
		try {
			return signByteRange(byteRange);
		} catch (SecurityApplicationException e) {
			// The exception is wrapped because createCOSObject may throw only IOException.
			throw new IOException(e.getMessage(), e);
		}
	}

	protected abstract ISignatureData signByteRange(PDSignatureByteRange data)
			throws SecurityApplicationException, IOException;

}
