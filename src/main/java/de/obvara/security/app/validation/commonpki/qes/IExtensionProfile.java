package de.obvara.security.app.validation.commonpki.qes;

/**
 * The profile of one X.509 extension in a certificate profile: whether it is to be present
 * (generation), to be marked critical, and to be supported on validation.
 */
public interface IExtensionProfile {

	public Requirement getCritical();

	public String getName();

	public String getOid();

	public Requirement getSupportGen();

	public Requirement getSupportValidation();

}
