/*
 * Combines several validation data sources into one: elements are added in order, and each stream
 * getter flattens the matching stream of every element, so results follow insertion order.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IExtendedValidationData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class CompositeValidationData implements IExtendedValidationData {

	private final List<IExtendedValidationData> elements = new ArrayList<>();

	public void addElement(IExtendedValidationData element) {
		elements.add(element);
	}

	@Override
	public Stream<IX509PublicKeyCertificate> getCertificates() {
		// Duplicates across elements are kept, and with no elements the stream is empty; because
		// getElements returns the backing list, elements added through that list also show up
		// here.
		return getElements().stream().flatMap(
				IExtendedValidationData::getCertificates);
	}

	@Override
	public Stream<IX509CRL> getCRLs() {
		return getElements().stream().flatMap(
				IExtendedValidationData::getCRLs);
	}

	public List<IExtendedValidationData> getElements() {
		return elements;
	}

	@Override
	public Stream<IOCSPResponse> getOCSPResponses() {
		return getElements().stream().flatMap(
				IExtendedValidationData::getOCSPResponses);
	}

}
