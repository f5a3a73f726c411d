/*
 * Exposes the certificates of a CMS SignedData structure through the JCA KeyStore engine
 * interface. engineLoad parses the stream, keeps the certificate set and builds a map from each
 * certificate's issuer-and-serial string to its IssuerAndSerialNumber. The lookup methods use that
 * map as the alias index, and engineGetCertificate turns the stored ASN.1 certificate into a JCA
 * certificate through a lazily created X.509 CertificateFactory. Key, date and mutating operations
 * return null or false, or do nothing. engineLoad must run before the alias and size methods,
 * since the map and the set are only assigned there.
 */
package de.obvara.security.method.pkcs7.keystore;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.CertificateSet;
import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;
import de.obvara.tools.collection.IteratorEnumeration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * A read only keystore for the certificates provided within a PKCS7
 * <code>SignedData</code> structure.
 */
public class PKCS7KeyStoreSpi extends KeyStoreSpi {

	/**
	 * Created on first use by getCF under the lock and reused afterwards.
	 */
	private CertificateFactory cf;

	/**
	 * Certificates of the loaded SignedData; map values are resolved against this set, and
	 * engineSize reports its size.
	 */
	private CertificateSet certificateSet;

	/**
	 * Keys are IssuerAndSerialNumber.toString() and values the IssuerAndSerialNumber itself, so
	 * two certificates with the same issuer and serial share one alias and the map can hold fewer
	 * entries than the set.
	 */
	private Map aliases;

	/**
	 * Serializes lazy factory creation and loading.
	 */
	private Object lock = new Object();

	public PKCS7KeyStoreSpi() {
		super();
	}

	/**
	 * If getInstance throws, cf stays null, null is returned, and the next call tries again.
	 */
	private CertificateFactory getCF() {
		synchronized (lock) {
			if (cf == null) {
				try {
					cf = CertificateFactory.getInstance("X.509");
				} catch (CertificateException e) {
				}
			}
			return cf;
		}
	}

	private Map aliases() {
		return aliases;
	}

	@Override
	public Enumeration engineAliases() {
		return new IteratorEnumeration(aliases().keySet().iterator());
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return aliases().containsKey(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) {
		// not supported
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		// The alias yields the identifier, which selects the certificate in the set; its DER bytes
		// are then parsed by the JCA factory, and an encoding or parse failure gives null, as an
		// unknown alias does.
		IssuerAndSerialNumber isn = (IssuerAndSerialNumber) aliases().get(alias);
		if (isn != null) {
			de.obvara.asn1.x509.Certificate certificate = certificateSet.getCertificate(isn);
			try {
				InputStream in = new ByteArrayInputStream(certificate.derEncoded());
				return getCF().generateCertificate(in);
			} catch (IOException | CertificateException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		// Builds the alias the same way engineLoad does: issuer principal DER parsed into a Name,
		// serial wrapped, then toString. It does not check that the certificate is in this store,
		// and the cast requires an X509Certificate.
		X509Certificate c = (X509Certificate) cert;
		byte[] encoded = c.getIssuerX500Principal().getEncoded();
		Name issuer = null;
		try {
			issuer = (Name) Name.FACTORY.create(encoded);
		} catch (IOException e) {
		}
		CertificateSerialNumber serialNum = new CertificateSerialNumber();
		serialNum.setValue(c.getSerialNumber());
		return new IssuerAndSerialNumber(issuer, serialNum).toString();
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		IssuerAndSerialNumber isn = (IssuerAndSerialNumber) aliases().get(alias);
		if (isn != null) {
			// The chain is just the certificate itself, one element long.
			return new Certificate[] { engineGetCertificate(alias) };
		}
		return null;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		// Every alias is a certificate entry, because no keys are ever stored.
		return engineContainsAlias(alias);
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return false;
	}

	@Override
	public void engineLoad(InputStream keystore, char[] password) throws IOException {
		synchronized (lock) {
			// The password is not used.
			CMS cms = (CMS) CMS.FACTORY.create(keystore);
			if (cms.isSignedData()) {
				certificateSet = cms.getSignedData().getCertificates();
			}
			// Reached when the content is not SignedData or carries no certificates.
			if (certificateSet == null) {
				throw new IOException("CMS must be of type 'SignedData' and contain certificates");
			}
			// A fresh map is built on each load.
			aliases = new HashMap();
			for (int i = 0; i < certificateSet.size(); i++) {
				IssuerAndSerialNumber isn = certificateSet.get(i).getIssuerAndSerialNumber();
				aliases.put(isn.toString(), isn);
			}
		}
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) {
		// not supported
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
		// not supported
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
		// not supported
	}

	@Override
	public int engineSize() {
		// Counts the certificates in the set, including any that share one alias.
		return certificateSet.size();
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) {
		// not supported
	}
}
