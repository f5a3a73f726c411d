package de.obvara.security.method.cms.validation;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.app.validation.common.EntryValidationDataCollector;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.cms.signature.CMSSignatureEntry;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;
import java.util.Arrays;

/**
 * Collects the validation data (certificates and revocation information) for the signer of one
 * signer info of a CMS structure, as the {@link ValidationDataOptions} ask for. The collecting is
 * done by an {@link EntryValidationDataCollector} on the matching signature entry.
 */
public class SignerInfoValidationDataCollector implements IValidationDataCollector {

	private final SignerInfo signerInfo;

	private final CMS cms;

	private ValidationDataOptions validationDataOptions = ValidationDataOptions.SIGNER;

	private boolean failOnError;

	private long maxSize = -1;

	public SignerInfoValidationDataCollector(SignerInfo signerInfo, CMS cms) {
		super();
		this.signerInfo = signerInfo;
		this.cms = cms;
	}

	/**
	 * The collected data; <code>null</code> if nothing is to be collected, or if collecting failed
	 * and {@link #isFailOnError()} is not set, or if the data is larger than the maximum size.
	 */
	@Override
	public IExtendedValidationData collect() throws IOException {
		if (validationDataOptions == null || !validationDataOptions.isAddValidationData()) {
			return null;
		}
		try {
			CMSSignatureEntry entry = findEntry();
			EntryValidationDataCollector collector = new EntryValidationDataCollector(entry);
			collector.setValidationDataOptions(validationDataOptions);
			IExtendedValidationData result = collector.collect();
			if (result != null && maxSize > 0 && size(result) > maxSize) {
				if (failOnError) {
					throw new IOException("validation data exceeds the maximum size " + maxSize);
				}
				return null;
			}
			return result;
		} catch (IOException | RuntimeException e) {
			if (failOnError) {
				throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
			}
			return null;
		}
	}

	/**
	 * The entry of the container whose signature value is that of the signer info.
	 */
	protected CMSSignatureEntry findEntry() throws IOException {
		byte[] signature = org.bouncycastle.asn1.cms.SignerInfo.getInstance(signerInfo.toASN1Primitive())
				.getEncryptedDigest().getOctets();
		for (CMSSignatureEntry entry : new CMSSignatureContainer(cms).getEntries()) {
			if (Arrays.equals(signature, entry.getSignatureEncoded())) {
				return entry;
			}
		}
		throw new IOException("signer info not found in CMS structure");
	}

	public long getMaxSize() {
		return maxSize;
	}

	public ValidationDataOptions getValidationDataOptions() {
		return validationDataOptions;
	}

	public boolean isFailOnError() {
		return failOnError;
	}

	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public void setValidationDataOptions(ValidationDataOptions validationDataOptions) {
		this.validationDataOptions = validationDataOptions;
	}

	private static long size(IExtendedValidationData data) {
		long[] size = { 0 };
		data.getCertificates().forEach(c -> {
			try {
				size[0] += c.getEncoded().length;
			} catch (Exception e) {
				// not counted
			}
		});
		data.getCRLs().forEach(c -> {
			try {
				size[0] += c.getEncoded().length;
			} catch (Exception e) {
				// not counted
			}
		});
		data.getOCSPResponses().forEach(o -> {
			try {
				size[0] += o.getEncoded().length;
			} catch (Exception e) {
				// not counted
			}
		});
		return size[0];
	}
}
