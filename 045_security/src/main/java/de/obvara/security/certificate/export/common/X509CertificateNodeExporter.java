/*
 * Node exporter for certificate nodes. Before the device processor runs, fillDeviceArgs puts two
 * values into the device arguments: the node's certificate and an accessor for the private key.
 * The key itself is not read at that point; it is fetched only when the device calls getKey, which
 * asks the node's IPrivateKeySupport.
 */
package de.obvara.security.certificate.export.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.library.node.CertificateLibraryNodeTools;
import de.obvara.security.certificate.library.node.ICertificateLibraryCertificateNode;
import de.obvara.security.virtualkeystore.core.IPrivateKeySupport;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

import java.security.PrivateKey;

public class X509CertificateNodeExporter extends
		CommonCertificateNodeExporter {

	public X509CertificateNodeExporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void fillDeviceArgs(IArgs deviceArgs) throws Exception {
		// The certificate goes under the "certificate" key, which
		// CommonCertificateExporter.getCertificate reads when no certificateIdentifier is defined.
		deviceArgs.put(ICertificateExporter.ARG_CERTIFICATE,
				getCertificate());
		// An IKeyAccess is passed rather than a key, so KeyAccessTools.getPrivateKey calls getKey
		// with the password from the privateKeyPassword argument.
		deviceArgs.put(IKeyExporter.ARG_PRIVATEKEY, getPrivateKey());
	}

	/**
	 * @return The certificate
	 * @throws Exception
	 */
	protected IX509Certificate getCertificate() throws Exception {
		return getNode().getCertificate();
	}

	@Override
	public ICertificateLibraryCertificateNode getNode() {
		// Nodes that are not certificate nodes fail here with ClassCastException.
		return (ICertificateLibraryCertificateNode) super.getNode();
	}

	/**
	 * @return An {@link IKeyAccess} wrapper with decorated access
	 * @throws Exception
	 */
	protected IKeyAccess getPrivateKey() throws Exception {
		return new IKeyAccess() {

			@Override
			public PrivateKey getKey(Secret password) throws Exception {
				IPrivateKeySupport privateKeySupport = CertificateLibraryNodeTools
						.getPrivateKeySupport(getNode());
				// The call fails when the node has no key support or its key may not be exported.
				if (privateKeySupport == null || !privateKeySupport.canExportKey()) {
					throw new IllegalStateException(
							"No key available."); //$NON-NLS-1$
				}

				return privateKeySupport.getPrivateKey(password);
			}

			@Override
			public boolean verifyPassword(Secret password) {
				// Any failure, including missing key support, counts as a wrong password; only a
				// non-null key yields true.
				try {
					return getKey(password) != null;
				} catch (Exception e) {
					return false;
				}
			}
		};
	}

}
