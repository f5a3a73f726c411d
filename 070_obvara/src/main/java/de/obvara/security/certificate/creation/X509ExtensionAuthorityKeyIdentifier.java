package de.obvara.security.certificate.creation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * The X509 authority key identifier extension.
 * 
 * <pre>
 * <i>id-ce</i> 35 }
 * <i>-- authorityKeyIdentifier</i> EXTENSION ::=
 * { SYNTAX AuthorityKeyIdentifier IDENTIFIED BY id-ce-authorityKeyIdentifier }
 * 
 * AuthorityKeyIdentifier ::= SEQUENCE {
 *           keyIdentifier             [0] IMPLICIT KeyIdentifier           OPTIONAL,
 *           authorityCertIssuer       [1] IMPLICIT GeneralNames            OPTIONAL,
 *           authorityCertSerialNumber [2] IMPLICIT CertificateSerialNumber OPTIONAL  }
 * 
 * KeyIdentifier ::= OCTET STRING
 * </pre>
 * 
 */
public class X509ExtensionAuthorityKeyIdentifier extends CommonX509Extension {

    public static final String OID = "2.5.29.35"; //$NON-NLS-1$

    /**
     * Parse errors surface as IOException. The identifier is a key hash, not a key encoding, so
     * the parsed value is kept as it is.
     */
    public static X509ExtensionAuthorityKeyIdentifier create(byte[] data)
            throws IOException {
        AuthorityKeyIdentifier delegate = null;
        ASN1InputStream in = new ASN1InputStream(data);
        delegate = AuthorityKeyIdentifier.getInstance(in.readObject());
        X509ExtensionAuthorityKeyIdentifier extension = new X509ExtensionAuthorityKeyIdentifier();
        extension.identifier = delegate;
        return extension;
    }

    private PublicKey publicKey;

    private AuthorityKeyIdentifier identifier;

    private X500Principal issuerName;

    private BigInteger issuerSerial;

    public X509ExtensionAuthorityKeyIdentifier() {
        super();
    }

    public X509ExtensionAuthorityKeyIdentifier(PublicKey publicKey) {
        super();
        this.publicKey = publicKey;
    }

    /**
     * @return The issuer's DN
     */
    public X500Principal getIssuerName() {
        return issuerName;
    }

    /**
     * @return The issuer's serial
     */
    public BigInteger getIssuerSerial() {
        return issuerSerial;
    }

    /**
     * The factory registers this class under the OID field, so this value and that constant must
     * agree.
     */
    public String getOid() {
        return X509Extensions.AuthorityKeyIdentifier.getId();
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Without a public key the identifier read by create is returned, or null without either. The
     * key identifier is derived from the key's SubjectPublicKeyInfo. Issuer name and serial are
     * written only when both are set; either one alone is ignored.
     */
    public byte[] getValue() {
        if (getPublicKey() == null) {
            try {
                return identifier == null ? null : identifier.getEncoded(ASN1Encoding.DER);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // PublicKey.getEncoded yields a DER SubjectPublicKeyInfo, which is why the first object
        // read is a sequence.
        ByteArrayInputStream bos = new ByteArrayInputStream(getPublicKey()
                .getEncoded());
        try {
            ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(bos)
                    .readObject();
            SubjectPublicKeyInfo pInfo = new SubjectPublicKeyInfo(seq);
            if (getIssuerName() != null && getIssuerSerial() != null) {
                // The principal's DER form is read back as an ASN.1 object so it can become a
                // directoryName general name.
                ASN1Primitive name = new ASN1InputStream(getIssuerName()
                        .getEncoded()).readObject();
                GeneralName generalName = new GeneralName(
                        GeneralName.directoryName, name);
                return new AuthorityKeyIdentifier(pInfo, new GeneralNames(
                        generalName), getIssuerSerial()).getEncoded(ASN1Encoding.DER);
            }
            return new AuthorityKeyIdentifier(pInfo).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void setIssuerName(X500Principal issuerName) {
        this.issuerName = issuerName;
    }

    public void setIssuerSerial(BigInteger issuerSerial) {
        this.issuerSerial = issuerSerial;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

}
