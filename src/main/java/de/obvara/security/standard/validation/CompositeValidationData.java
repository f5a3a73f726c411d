/*
 * Presents several validation data sources as one. Each getter chains the matching streams of the
 * added sources in the order they were added and filters out null entries.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Joins several {@link IExtendedValidationData}; each stream runs over the elements in the order
 * they were added.
 */
public class CompositeValidationData implements IExtendedValidationData {

	private final List<IExtendedValidationData> elements = new ArrayList<>();

	/**
	 * A null element is ignored.
	 */
	public void addElement(IExtendedValidationData element) {
		if (element != null) {
			elements.add(element);
		}
	}

	@Override
	public Stream<IX509PublicKeyCertificate> getCertificates() {
		// The stream is lazy, so each source is asked for its stream only when the result is
		// consumed. If one source yields [a, null] and another yields [b], the result is a, b.
		return elements.stream().flatMap(IExtendedValidationData::getCertificates).filter(Objects::nonNull);
	}

	@Override
	public Stream<IX509CRL> getCRLs() {
		return elements.stream().flatMap(IExtendedValidationData::getCRLs).filter(Objects::nonNull);
	}

	@Override
	public Stream<IOCSPResponse> getOCSPResponses() {
		return elements.stream().flatMap(IExtendedValidationData::getOCSPResponses).filter(Objects::nonNull);
	}

}
