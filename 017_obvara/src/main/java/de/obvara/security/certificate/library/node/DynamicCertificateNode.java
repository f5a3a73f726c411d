/*
 * Tree leaf that stores only an alias and its owning synchronized container, and asks that
 * container for the certificate, key-entry flag, trust flag, private key and immutability each
 * time they are needed. The certificate is fetched once and then cached. The display name falls
 * back to the certificate's subject label and is stored through setName. Equality requires the
 * superclass check plus matching alias, group and certificate.
 */
package de.obvara.security.certificate.library.node;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.virtualkeystore.core.IPrivateKeySupport;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

/**
 * A Node representing a real certificate.
 * 
 * This node has no underlying certificate option and will query the group
 * itself.
 * 
 */
public class DynamicCertificateNode<A> extends BasicX509CertificateNode
		implements IPrivateKeySupport {
	/**
	 * Icon for a certificate node
	 */
	private static final String ICON_CERT = "icons/certificate"; //$NON-NLS-1$

	/**
	 * Icon for a trusted certificate node
	 */
	private static final String ICON_CERT_TRUSTED = "icons/certificate_trusted"; //$NON-NLS-1$

	/**
	 * Icon for a key certificate node
	 */
	private static final String ICON_KEY = "icons/key"; //$NON-NLS-1$

	/**
	 * Icon for a trusted key certificate node
	 */
	private static final String ICON_KEY_TRUSTED = "icons/key_trusted"; //$NON-NLS-1$

	/**
	 * Key passed to every lookup on the group; its type is whatever the group's subclass uses.
	 */
	private A alias;

	/**
	 * Filled on the first getCertificate call; stays null until then.
	 */
	private IX509Certificate certificate;

	private SynchedCertificateLibraryContainerNode group;

	public DynamicCertificateNode(ICertificateLibraryNodeProvider nodeProvider,
			SynchedCertificateLibraryContainerNode group, A alias) {
		super(nodeProvider);
		this.group = group;
		this.alias = alias;
		// The node records the group as its parent but does not enter the group's child list;
		// SynchedCertificateLibraryContainerNode.synchChildren adds it there.
		setParent(group);
	}

	public boolean canExportKey() {
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj) && obj instanceof DynamicCertificateNode) {
			DynamicCertificateNode other = (DynamicCertificateNode) obj;
			if (!safeEquals(getAlias(), other.getAlias())) {
				return false;
			}
			if (!safeEquals(getGroup(), other.getGroup())) {
				return false;
			}
			// Calls getCertificate on both nodes, so comparing two fresh nodes can trigger a
			// lookup in each group.
			if (!safeEquals(getCertificate(), other.getCertificate())) {
				return false;
			}
			return true;
		}
		return false;
	}

	public A getAlias() {
		return alias;
	}

	@Override
	public IX509Certificate getCertificate() {
		if (certificate == null) {
			// If the group returns null, the field stays null and the lookup is repeated on the
			// next call.
			certificate = getGroup().getCertificate(getAlias());
		}
		return certificate;
	}

	public SynchedCertificateLibraryContainerNode getGroup() {
		return group;
	}

	@Override
	public String getIconName() {
		if (isKeyEntry()) {
			// Two flags choose among four icons: a trusted key entry gives ICON_KEY_TRUSTED, while
			// an untrusted plain certificate gives ICON_CERT.
			return isTrusted() ? ICON_KEY_TRUSTED : ICON_KEY;
		} else {
			return isTrusted() ? ICON_CERT_TRUSTED : ICON_CERT;
		}
	}

	@Override
	public String getName() {
		String name = super.getName();
		if (name == null) {
			name = CertificateTools.getSubjectLabel(getCertificate());
			// Storing the derived label means the subject lookup runs only while no name is set.
			setName(name);
		}
		return name;
	}

	public PrivateKey getPrivateKey(Secret password) throws IOException,
			GeneralSecurityException {
		return getGroup().getPrivateKey(getAlias(), password);
	}

	@Override
	public int getType() {
		// The key-entry check comes first, so a key entry whose certificate is a public key
		// certificate reports TYPE_KEY, not TYPE_KEYCERTIFICATE.
		if (isKeyEntry()) {
			return TYPE_KEY;
		}
		if (getCertificate() instanceof IX509AttributeCertificate) {
			return TYPE_ATTRIBUTECERTIFICATE;
		}
		if (getCertificate() instanceof IX509PublicKeyCertificate) {
			return TYPE_KEYCERTIFICATE;
		}
		return TYPE_UNKNOWN;
	}

	@Override
	public boolean isImmutable() {
		return getGroup().isImmutable();
	}

	protected boolean isKeyEntry() {
		return getGroup().isKeyEntry(getAlias());
	}

	public boolean isTrusted() {
		return getGroup().isTrusted(getAlias());
	}

	public void setTrusted(boolean trusted) {
	}

}
