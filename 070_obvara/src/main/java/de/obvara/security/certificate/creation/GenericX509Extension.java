/*
 * Holds any extension as a raw OID and encoded value, without parsing either. X509ExtensionFactory
 * falls back to this class for OIDs it has no class for. The byte array is stored and returned
 * without copying.
 */
package de.obvara.security.certificate.creation;

public class GenericX509Extension extends CommonX509Extension {

    public static final String OID = ""; //$NON-NLS-1$

    private String oid;

    private byte[] value;

    public GenericX509Extension() {
        super();
    }

    public GenericX509Extension(String oid) {
        super();
        this.oid = oid;
    }

    public GenericX509Extension(String oid, byte[] value) {
        super();
        this.oid = oid;
        this.value = value;
    }

    public String getOid() {
        return oid;
    }

    public byte[] getValue() {
        return value;
    }

    public void setOID(String oid) {
        this.oid = oid;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

}
