package de.obvara.tools.license;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.observation.api.Observation;
import de.obvara.tools.reflect.ClassLoaderTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

/**
 * Reading, writing and checking licences, and declaring licence products.
 * <p>
 * A licence file holds one or more blocks
 *
 * <pre>
 * -----BEGIN LICENSE-----
 * owner=...
 * product=de.obvara.cloudsuite.product.gears
 * version=3
 * validFrom=2026-01-01
 * validTo=2026-12-31
 * property.sign=true
 * property.account_sign=1000/minute
 * -----SIGNATURE-----
 * (base64 signature over the lines above, each ended by "\n", UTF-8)
 * -----END LICENSE-----
 * </pre>
 *
 * A signature verifies against the X.509 certificates found as class path resources
 * {@link #TRUST_RESOURCE}; none is shipped with this library, so without them no licence verifies.
 */
public class LicenseTools {

	static public final String BEGIN = "-----BEGIN LICENSE-----";

	static public final String END = "-----END LICENSE-----";

	static public final String SIGNATURE = "-----SIGNATURE-----";

	/** The class path resource(s) holding the licence signing certificates (PEM or DER). */
	static public final String TRUST_RESOURCE = "de/obvara/tools/license/license-trust.crt";

	static private List<PublicKey> trustedKeys;

	/**
	 * Declares the product <code>id</code> in the licence environment, or returns the one declared
	 * already.
	 */
	static public LicenseProduct createProduct(Object context, String id) {
		return createProduct(context, id, false);
	}

	/**
	 * Declares the product <code>id</code> in the licence environment for <code>context</code>;
	 * unless <code>replace</code>, a product declared already under that id is returned instead.
	 */
	static public LicenseProduct createProduct(Object context, String id, boolean replace) {
		LicenseEnvironment environment = LicenseEnvironment.get();
		synchronized (environment) {
			LicenseProduct product = environment.lookupProduct(id);
			if (product != LicenseProduct.NA && !replace) {
				return product;
			}
			product = new LicenseProduct();
			product.setId(id);
			product.setContext(context);
			return product;
		}
	}

	static public LicenseProduct createProduct(String id) {
		return createProduct(null, id, false);
	}

	/**
	 * The state of one licence for the product <code>productId</code> in version
	 * <code>version</code>: MISSING when it names another product; EXPIRED out of its period;
	 * INVALID when the version is not covered or the signature does not verify; else VALID.
	 */
	static EnumLicenseState evaluate(License license, String productId, String version, Instant now) {
		if (productId != null && !productId.equals(license.getProductId())) {
			return EnumLicenseState.MISSING;
		}
		if (!license.isValidPeriod(now)) {
			return EnumLicenseState.EXPIRED;
		}
		if (version != null && !license.isValidVersion(version)) {
			return EnumLicenseState.INVALID;
		}
		if (!license.isSignatureValid()) {
			return EnumLicenseState.INVALID;
		}
		return EnumLicenseState.VALID;
	}

	/**
	 * The state of the property <code>name=value</code> (value case ignored) in one licence: as
	 * {@link #evaluate(License, String, String, Instant)}, and MISSING when the licence does not
	 * hold the property with that value.
	 */
	static EnumLicenseState evaluate(License license, String productId, String version, String name,
			String value, Instant now) {
		LicenseProperty property = license.getProperty(name);
		if (property == null || value != null && !value.equalsIgnoreCase(property.getValue())) {
			return EnumLicenseState.MISSING;
		}
		return evaluate(license, productId, version, now);
	}

	/**
	 * The best state of the property <code>name=value</code> over the licences of
	 * <code>product</code>; MISSING for no product.
	 */
	static public EnumLicenseState getLicenseState(LicenseProduct product, String name, String value) {
		if (product == null || product == LicenseProduct.NA) {
			return EnumLicenseState.MISSING;
		}
		LicenseEnvironment environment = product.getEnvironment();
		Instant now = environment.now();
		EnumLicenseState result = EnumLicenseState.MISSING;
		for (License license : environment.getLicenses(product)) {
			result = result.best(evaluate(license, product.getId(), product.getVersion(), name, value, now));
		}
		return result;
	}

	static synchronized List<PublicKey> getTrustedKeys() {
		if (trustedKeys == null) {
			List<PublicKey> keys = new ArrayList<>();
			try {
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				Enumeration<URL> urls = ClassLoaderTools.defaultClassLoader().getResources(TRUST_RESOURCE);
				while (urls.hasMoreElements()) {
					URL url = urls.nextElement();
					try (InputStream in = url.openStream()) {
						for (Certificate certificate : factory.generateCertificates(in)) {
							keys.add(certificate.getPublicKey());
						}
					} catch (IOException | GeneralSecurityException e) {
						PACKAGE.Log.log(Level.WARNING, "licence certificates " + url + " not read", e);
					}
				}
			} catch (IOException | GeneralSecurityException e) {
				PACKAGE.Log.log(Level.WARNING, "licence certificates not read", e);
			}
			if (keys.isEmpty()) {
				PACKAGE.Log.log(Level.WARNING, "no licence certificate (" + TRUST_RESOURCE
						+ ") on the class path, no licence will verify");
			}
			trustedKeys = Collections.unmodifiableList(keys);
		}
		return trustedKeys;
	}

	/**
	 * The licences of the licence file <code>locator</code>, parsed but not verified.
	 *
	 * @throws LicenseException
	 *             The file cannot be read or is malformed.
	 */
	static public List<License> loadLicense(ILocator locator) throws LicenseException {
		try (InputStream in = locator.getInputStream()) {
			return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new LicenseException("licence file " + locator + " cannot be read: " + e.getMessage(), e);
		}
	}

	static List<License> parse(Reader reader) throws IOException {
		List<License> result = new ArrayList<>();
		BufferedReader in = new BufferedReader(reader);
		List<String> lines = null;
		StringBuilder signature = null;
		String line;
		while ((line = in.readLine()) != null) {
			String trimmed = line.trim();
			if (lines == null) {
				if (trimmed.equals(BEGIN)) {
					lines = new ArrayList<>();
				} else if (!trimmed.isEmpty()) {
					throw new LicenseException("text outside of a licence block");
				}
			} else if (signature == null) {
				if (trimmed.equals(SIGNATURE)) {
					signature = new StringBuilder();
				} else if (trimmed.equals(END) || trimmed.equals(BEGIN)) {
					throw new LicenseException("licence block without signature");
				} else {
					lines.add(line);
				}
			} else if (trimmed.equals(END)) {
				result.add(new License(lines, signature.toString()));
				lines = null;
				signature = null;
			} else {
				signature.append(trimmed);
			}
		}
		if (lines != null) {
			throw new LicenseException("licence block not ended");
		}
		return result;
	}

	/**
	 * Records that <code>license</code> was loaded (an observation of source "license").
	 */
	static public void publishLoaded(License license) {
		Observation.builder().source("license")
				.message(PACKAGE.Messages.getMessage("LicenseTools.loaded", license.getProductId(),
						license.getOwnerKey()))
				.put("product", license.getProductId()).put("version", license.getProductVersion())
				.put("owner", license.getOwnerKey()).put("validFrom", license.getValidFromString())
				.put("validTo", license.getValidToString()).put("validPeriod", license.isValidPeriod())
				.build().publish();
	}

	/**
	 * Asks whether an unlicensed operation of <code>factory</code> may go on with a watermark on
	 * the result. This library has no one to ask, so the consent is not given and the operation
	 * stays refused.
	 */
	static public boolean requestWatermarkConsent(IFactory<?> factory) {
		PACKAGE.Log.log(Level.INFO, "no licence for " + (factory == null ? "operation" : factory.getId())
				+ ", no watermark consent available");
		return false;
	}

	/**
	 * Writes the licences of <code>repository</code> to <code>locator</code> as a licence file,
	 * each with its lines and signature as read.
	 */
	static public void saveRepository(LicenseRepository repository, ILocator locator) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (License license : repository.getLicenses()) {
			sb.append(BEGIN).append('\n');
			for (String line : license.getLines()) {
				sb.append(line).append('\n');
			}
			sb.append(SIGNATURE).append('\n');
			String signature = license.getSignature();
			for (int i = 0; i < signature.length(); i += 64) {
				sb.append(signature, i, Math.min(signature.length(), i + 64)).append('\n');
			}
			sb.append(END).append('\n');
		}
		try (OutputStream out = locator.getOutputStream()) {
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * True when the signature of <code>license</code> verifies with one of the trusted licence
	 * keys.
	 */
	static boolean verify(License license) {
		byte[] signature = license.getSignatureBytes();
		if (signature.length == 0) {
			return false;
		}
		byte[] signed = license.getSignedBytes();
		for (PublicKey key : getTrustedKeys()) {
			try {
				Signature verifier = Signature.getInstance(signatureAlgorithm(key));
				verifier.initVerify(key);
				verifier.update(signed);
				if (verifier.verify(signature)) {
					return true;
				}
			} catch (GeneralSecurityException e) {
				PACKAGE.Log.log(Level.FINE, "licence signature check failed", e);
			}
		}
		return false;
	}

	static String signatureAlgorithm(PublicKey key) {
		switch (key.getAlgorithm()) {
		case "EC":
			return "SHA256withECDSA";
		case "Ed25519":
		case "EdDSA":
			return "Ed25519";
		default:
			return "SHA256withRSA";
		}
	}

	private LicenseTools() {
	}
}
