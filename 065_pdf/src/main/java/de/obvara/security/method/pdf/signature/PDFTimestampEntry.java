/*
 * Entry for a PDF signature field whose contents are a timestamp token rather than a signature.
 * The creation date and hash algorithm are read from the token's timestamp info, and adapters
 * supply the PDF timestamp validator factory and the timestamp default state factory before
 * deferring to the base class.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerEntryValidatorFactory;
import de.obvara.security.app.validation.common.TimestampEntryDefaultStateFactory;
import de.obvara.security.method.pdf.validation.PDFTimestampEntryValidatorFactory;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Date;

public class PDFTimestampEntry extends PDFSignatureContainerEntry implements ITimestampEntry {

	private static final ILogger Log = PACKAGE.Log;

	private final ITimestampToken timestamp;

	protected PDFTimestampEntry(PDFSignatureContainer signatureContainer, PDSignature pdSignature,
			ITimestampToken timestamp) {
		super(signatureContainer, pdSignature);
		this.timestamp = timestamp;
	}

	/**
	 * Checks the two timestamp-specific factory classes first; any other class goes to the base
	 * class, which supplies the validation data extender.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> clazz) {
		if (clazz == ISignatureContainerEntryValidatorFactory.class) {
			return (T) PDFTimestampEntryValidatorFactory.get();
		} else if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new TimestampEntryDefaultStateFactory();
		}
		return super.getAdapter(clazz);
	}

	/**
	 * Uses the token's generation time; if the timestamp info cannot be read the error is logged
	 * and null is returned.
	 */
	@Override
	public Date getCreationDate() {
		try {
			return getTimestamp().getTimestampInfo().getGenTime();
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Maps the message imprint algorithm name to a DigestAlgorithm by canonical lookup; an unknown
	 * name or a read failure yields null.
	 */
	@Override
	public AlgorithmSpec getHashAlgorithmSpec() {
		try {
			String digestAlgorithmName = getTimestamp().getTimestampInfo()
					.getMessageImprintAlgorithmName();
			DigestAlgorithm digestAlgorithm = DigestAlgorithm
					.lookupAlgorithmCanonical(digestAlgorithmName);
			if (digestAlgorithm == null) {
				return null;
			}
			return new AlgorithmSpec(digestAlgorithm);
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return null;
	}

	@Override
	public ITimestampToken getTimestamp() {
		return this.timestamp;
	}

}
