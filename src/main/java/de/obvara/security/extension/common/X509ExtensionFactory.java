package de.obvara.security.extension.common;

import de.obvara.security.extension.IX509Extension;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates extension objects by OID: a known OID gets its own class (from its DER value through
 * its static create(byte[]), or its default when there is no value), any other a
 * {@link GenericX509Extension}.
 */
public class X509ExtensionFactory {

	private static final X509ExtensionFactory Instance = new X509ExtensionFactory();

	public static X509ExtensionFactory get() {
		return Instance;
	}

	private final Map<String, Class<? extends CommonX509Extension>> classes = new HashMap<String, Class<? extends CommonX509Extension>>();

	protected X509ExtensionFactory() {
		super();
		register(X509ExtensionAuthorityKeyIdentifier.OID, X509ExtensionAuthorityKeyIdentifier.class);
		register(X509ExtensionBasicConstraints.OID, X509ExtensionBasicConstraints.class);
		register(X509ExtensionCRLDistributionPoints.OID, X509ExtensionCRLDistributionPoints.class);
		register(X509ExtensionExtendedKeyUsage.OID, X509ExtensionExtendedKeyUsage.class);
		register(X509ExtensionKeyUsage.OID, X509ExtensionKeyUsage.class);
		register(X509ExtensionNetscapeCertificateType.OID, X509ExtensionNetscapeCertificateType.class);
		register(X509ExtensionSubjectKeyIdentifier.OID, X509ExtensionSubjectKeyIdentifier.class);
	}

	/**
	 * The extension for oid. der is the extension value (without the OCTET STRING wrapping), or
	 * null for the class's default.
	 */
	public IX509Extension create(String oid, byte[] der) {
		Class<? extends CommonX509Extension> clazz = classes.get(oid);
		if (clazz == null) {
			if (der == null) {
				throw new IllegalArgumentException("extension " + oid + ": value missing"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return new GenericX509Extension(oid, der);
		}
		try {
			if (der == null) {
				return clazz.getConstructor().newInstance();
			}
			return (IX509Extension) clazz.getMethod("create", byte[].class).invoke(null, (Object) der); //$NON-NLS-1$
		} catch (InvocationTargetException e) {
			throw new IllegalArgumentException("extension " + oid + ": " + e.getCause().getMessage(), e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("extension " + oid, e); //$NON-NLS-1$
		}
	}

	protected void register(String oid, Class<? extends CommonX509Extension> clazz) {
		classes.put(oid, clazz);
	}
}
