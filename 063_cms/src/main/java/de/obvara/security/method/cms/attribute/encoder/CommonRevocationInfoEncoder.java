/*
 * Base for encoders whose attribute carries revocation data for a signer. On the first
 * getAttribute call it collects validation data for the given signer and CMS, using the options,
 * the fail flag and the size limit set beforehand. It then hands that data to the subclass's
 * createAttribute. The collected data stays in the instance and is reused on later calls.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.cms.validation.SignerInfoValidationDataCollector;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;

public abstract class CommonRevocationInfoEncoder implements IAttributeEncoder {
	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ValidationDataOptions validationDataOptions;

	private boolean failOnError;

	private long maxSize;

	private IExtendedValidationData extendedValidationData;

	/**
	 * The defaults are the SIGNER validation data options, errors that are not fatal, and a size
	 * limit of -1, which is passed to the collector unchanged.
	 */
	protected CommonRevocationInfoEncoder() {
		validationDataOptions = ValidationDataOptions.SIGNER;
		failOnError = false;
		maxSize = -1;
	}

	protected abstract Attribute createAttribute(IExtendedValidationData validationData) throws IOException;

	@Override
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder,
			CMS cms, SignerInfo signerInfo) throws IOException {
		// Collection happens once per instance. Later calls reuse the stored data even for another
		// signer or CMS, and setter changes made after the first call no longer take effect.
		if (extendedValidationData == null) {
			SignerInfoValidationDataCollector collector = new SignerInfoValidationDataCollector(
					signerInfo, cms);
			collector.setValidationDataOptions(getValidationDataOptions());
			collector.setFailOnError(isFailOnError());
			collector.setMaxSize(getMaxSize());
			extendedValidationData = collector.collect();
		}
		return createAttribute(extendedValidationData);
	}

	public IExtendedValidationData getExtendedValidationData() {
		return extendedValidationData;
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

	public void setValidationDataOptions(
			ValidationDataOptions validationDataOptions) {
		this.validationDataOptions = validationDataOptions;
	}

}
