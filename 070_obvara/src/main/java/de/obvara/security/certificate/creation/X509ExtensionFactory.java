/*
 * Maps extension OIDs to classes, taking each key from the class's public static OID field, and
 * builds extensions by reflection. With a value it calls the class's static create(byte[]);
 * without one, the default constructor. Unknown OIDs get a GenericX509Extension. get creates one
 * instance on its first call and returns it after that.
 */
package de.obvara.security.certificate.creation;

import de.obvara.security.extension.IX509Extension;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory class for creating a {@link IX509Extension}.
 * 
 */
public class X509ExtensionFactory implements IX509ExtensionFactory {

    private static final String OID_FIELD_NAME = "OID"; //$NON-NLS-1$

    private static IX509ExtensionFactory Instance;

    /**
     * Return the default key factory instance.
     * 
     * @return The default key factory instance.
     */
    public static final IX509ExtensionFactory get() {
        if (Instance == null) {
            Instance = new X509ExtensionFactory();
        }
        return Instance;
    }

    private Map<String, Class<? extends IX509Extension>> oidMap = new HashMap<String, Class<? extends IX509Extension>>();

    protected X509ExtensionFactory() {
        super();
        // Each registration reads the class's OID field; if two classes had the same OID, the
        // later one would replace the earlier.
        addOID(X509ExtensionExtendedKeyUsage.class);
        addOID(X509ExtensionKeyUsage.class);
        addOID(X509ExtensionBasicConstraints.class);
        addOID(X509ExtensionSubjectKeyIdentifier.class);
        addOID(X509ExtensionAuthorityKeyIdentifier.class);
    }

    private void addOID(Class<? extends IX509Extension> aClass) {
        String oid;
        try {
            // just use the public static OID field to register the class
            oid = (String) aClass.getField(OID_FIELD_NAME).get(new String());
        } catch (SecurityException e) {
            return;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(
                    "public static field OID must be present", e); //$NON-NLS-1$
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(
                    "public static field OID must be present", e); //$NON-NLS-1$
        }
        oidMap.put(oid, aClass);
    }

    public IX509Extension create(String oid, byte[] value) {
        // Any OID with no entry, null included, falls through to GenericX509Extension with the raw
        // value.
        Class aClass = (Class) oidMap.get(oid);
        if (aClass == null) {
            return new GenericX509Extension(oid, value);
        }
        // no encoded value, use the default constructor
        if (value == null) {
            Constructor constructor;
            try {
                constructor = aClass.getConstructor();
                return (IX509Extension) constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(
                        "default constructor must be present", e); //$NON-NLS-1$
            }
        }
        // handle creation from byte[]
        try {
            // The target passed to invoke is ignored for a static method. Every failure, including
            // a parse error thrown inside create, surfaces as IllegalArgumentException.
            Method method = aClass.getMethod("create", byte[].class); //$NON-NLS-1$
            return (IX509Extension) method
                    .invoke(aClass, new Object[] { value });
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "public static create(byte[]) must be present", e); //$NON-NLS-1$
        }
    }
}
