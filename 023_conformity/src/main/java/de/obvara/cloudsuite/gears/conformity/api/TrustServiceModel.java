/*
 * Wraps a trust service entry and reads the scheme territories from its TSL information. It
 * returns an empty list when that information is missing.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.evr.v1_2.TSLInformationType;
import de.obvara.evr.v1_2.TrustServiceType;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrustServiceModel {
	private static final Logger Log = LoggerFactory
			.getLogger(TrustServiceModel.class);

	private TrustServiceType impl;

	public TrustServiceModel(TrustServiceType impl) {
		this.impl = impl;

	}

	public List<String> getTerritories() {
		TSLInformationType information = impl.getTSLInformation();
		if (information == null) {
			return Collections.emptyList();
		}
		return information.getSchemeTerritory();
	}
}
