/*
 * Tests how X.509 extensions are built from an OID and a value, and how two text handlers show
 * them. X509ExtensionFactory returns the typed class registered for a known OID, or a default
 * instance of it when the value is null. For an unknown OID it returns a generic extension that
 * keeps the given OID and bytes. ExtensionTools builds an extension from named arguments. The
 * Netscape certificate type and policy constraints handlers turn extension values into lines of
 * text.
 */
package de.obvara.security.extension.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.extension.ExtensionTools;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.functor.Args;

import java.math.BigInteger;
import java.security.cert.X509Extension;
import java.util.Collections;
import java.util.Set;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.PolicyConstraints;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.junit.jupiter.api.Test;

/**
 * Extensions created by OID (typed, default, generic), and the Netscape certificate type and policy
 * constraints handlers on the current BouncyCastle.
 */
class X509ExtensionFactoryTest {

	@Test
	void extensionsByOid() throws Exception {
		byte[] basicConstraints = new X509ExtensionBasicConstraints(true).getValue();
		// A known OID with a well-formed value gives the typed class. Its getValue must give back
		// the same bytes it was built from.
		IX509Extension typed = X509ExtensionFactory.get().create(X509ExtensionBasicConstraints.OID, basicConstraints);
		assertTrue(typed instanceof X509ExtensionBasicConstraints);
		assertArrayEquals(basicConstraints, typed.getValue());
		// With a null value, a known OID still gives its typed class, unlike the generic case
		// below.
		assertTrue(X509ExtensionFactory.get().create(X509ExtensionKeyUsage.OID, null) instanceof X509ExtensionKeyUsage);
		// a subject key identifier read from a certificate keeps its identifier
		byte[] subjectKeyIdentifier = new SubjectKeyIdentifier(new byte[] { 1, 2, 3, 4 }).getEncoded("DER"); //$NON-NLS-1$
		IX509Extension ski = X509ExtensionFactory.get().create(X509ExtensionSubjectKeyIdentifier.OID, subjectKeyIdentifier);
		assertTrue(ski instanceof X509ExtensionSubjectKeyIdentifier);
		assertArrayEquals(subjectKeyIdentifier, ski.getValue());
		// and so does an authority key identifier
		byte[] authorityKeyIdentifier = new AuthorityKeyIdentifier(new byte[] { 5, 6, 7, 8 }).getEncoded("DER"); //$NON-NLS-1$
		IX509Extension aki = X509ExtensionFactory.get().create(X509ExtensionAuthorityKeyIdentifier.OID, authorityKeyIdentifier);
		assertTrue(aki instanceof X509ExtensionAuthorityKeyIdentifier);
		assertArrayEquals(authorityKeyIdentifier, aki.getValue());

		// An unknown OID keeps its OID and raw bytes as given.
		IX509Extension generic = X509ExtensionFactory.get().create("1.2.3.4", new byte[] { 5, 0 });
		assertEquals("1.2.3.4", generic.getOid());
		assertArrayEquals(new byte[] { 5, 0 }, generic.getValue());
		// A null value is refused for an unknown OID, since there is no default to fall back on.
		assertThrows(IllegalArgumentException.class, () -> X509ExtensionFactory.get().create("1.2.3.4", null));
		// A known OID with a value its typed class cannot parse is refused, not turned into a
		// generic extension.
		assertThrows(IllegalArgumentException.class, () -> X509ExtensionFactory.get().create(X509ExtensionBasicConstraints.OID, new byte[] { 1 }));

		// from arguments: criticality only where given
		IX509Extension fromArgs = ExtensionTools.createExtension(Args.createNamed("oid", "1.2.3.4", "der", new byte[] { 5, 0 }, "critical", true));
		assertTrue(fromArgs.isCritical());
		assertThrows(IllegalArgumentException.class, () -> ExtensionTools.createExtension(Args.create()));
	}

	@Test
	void netscapeCertificateTypeRoundTrip() throws Exception {
		// 0xC0 sets the two highest bits of the type byte. The handler below prints these as "SSL
		// client" and "SSL server".
		byte[] value = new X509ExtensionNetscapeCertificateType(0xC0).getValue();
		assertEquals(0xC0, X509ExtensionNetscapeCertificateType.create(value).getType());

		X509Extension holder = new X509Extension() {
			@Override
			public boolean hasUnsupportedCriticalExtension() {
				return false;
			}

			@Override
			public Set<String> getCriticalExtensionOIDs() {
				return Collections.emptySet();
			}

			@Override
			public Set<String> getNonCriticalExtensionOIDs() {
				return Collections.singleton(X509ExtensionNetscapeCertificateType.OID);
			}

			@Override
			public byte[] getExtensionValue(String oid) {
				try {
					return new DEROctetString(value).getEncoded();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
		String text = new NetscapeCertificateTypeHandler().getStringValue(holder);
		// Each set type becomes one line, and each line ends with the platform's line separator,
		// the last line too.
		assertEquals("SSL client" + System.lineSeparator() + "SSL server" + System.lineSeparator(), text);
	}

	@Test
	void policyConstraintsText() throws Exception {
		// The provider is installed before the creator runs, which makes a key and a certificate.
		new BouncyCastleProviderInstaller().install();
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setName("Policy CA");
		// The policy constraints extension is added by its OID through the factory, with
		// requireExplicitPolicy 1 and inhibitPolicyMapping 2. The handler then reads it from the
		// certificate the creator made.
		creator.addExtension(X509ExtensionFactory.get().create("2.5.29.36",
				new PolicyConstraints(BigInteger.ONE, BigInteger.TWO).getEncoded()));
		String text = new PolicyConstraintsHandler().getStringValue(creator.createEntity().getCertificate());
		assertEquals("requireExplicitPolicy: 1" + System.lineSeparator() + "inhibitPolicyMapping: 2"
				+ System.lineSeparator(), text);
	}
}
