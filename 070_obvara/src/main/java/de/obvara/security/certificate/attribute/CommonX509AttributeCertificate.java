/*
 * Base for attribute certificates: it reports a fixed type, decides whether a public key
 * certificate is the holder, and builds a readable text dump. The holder reference from getSubject
 * either names the holder directly by subject principal or points to a public key certificate by
 * issuer and serial number. match and toString both check for a subject principal first and use
 * issuer and serial number only when it is absent. Version, dates, signature, extensions and
 * attributes come from the superclass and from subclasses.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonX509Certificate;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.util.encoders.Hex;

public abstract class CommonX509AttributeCertificate extends CommonX509Certificate
		implements IX509AttributeCertificate {

	protected CommonX509AttributeCertificate() {
		super();
	}

	public String getType() {
		return "AttributeCertificate"; //$NON-NLS-1$
	}

	/**
	 * Returns false when there is no holder reference. With a subject principal, only that name is
	 * compared. Otherwise the issuer and serial number must both be present and equal the
	 * candidate's. For example, a reference with issuer CN=CA and serial 7 matches only a
	 * certificate issued by CN=CA that has serial 7.
	 */
	public boolean match(IX509PublicKeyCertificate certificate) {
		IX509CertificateReference name = getSubject();
		if (name == null) {
			return false;
		}
		X500Principal subjectName = name.getSubjectX500Principal();
		if (subjectName != null) {
			// subject case
			return subjectName.equals(certificate.getSubjectX500Principal());
		} else {
			// This is the issuer-and-serial form of the holder reference; getSubject is called
			// again here and is not cached.
			X500Principal issuerName = getSubject()
					.getIssuerX500Principal();
			BigInteger serialNumber = getSubject().getSerialNumber();
			if (issuerName == null || serialNumber == null) {
				return false;
			}
			return issuerName.equals(certificate.getIssuerX500Principal())
					&& serialNumber.equals(certificate.getSerialNumber());
		}
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		String newLine = System.getProperty("line.separator"); //$NON-NLS-1$
		buffer.append("  [0]         Version: ").append(getVersion()) //$NON-NLS-1$
				.append(newLine);
		buffer.append("         SerialNumber: ").append(getSerialNumber()) //$NON-NLS-1$
				.append(newLine);
		buffer.append("             IssuerDN: ") //$NON-NLS-1$
				.append(getIssuerX500Principal()).append(newLine);
		buffer.append("           Start Date: ").append(getNotBefore()) //$NON-NLS-1$
				.append(newLine);
		buffer.append("           Final Date: ").append(getNotAfter()) //$NON-NLS-1$
				.append(newLine);
		// This is the same subject-or-issuer/serial choice as in match, so the printed holder
		// shows whichever form the match is based on.
		if (getSubject().getSubjectX500Principal() == null) {
			buffer.append("            Subject's IssuerDN: ") //$NON-NLS-1$
					.append(getSubject().getIssuerX500Principal())
					.append(newLine);
			buffer.append("            Subject's SerialNumber: ") //$NON-NLS-1$
					.append(getSubject().getSerialNumber()).append(newLine);
		} else {
			buffer.append("            SubjectDN: ") //$NON-NLS-1$
					.append(getSubject().getSubjectX500Principal()).append(
							newLine);
		}
		buffer.append("  Signature Algorithm: ").append(getSigAlgName()) //$NON-NLS-1$
				.append(newLine);
		// The signature is printed as hex in rows of 20 bytes, with the last row taking whatever
		// is left.
		byte[] _signature = getSignature();
		buffer.append("            Signature: ") //$NON-NLS-1$
				.append(new String(Hex.encode(_signature, 0, 20)))
				.append(newLine);
		// For a 64-byte signature, the first row covers bytes 0 to 19, then i=20 and i=40 give
		// full rows because each is below 44, and i=60 gives a last row of 4 bytes.
		for (int i = 20; i < _signature.length; i += 20) {
			if (i < _signature.length - 20) {
				buffer.append("                       ").append( //$NON-NLS-1$
						new String(Hex.encode(_signature, i, 20))).append(
						newLine);
			} else {
				buffer.append("                       ").append( //$NON-NLS-1$
						new String(Hex.encode(_signature, i, _signature.length
								- i))).append(newLine);
			}
		}

		// A null or empty set leaves out the whole section, header included; the same holds for
		// the non-critical set and the attributes below.
		Set criticalExtensionOIDs = getCriticalExtensionOIDs();
		if (criticalExtensionOIDs != null
				&& !criticalExtensionOIDs.isEmpty()) {
			buffer.append("       Critical extensions: \n"); //$NON-NLS-1$
			for (Iterator it = criticalExtensionOIDs.iterator(); it
					.hasNext();) {
				String oid = (String) it.next();
				buffer.append("                        ").append(oid).append( //$NON-NLS-1$
						newLine);

			}
			buffer.append(newLine);
		}
		Set nonCriticalExtensionOIDs = getNonCriticalExtensionOIDs();
		if (nonCriticalExtensionOIDs != null
				&& !nonCriticalExtensionOIDs.isEmpty()) {
			buffer.append("       Non-critical extensions: \n"); //$NON-NLS-1$
			for (Iterator it = nonCriticalExtensionOIDs.iterator(); it
					.hasNext();) {
				String oid = (String) it.next();
				buffer.append("                        ").append(oid).append( //$NON-NLS-1$
						newLine);

			}
			buffer.append(newLine);
		}
		// Only each attribute's type is listed here, not its values.
		IX509Attribute[] attributes = getX509Attributes();
		if (attributes != null && attributes.length > 0) {
			buffer.append("       Attributes: \n"); //$NON-NLS-1$
			for (int i = 0; i < attributes.length; i++) {
				IX509Attribute at = attributes[i];
				buffer.append("                        ").append(at.getType()) //$NON-NLS-1$
						.append(newLine);
			}
			buffer.append(newLine);
		}
		return buffer.toString();
	}

}
