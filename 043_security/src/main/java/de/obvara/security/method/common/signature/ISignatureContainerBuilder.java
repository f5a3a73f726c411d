/*
 * Argument keys shared by signature container builders and AdESSignerTools. The deprecated
 * timestamp service name is read only when no timestamp device is given.
 */
package de.obvara.security.method.common.signature;

public interface ISignatureContainerBuilder {

	String ARG_ATTRIBUTECERTIFICATES = "attributeCertificates";

	String ARG_INCLUDECERTIFICATES = "includeCertificates";

	String ARG_SIGNER = "signer";

	@Deprecated
	String ARG_TIMESTAMPSERVICENAME = "timestampServiceName";

	String ARG_TIMESTAMPDEVICE = "timestampDevice";

	String ARG_SIGNATUREPOLICY = "signaturePolicy";

	String ARG_COMMITMENTTYPE = "commitmentType";

}
