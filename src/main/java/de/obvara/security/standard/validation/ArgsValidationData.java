/*
 * Turns argument entries into validation data objects. getEncoded reads one named entry, which may
 * be a collection, an IArgs or an array, and turns each element into bytes with toBytes. Each
 * stream getter then parses those bytes into certificates, CRLs or OCSP responses. Parsing happens
 * on every call, and a failure at either step drops only that element.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Validation data given as arguments (e.g. the "validationData" of a transported signature): the
 * lists "ocsp", "crl" and "certificates", each element encoded (bytes, base64 text, a locator or
 * a structure with a "content"). Elements that cannot be decoded are skipped.
 */
public class ArgsValidationData implements IExtendedValidationData {

	public static final String ARG_CERTIFICATES = "certificates"; //$NON-NLS-1$

	public static final String ARG_CRL = "crl"; //$NON-NLS-1$

	public static final String ARG_OCSP = "ocsp"; //$NON-NLS-1$

	/**
	 * The encoded form of value, null if it has none.
	 */
	static protected byte[] toBytes(Object value) throws IOException {
		// The checks run in this order; a value of any other type, including null, gives null, and
		// getEncoded then leaves it out.
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		if (value instanceof String) {
			// The MIME decoder accepts base64 split into lines; malformed text throws
			// IllegalArgumentException, which getEncoded catches.
			return Base64.getMimeDecoder().decode((String) value);
		}
		if (value instanceof ILocator) {
			return LocatorTools.getBytes((ILocator) value);
		}
		if (value instanceof IArgs) {
			// A structure recurses on its "content" entry, so an IArgs whose content is a byte
			// array yields that array, and structures can nest.
			return toBytes(((IArgs) value).get("content")); //$NON-NLS-1$
		}
		if (value instanceof Map) {
			return toBytes(((Map<?, ?>) value).get("content")); //$NON-NLS-1$
		}
		return null;
	}

	private final IArgs args;

	public ArgsValidationData(IArgs args) {
		this.args = args;
	}

	@Override
	public Stream<IX509PublicKeyCertificate> getCertificates() {
		List<IX509PublicKeyCertificate> result = new ArrayList<>();
		for (byte[] encoded : getEncoded(ARG_CERTIFICATES)) {
			try {
				IX509Certificate certificate = X509CertificateFactory.get()
						.createCertificate(new ByteArrayInputStream(encoded));
				// A decoded certificate without a public key is dropped without notice.
				if (certificate instanceof IX509PublicKeyCertificate) {
					result.add((IX509PublicKeyCertificate) certificate);
				}
			} catch (GeneralSecurityException e) {
				// not a certificate
			}
		}
		return result.stream();
	}

	@Override
	public Stream<IX509CRL> getCRLs() {
		List<IX509CRL> result = new ArrayList<>();
		for (byte[] encoded : getEncoded(ARG_CRL)) {
			try {
				result.add(X509CertificateFactory.get().createCRL(new ByteArrayInputStream(encoded)));
			} catch (GeneralSecurityException e) {
				// not a CRL
			}
		}
		return result.stream();
	}

	/**
	 * The encoded elements of the list name.
	 */
	protected List<byte[]> getEncoded(String name) {
		List<byte[]> result = new ArrayList<>();
		// Null args or a missing entry leave value null, so the result is empty.
		Object value = args == null ? null : args.get(name);
		Iterable<?> elements = null;
		if (value instanceof Collection) {
			elements = (Collection<?>) value;
		} else if (value instanceof IArgs) {
			List<Object> list = new ArrayList<>();
			// Only the binding values are kept, in iteration order; their names are dropped.
			for (IArgs.IBinding binding : (IArgs) value) {
				list.add(binding.getValue());
			}
			elements = list;
		} else if (value instanceof Object[]) {
			elements = List.of((Object[]) value);
		}
		if (elements != null) {
			for (Object element : elements) {
				try {
					byte[] encoded = toBytes(element);
					if (encoded != null) {
						result.add(encoded);
					}
				} catch (IOException | IllegalArgumentException e) {
					// not decodable
				}
			}
		}
		return result;
	}

	@Override
	public Stream<IOCSPResponse> getOCSPResponses() {
		List<IOCSPResponse> result = new ArrayList<>();
		for (byte[] encoded : getEncoded(ARG_OCSP)) {
			try {
				// RuntimeException is caught as well as IOException, so any failure while decoding
				// one response skips only that response.
				result.add(OCSPTools.decodeOCSPResponse(encoded));
			} catch (IOException | RuntimeException e) {
				// not an OCSP response
			}
		}
		return result.stream();
	}

}
