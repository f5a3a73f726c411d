/*
 * A signature timestamp attribute that holds a certificate and the timestamp itself, identified by
 * the TYPE URN below.
 */
package de.obvara.cloudsuite.gears.report.model.api;

/**
 * Ein Zeitstempel
 * 
 *
 */
public interface TimestampAttributeInfo extends AttributeInfo {

	public String TYPE = "urn:obvara:validation:attribute-type:SignatureTimestamp";

	public CertificateInfo getCertificate();

	public TimestampInfo getTimestamp();

}
