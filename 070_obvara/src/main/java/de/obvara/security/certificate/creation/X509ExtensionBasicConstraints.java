/*
 * Parses and encodes the basic constraints extension, keeping only the cA flag. A path length
 * constraint in parsed data is dropped, and getValue writes cA alone. Both constructors mark the
 * extension critical, though setCritical can change that afterwards.
 */
package de.obvara.security.certificate.creation;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * The X509 basic constraints extension.
 * 
 * <pre>
 * BASIC-CONSTRAINTS ::= 
 *       SEQUENCE {
 *          cA                  BOOLEAN DEFAULT FALSE,
 *          pathLenConstraint   INTEGER (0..MAX) OPTIONAL
 *          }
 * </pre>
 * 
 */
public class X509ExtensionBasicConstraints extends CommonX509Extension {

    public static final String OID = "2.5.29.19"; //$NON-NLS-1$

    public static X509ExtensionBasicConstraints create(byte[] data)
            throws IOException {
        BasicConstraints delegate = null;
        ASN1InputStream in = new ASN1InputStream(data);
        delegate = BasicConstraints.getInstance(in.readObject());
        // Only isCA() survives parsing; a parsed pathLenConstraint is lost on re-encoding.
        return new X509ExtensionBasicConstraints(delegate.isCA());
    }

    private boolean ca;

    public X509ExtensionBasicConstraints() {
        super();
        // Critical by default, matching the constructor below.
        setCritical(true);
    }

    public X509ExtensionBasicConstraints(boolean ca) {
        super();
        this.ca = ca;
        setCritical(true);
    }

    public String getOid() {
        return X509Extensions.BasicConstraints.getId();
    }

    public byte[] getValue() {
        try {
            return new BasicConstraints(isCA()).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            // An encoding failure gives null instead of an exception.
            return null;
        }
    }

    public boolean isCA() {
        return ca;
    }

    public void setCA(boolean ca) {
        this.ca = ca;
    }

}
