/*
 * Read-only view over a DSS request that collects the values of its AdditionalProfile elements
 * into a set when it is constructed. A null request is rejected with IllegalArgumentException, and
 * later edits to the request do not show up in the set.
 */
package de.obvara.ais;

import jakarta.xml.bind.JAXBElement;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss._1_0.core.schema.RequestBaseType;

public abstract class BaseRequestFacade<T extends RequestBaseType> {

	private Set<String> additionalProfiles;

	protected final T baseRequest;

	protected BaseRequestFacade(T baseRequest) {
		super();
		if (baseRequest == null) {
			throw new IllegalArgumentException();
		}
		this.baseRequest = baseRequest;
		initializeAdditionalProfiles();
	}

	public Set<String> getAdditionalProfiles() {
		return additionalProfiles;
	}

	private void initializeAdditionalProfiles() {
		AnyType optionalInputs = baseRequest.getOptionalInputs();
		if (optionalInputs == null) {
			additionalProfiles = Collections.emptySet();
		} else {
			Set<String> additionalProfiles = new HashSet<>();
			for (Object object : optionalInputs.getAny()) {
				// Matches on local name only, in any namespace, and assumes the element's value is
				// a string; a request without optional inputs yields an empty set.
				if ((object instanceof JAXBElement)
						&& "AdditionalProfile".equals(((JAXBElement<?>) object).getName().getLocalPart())) {
					additionalProfiles.add(((JAXBElement<String>) object).getValue());
				}
			}
			this.additionalProfiles = additionalProfiles;
		}
	}

}
