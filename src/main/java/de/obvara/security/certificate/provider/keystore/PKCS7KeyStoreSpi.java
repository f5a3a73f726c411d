/*
 * Keeps one map from alias to certificate as the store's whole state: engineLoad clears it and
 * refills it from a SignedData file, the set and delete methods edit it, and engineStore writes
 * its values back out. The map keeps insertion order, so the aliases, lookups by certificate and
 * the written file all follow file order.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.CMSAbsentContent;

/**
 * The "PKCS#7" key store type of the "obvara" provider: the certificates of a PKCS#7 / CMS
 * SignedData file (.p7b, .p7c) as certificate entries "1", "2", ... in file order. It holds no
 * keys; store writes a certificates-only SignedData.
 */
public class PKCS7KeyStoreSpi extends KeyStoreSpi {

	private final Map<String, Certificate> certificates = new LinkedHashMap<String, Certificate>();

	@Override
	public Enumeration<String> engineAliases() {
		// Copies the aliases first, so entries set or deleted while a caller walks the enumeration
		// neither appear in it nor break it.
		return Collections.enumeration(new ArrayList<String>(certificates.keySet()));
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return certificates.containsKey(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) {
		certificates.remove(alias);
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		return certificates.get(alias);
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		for (Map.Entry<String, Certificate> entry : certificates.entrySet()) {
			// Certificate.equals compares encodings, so an equal copy matches; with duplicates the
			// earliest alias wins.
			if (entry.getValue().equals(cert)) {
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		// Returns null, as entries are certificates only and never key entries with chains.
		return null;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		// Entries keep no date, so an existing alias reports the time of the call.
		return certificates.containsKey(alias) ? new Date() : null;
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return certificates.containsKey(alias);
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return false;
	}

	@Override
	public void engineLoad(InputStream stream, char[] password) throws IOException, CertificateException {
		// Clearing before parsing drops the old entries even if this load fails; a null stream
		// then leaves an empty store, as KeyStore.load(null, null) expects.
		certificates.clear();
		if (stream == null) {
			return;
		}
		try {
			CMSSignedData signedData = new CMSSignedData(StreamTools.toByteArray(stream));
			JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
			int index = 1;
			// A null selector matches all certificates; three certificates become aliases "1", "2"
			// and "3".
			for (X509CertificateHolder holder : signedData.getCertificates().getMatches(null)) {
				certificates.put(String.valueOf(index++), converter.getCertificate(holder));
			}
		} catch (CMSException e) {
			// Errors in the CMS structure come out as IOException, the exception KeyStore.load
			// uses for bad data.
			throw new IOException("not a PKCS#7 file: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		if (!(cert instanceof X509Certificate)) {
			throw new KeyStoreException("X.509 certificates only"); //$NON-NLS-1$
		}
		// Setting an existing alias replaces its certificate but keeps its place in the order.
		certificates.put(alias, cert);
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		throw new KeyStoreException("PKCS#7 holds no keys"); //$NON-NLS-1$
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
			throws KeyStoreException {
		throw new KeyStoreException("PKCS#7 holds no keys"); //$NON-NLS-1$
	}

	@Override
	public int engineSize() {
		return certificates.size();
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) throws IOException, CertificateException {
		try {
			List<Certificate> list = new ArrayList<Certificate>(certificates.values());
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addCertificates(new JcaCertStore(list));
			// No signers and absent content yield a SignedData carrying the certificates only; the
			// password is not used.
			CMSTypedData content = new CMSAbsentContent();
			stream.write(generator.generate(content).getEncoded());
		} catch (CertificateEncodingException e) {
			// Encoding errors of the certificates pass through as the CertificateException the
			// method declares.
			throw e;
		} catch (CMSException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
