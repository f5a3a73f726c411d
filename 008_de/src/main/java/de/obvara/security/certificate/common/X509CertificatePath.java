/*
 * Holds a certificate path as a list read with one-based positions, where the last element is the
 * leaf. The issuer of a certificate is taken to be the nearest public-key certificate before it in
 * the list. The constructor keeps the given list itself, while getPath hands out a copy.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

public class X509CertificatePath implements IX509CertificatePath {

	private final List path;

	/*
	 * constructor
	 */
	public X509CertificatePath(List path) {
		super();
		// A null list becomes an empty path, giving size 0 and a null leaf.
		if (path == null) {
			path = new ArrayList();
		}
		this.path = path;
	}

	@Override
	public IX509Certificate getCertificate(int i) {
		// Positions are one-based, so getCertificate(1) is list index 0 and size() is the leaf.
		return (IX509Certificate) path.get(i - 1);
	}

	@Override
	public IX509PublicKeyCertificate getIssuerCertificate(
			IX509Certificate certificate) {
		if (certificate == null) {
			return null;
		}
		IX509PublicKeyCertificate candidate = null;
		// Scans from the front, remembering the last public-key certificate seen. In [A, B, C], C
		// gives B and A gives null; a certificate not in the path, matched by equals, also gives
		// null.
		for (Iterator iter = path.iterator(); iter.hasNext();) {
			IX509Certificate current = (IX509Certificate) iter.next();
			if (certificate.equals(current)) {
				return candidate;
			}
			if (current instanceof IX509PublicKeyCertificate) {
				candidate = (IX509PublicKeyCertificate) current;
			}
		}
		return null;
	}

	@Override
	public IX509Certificate getLeafCertificate() {
		if (size() == 0) {
			return null;
		}
		return getCertificate(size());
	}

	@Override
	public List getPath() {
		return new ArrayList(path);
	}

	@Override
	public int hashCode() {
		// Hashes the copied list, so the hash follows the certificates' own hashCode values in
		// path order.
		return getPath().hashCode();
	}

	@Override
	public int size() {
		return path.size();
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("[").append(StringTools.LS);
		for (Iterator iter = path.iterator(); iter.hasNext();) {
			IX509Certificate certificate = (IX509Certificate) iter.next();
			// Writes one line per certificate, holding the subject in RFC 1779 form and the
			// decimal serial number.
			String subject = certificate.getSubjectX500Principal().getName(
					X500Principal.RFC1779);
			String serial = certificate.getSerialNumber().toString();
			buffer.append(subject);
			buffer.append(" / ");
			buffer.append(serial);
			buffer.append(StringTools.LS);
		}
		buffer.append("]").append(StringTools.LS);
		return buffer.toString();
	}

}
