/*
 * Holds the certificate and timestamp details for a signature-timestamp attribute; the constructor
 * passes a fixed attribute-type URN to AttributeInfoImpl, and both fields stay null until their
 * setters are called.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.CertificateInfo;
import de.obvara.cloudsuite.gears.report.model.api.TimestampAttributeInfo;
import de.obvara.cloudsuite.gears.report.model.api.TimestampInfo;

public class TimestampAttributeInfoImpl extends AttributeInfoImpl implements TimestampAttributeInfo {

	private CertificateInfo certificate;

	private TimestampInfo timestamp;

	public TimestampAttributeInfoImpl() {
		super("urn:obvara:validation:attribute-type:SignatureTimestamp");
	}

	@Override
	public CertificateInfo getCertificate() {
		return certificate;
	}

	@Override
	public TimestampInfo getTimestamp() {
		return timestamp;
	}

	/**
	 * Always reports false, whatever certificate or timestamp has been set.
	 */
	@Override
	public boolean isSigned() {
		return false;
	}

	public void setCertificate(final CertificateInfo certificate) {
		this.certificate = certificate;
	}

	public void setTimestamp(final TimestampInfo timestamp) {
		this.timestamp = timestamp;
	}
}
