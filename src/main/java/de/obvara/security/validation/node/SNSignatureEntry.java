package de.obvara.security.validation.node;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.List;
import java.util.Locale;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * The node of a signature entry state; its children are the nodes of the signature's
 * timestamps. The label tells the signature level and whether a person or an organisation (seal)
 * signed.
 */
public class SNSignatureEntry extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String KIND_PERSONAL = "personal"; //$NON-NLS-1$

	public static final String KIND_SEAL = "seal"; //$NON-NLS-1$

	public SNSignatureEntry(IValidationState state) {
		super(state);
	}

	public SNSignatureEntry(String name, IValidationState state) {
		super(name, state);
	}

	/**
	 * The label for a signature level (see IVSSignatureEntry.SIGNATURE_LEVEL_*) and kind
	 * ({@link #KIND_PERSONAL} or {@link #KIND_SEAL}).
	 */
	protected String basicGetLabel(String signatureLevel, String kind) {
		if (IVSSignatureEntry.SIGNATURE_LEVEL_QUALIFIED.equals(signatureLevel)) {
			return KIND_SEAL.equals(kind) ? Msg.getString("SNSignatureEntry.LabelQualifiedSeal") //$NON-NLS-1$
					: Msg.getString("SNSignatureEntry.LabelQualifiedSignature"); //$NON-NLS-1$
		}
		return KIND_SEAL.equals(kind) ? Msg.getString("SNSignatureEntry.LabelSeal") //$NON-NLS-1$
				: Msg.getString("SNSignatureEntry.LabelSignature"); //$NON-NLS-1$
	}

	@Override
	public List<IStateNode> getChildren() {
		List<IStateNode> children = super.getChildren();
		List<IVSTimestamp> timestampStates = getState() == null ? null : getState().getTimestampStates();
		if (timestampStates != null) {
			for (IVSTimestamp timestampState : timestampStates) {
				children.add(new SNTimestamp(timestampState));
			}
		}
		return children;
	}

	@Override
	protected String getDefaultName() {
		if (getState() == null) {
			return basicGetLabel(null, KIND_PERSONAL);
		}
		return basicGetLabel(getState().getSignatureLevel(), getSignerKind());
	}

	/**
	 * {@link #KIND_SEAL} if the signer's certificate names an organisation and no person (no
	 * given name, surname or pseudonym), else {@link #KIND_PERSONAL}.
	 */
	protected String getSignerKind() {
		IVSCertificate certificateState = getState().getCertificateState();
		IX509Certificate certificate = certificateState == null ? null : certificateState.getX509Certificate();
		if (certificate == null || certificate.getSubjectX500Principal() == null) {
			return KIND_PERSONAL;
		}
		boolean organization = false;
		try {
			for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
				String type = rdn.getType().toUpperCase(Locale.ROOT);
				if (type.equals("O") || type.equals("2.5.4.10")) { //$NON-NLS-1$ //$NON-NLS-2$
					organization = true;
				} else if (type.equals("2.5.4.42") || type.equals("2.5.4.4") || type.equals("2.5.4.65") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						|| type.equals("GIVENNAME") || type.equals("SURNAME") || type.equals("SN")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					return KIND_PERSONAL;
				}
			}
		} catch (InvalidNameException e) {
			return KIND_PERSONAL;
		}
		return organization ? KIND_SEAL : KIND_PERSONAL;
	}

	@Override
	public IVSSignatureEntry getState() {
		return (IVSSignatureEntry) super.getState();
	}

}
