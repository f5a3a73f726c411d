package de.obvara.security.report.etsi.view;

import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.datatype.XMLGregorianCalendar;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.etsi.uri._019102.v1_2.VOReferenceType;
import org.etsi.uri._019102.v1_2.ValidationObjectType;
import org.w3c.dom.Element;

/**
 * Helpers of the report views: elements of "any" content by type, validation object references,
 * digests and times.
 */
final class ViewTools {

	/**
	 * Digest algorithm names by XML signature algorithm URI.
	 */
	private static final Map<String, String> DIGEST_ALGORITHMS = Map.of( //
			"http://www.w3.org/2000/09/xmldsig#sha1", "SHA-1", //$NON-NLS-1$ //$NON-NLS-2$
			"http://www.w3.org/2001/04/xmldsig-more#sha224", "SHA-224", //$NON-NLS-1$ //$NON-NLS-2$
			"http://www.w3.org/2001/04/xmlenc#sha256", "SHA-256", //$NON-NLS-1$ //$NON-NLS-2$
			"http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384", //$NON-NLS-1$ //$NON-NLS-2$
			"http://www.w3.org/2001/04/xmlenc#sha512", "SHA-512", //$NON-NLS-1$ //$NON-NLS-2$
			"http://www.w3.org/2001/04/xmlenc#ripemd160", "RIPEMD160"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The elements of type among the given "any" content (direct objects, JAXB elements or DOM
	 * elements of the type's XML type).
	 */
	static <T> List<T> elements(List<?> any, Class<T> type) {
		List<T> result = new ArrayList<>();
		if (any == null) {
			return result;
		}
		for (Object element : any) {
			Object value = element;
			if (value instanceof JAXBElement) {
				value = ((JAXBElement<?>) value).getValue();
			} else if (value instanceof Element) {
				try {
					value = JAXBContext.newInstance(type).createUnmarshaller().unmarshal((Element) value, type)
							.getValue();
				} catch (JAXBException | RuntimeException e) {
					value = null;
				}
			}
			if (type.isInstance(value)) {
				result.add(type.cast(value));
			}
		}
		return result;
	}

	static <T> Optional<T> first(List<?> any, Class<T> type) {
		return elements(any, type).stream().findFirst();
	}

	/**
	 * The (first) validation object referenced.
	 */
	static Optional<ValidationObjectType> resolve(VOReferenceType reference) {
		if (reference == null) {
			return Optional.empty();
		}
		return reference.getVOReference().stream().filter(ValidationObjectType.class::isInstance)
				.map(ValidationObjectType.class::cast).findFirst();
	}

	static Optional<Instant> toInstant(XMLGregorianCalendar calendar) {
		return calendar == null ? Optional.empty() : Optional.of(calendar.toGregorianCalendar().toInstant());
	}

	/**
	 * The digest of a digest algorithm and value; empty if the algorithm is unknown.
	 */
	static Optional<IDigest> toDigest(DigestAlgAndValueType digestAlgAndValue) {
		if (digestAlgAndValue == null || digestAlgAndValue.getDigestMethod() == null
				|| digestAlgAndValue.getDigestValue() == null) {
			return Optional.empty();
		}
		String name = DIGEST_ALGORITHMS.get(digestAlgAndValue.getDigestMethod().getAlgorithm());
		if (name == null) {
			return Optional.empty();
		}
		return Optional.of(DigestTools.createDigest(name, digestAlgAndValue.getDigestValue()));
	}

	private ViewTools() {
	}

}
