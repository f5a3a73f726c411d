package de.obvara.security.method.cms.validation;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.method.cms.signature.CMSBasedSignatureContainer;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;
import java.util.function.Supplier;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cms.CMSSignedData;

/**
 * Keeps the validation data collected for a signature result with its container, so the caller
 * of the signature builder can hand it on (e.g. into a PDF document security store).
 * <p>
 * As post processor it collects the data with the given collector and keeps it.
 */
public class ResultValidationDataAppender implements ISignatureContainerEntryProcessor<ISignatureContainerEntry> {

	/** The container attribute holding the validation data. */
	public static final String ATTR_VALIDATIONDATA = "resultValidationData";

	/**
	 * The validation data kept with the container, or <code>null</code>.
	 */
	public static IExtendedValidationData getValidationData(ISignatureContainer<?> container) {
		if (container == null) {
			return null;
		}
		return (IExtendedValidationData) container.getAttribute(ATTR_VALIDATIONDATA);
	}

	/**
	 * Replace the structure of a CMS container by an extended one.
	 */
	static void replace(CMSBasedSignatureContainer<?> container, CMSSignedData signedData) throws IOException {
		container.setCms(ASN1BasedTools.create(CMS.FACTORY, signedData.getEncoded(ASN1Encoding.DER)));
	}

	public static void setValidationData(ISignatureContainer<?> container, IExtendedValidationData validationData) {
		container.setAttribute(ATTR_VALIDATIONDATA, validationData);
	}

	private final Supplier<IValidationDataCollector> collector;

	public ResultValidationDataAppender(Supplier<IValidationDataCollector> collector) {
		super();
		this.collector = collector;
	}

	@Override
	public void process(ISignatureContainerBuilder builder, ISignatureContainerEntry entry) throws IOException {
		IValidationDataCollector dataCollector = collector == null ? null : collector.get();
		if (dataCollector == null) {
			return;
		}
		IExtendedValidationData validationData;
		try {
			validationData = dataCollector.collect();
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
		if (validationData != null) {
			setValidationData(entry.getSignatureContainer(), validationData);
		}
	}
}
