package de.obvara.security.certificate.export.common;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.PrivateKey;

/**
 * A lazy type specific initialization aid for {@link ICertificateExporter}.
 * 
 */
public abstract class CommonCertificateExporter extends CommonProcessor
		implements ICertificateExporter {

	/**
	 * Helper method to access the certificate argument from the argument
	 * collection defining the link to the certificate
	 * 
	 * @param args
	 * @return The certificate
	 * @throws ObjectCreationException
	 */
	public static IX509Certificate getCertificate(IArgs args)
			throws ObjectCreationException {
		// The provider comes from ARG_CERTIFICATE_STORE. It falls back to
		// CertificateProvider.get() when that argument gives none.
		ICertificateProvider provider = CertificateProviderTools
				.getCertificateProvider(args,
						ICertificateExporter.ARG_CERTIFICATE_STORE,
						CertificateProvider.get());
		// The identifier argument wins. The deprecated ARG_CERTIFICATE is read only when no
		// identifier is defined.
		String certificateArg = ICertificateExporter.ARG_CERTIFICATE_IDENTIFIER;
		if (!args.isDefined(certificateArg))
			certificateArg = ICertificateExporter.ARG_CERTIFICATE;
		return CertificateProviderTools.getCertificate(args, certificateArg,
				provider);
	}

	/**
	 * Set by the factory right after construction, so it can be read from basicRun onward.
	 */
	private IX509Certificate certificate;

	/**
	 * Holds the key given through setPrivateKey.
	 */
	private PrivateKey privateKey;

	protected CommonCertificateExporter(IFactory factory) {
		super(factory);
	}

	/**
	 * Method: certificate
	 * 
	 * @return Returns the certificate.
	 */
	public IX509Certificate getCertificate() {
		return certificate;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * Method: certificate
	 * 
	 * @param certificate
	 *            The certificate to set.
	 */
	public void setCertificate(IX509Certificate certificate) {
		this.certificate = certificate;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}
}
