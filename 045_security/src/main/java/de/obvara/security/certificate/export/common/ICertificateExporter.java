package de.obvara.security.certificate.export.common;

import de.obvara.processor.model.IProcessor;

/**
 * A {@link IProcessor} that provides command methods to export certificates.
 * 
 */
public interface ICertificateExporter extends IProcessor {

	/**
	 * An argument providing the certificate({@link IX509Certificate}) to export
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static final String ARG_CERTIFICATE = "certificate";

	/**
	 * An argument providing the identifier to get the certificate from the
	 * certificate store
	 * 
	 */
	public static final String ARG_CERTIFICATE_IDENTIFIER = "certificateIdentifier";

	/**
	 * Names the provider used to resolve the certificate identifier. When absent, the default
	 * provider is used.
	 */
	public static final String ARG_CERTIFICATE_STORE = "certificateStore";

}
