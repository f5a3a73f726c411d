package de.obvara.security.certificate.creation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * The X509 extended key usage extension.
 * 
 * <pre>
 *     anyExtendedKeyUsage OBJECT IDENTIFIER ::= { id-ce-extKeyUsage 0 }
 * 
 *     id-kp-serverAuth             OBJECT IDENTIFIER ::= { id-kp 1 }
 *     id-kp-clientAuth             OBJECT IDENTIFIER ::= { id-kp 2 }
 *     id-kp-codeSigning            OBJECT IDENTIFIER ::= { id-kp 3 }
 *     id-kp-emailProtection        OBJECT IDENTIFIER ::= { id-kp 4 }
 *     id-kp-timeStamping           OBJECT IDENTIFIER ::= { id-kp 8 }
 *     id-kp-OCSPSigning            OBJECT IDENTIFIER ::= { id-kp 9 }
 * 
 *     ExtKeyUsageSyntax ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId
 * 
 *     KeyPurposeId ::= OBJECT IDENTIFIER
 * </pre>
 * 
 */
public class X509ExtensionExtendedKeyUsage extends CommonX509Extension {

    public static final String OID = "2.5.29.37";//$NON-NLS-1$

    /**
     * Usages are returned as dotted OID strings in their encoded order. Each usage is read as a
     * key purpose identifier.
     */
    public static X509ExtensionExtendedKeyUsage create(byte[] data)
            throws IOException {
        ExtendedKeyUsage delegate = null;
        ASN1InputStream in = new ASN1InputStream(data);
        delegate = ExtendedKeyUsage.getInstance(in.readObject());
        List<String> usageList = new ArrayList<String>();
        for (Object usage : delegate.getUsages()) {
            usageList.add(KeyPurposeId.getInstance(usage).getId());
        }
        return new X509ExtensionExtendedKeyUsage(usageList);
    }

    private List<String> usage = new ArrayList<String>();

    public X509ExtensionExtendedKeyUsage() {
        super();
    }

    /**
     * The given list is copied, so later changes to it are not seen. A null list throws here.
     */
    public X509ExtensionExtendedKeyUsage(List<String> usage) {
        super();
        this.usage = new ArrayList<String>();
        this.usage.addAll(usage);
    }

    public void addUsage(String usage) {
        this.usage.add(usage);
    }

    public String getOid() {
        return X509Extensions.ExtendedKeyUsage.getId();
    }

    public List<String> getUsage() {
        return new ArrayList<String>(usage);
    }

    /**
     * Each stored string must be a dotted OID for KeyPurposeId to accept it.
     */
    public byte[] getValue() {
        Vector<KeyPurposeId> vector = new Vector<KeyPurposeId>();
        for (Iterator<String> i = getUsage().iterator(); i.hasNext();) {
            vector.add(KeyPurposeId.getInstance(new ASN1ObjectIdentifier(i.next())));
        }
        try {
            return new ExtendedKeyUsage(vector).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Unlike the constructor, this keeps the caller's list itself. Later changes to that list show
     * through, and a null list makes getUsage and getValue throw.
     */
    public void setUsage(List<String> usage) {
        this.usage = usage;
    }

}
