/*
 * Leaf node that wraps a single X.509 certificate and is named after its subject label. The key
 * and trusted flags, set through setters, decide both the icon and the type bits that the tree
 * search helpers match. Nodes of this class default to immutable.
 */
package de.obvara.security.certificate.library.node;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

public class DefaultCertificateNode extends BasicX509CertificateNode {

	private static final String ICON_CERT = "icons/certificate"; //$NON-NLS-1$

	private static final String ICON_CERT_TRUSTED = "icons/certificate_trusted"; //$NON-NLS-1$

	private static final String ICON_KEY = "icons/key"; //$NON-NLS-1$

	private static final String ICON_KEY_TRUSTED = "icons/key_trusted"; //$NON-NLS-1$

	private final IX509Certificate certificate;

	private boolean trusted;

	private boolean key;

	/**
	 * Create a node based on a {@link IX509Certificate} attached to a
	 * {@link ICertificateLibraryNodeProvider}.
	 * 
	 * @param nodeProvider
	 * @param certificate
	 */
	public DefaultCertificateNode(ICertificateLibraryNodeProvider nodeProvider,
			IX509Certificate certificate) {
		super(nodeProvider);
		this.certificate = certificate;
		setName(CertificateTools.getSubjectLabel(certificate));
	}

	@Override
	public boolean equals(Object obj) {
		// Adds the key flag, the trust flag and the certificate to the base class's comparison of
		// name, immutability and parent.
		if (!(super.equals(obj) && obj instanceof DefaultCertificateNode)) {
			return false;
		}
		DefaultCertificateNode other = (DefaultCertificateNode) obj;
		if (isKey() != other.isKey()) {
			return false;
		}
		if (isTrusted() != other.isTrusted()) {
			return false;
		}
		if (!safeEquals(getCertificate(), other.getCertificate())) {
			return false;
		}
		return true;
	}

	@Override
	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public String getIconName() {
		// The key flag takes precedence over the certificate's kind, so a trusted key shows the
		// trusted key icon even for an attribute certificate.
		if (isKey()) {
			return isTrusted() ? ICON_KEY_TRUSTED : ICON_KEY;
		}
		IX509Certificate cert = getCertificate();
		if (cert == null) {
			return "icons/error"; //$NON-NLS-1$
		}
		if (cert instanceof IX509AttributeCertificate) {
			if (isTrusted()) {
				return "icons/attrcert_trusted"; //$NON-NLS-1$
			} else {
				return "icons/attrcert"; //$NON-NLS-1$
			}
		}
		if (isTrusted()) {
			return ICON_CERT_TRUSTED;
		} else {
			return ICON_CERT;
		}
	}

	/**
	 * Exactly one bit is returned, checked in the order key, attribute, public key, then plain
	 * certificate; so a search masking with 2 finds only nodes flagged as keys.
	 */
	@Override
	public int getType() {
		// type bits: 1 certificate, 2 key, 4 public key certificate, 8 attribute certificate
		if (isKey()) {
			return 2;
		}
		if (certificate instanceof IX509AttributeCertificate) {
			return 8;
		}
		if (certificate instanceof IX509PublicKeyCertificate) {
			return 4;
		}
		return 1;
	}

	@Override
	protected boolean isImmutableDefault() {
		return true;
	}

	public boolean isKey() {
		return key;
	}

	public boolean isTrusted() {
		return trusted;
	}

	public void setKey(boolean key) {
		this.key = key;
	}

	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

}
