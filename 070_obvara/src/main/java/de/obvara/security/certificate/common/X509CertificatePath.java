/*
 * Holds an ordered list of certificates and addresses it with 1-based indexes. getLeafCertificate
 * takes the last entry. getIssuerCertificate takes the nearest earlier public key certificate as
 * the issuer.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

public class X509CertificatePath implements IX509CertificatePath {

    /**
     * The list given to the constructor is stored as it is, so later changes to it show through;
     * getPath returns a copy.
     */
    private List path;

    public X509CertificatePath(List aPath) {
        super();
        // A null list gives an empty path.
        if (aPath == null) {
            aPath = new ArrayList();
        }
        path = aPath;
    }

    public IX509Certificate getCertificate(int index) {
        // Index 1 is the first entry; 0 or size()+1 makes List.get throw
        // IndexOutOfBoundsException.
        return (IX509Certificate) path.get(index - 1);
    }

    public IX509PublicKeyCertificate getIssuerCertificate(
            IX509Certificate certificate) {
        if (certificate == null) {
            return null;
        }
        IX509PublicKeyCertificate result = null;
        // For the path [A, B, C] where B is not a public key certificate, C gives A and A gives
        // null. A certificate that is not in the path also gives null.
        for (Iterator i = path.iterator(); i.hasNext();) {
            IX509Certificate cert = (IX509Certificate) i.next();
            if (certificate.equals(cert)) {
                return result;
            } else if (cert instanceof IX509PublicKeyCertificate) {
                result = (IX509PublicKeyCertificate) cert;
            }
        }
        return null;
    }

    public IX509Certificate getLeafCertificate() {
        // An empty path gives null instead of an index error.
        if (size() == 0) {
            return null;
        }
        return getCertificate(size());
    }

    public List getPath() {
        return new ArrayList(path);
    }

    @Override
    public int hashCode() {
        // The hash follows the element hashes in list order.
        return getPath().hashCode();
    }

    public int size() {
        return path.size();
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[").append(System.getProperty("line.separator")); //$NON-NLS-1$ //$NON-NLS-2$
        for (Iterator i = path.iterator(); i.hasNext();) {
            IX509Certificate certificate = (IX509Certificate) i.next();
            // Each entry becomes one line of the form "subject DN in RFC 1779 form / decimal
            // serial". The brackets sit on their own lines.
            String name = certificate.getSubjectX500Principal().getName(
                    X500Principal.RFC1779);
            String serial = certificate.getSerialNumber().toString();
            buffer.append(name);
            buffer.append(" / "); //$NON-NLS-1$
            buffer.append(serial);
            buffer.append(System.getProperty("line.separator")); //$NON-NLS-1$
        }
        buffer.append("]").append(System.getProperty("line.separator")); //$NON-NLS-1$ //$NON-NLS-2$
        return buffer.toString();
    }

}
