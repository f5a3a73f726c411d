package de.obvara.evr.v1_2;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * evr:TSLInformationType: the trusted list a trust service is listed in, here its scheme territories.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSLInformationType", propOrder = { "schemeTerritory" })
public class TSLInformationType {

	@XmlElement(name = "SchemeTerritory")
	protected List<String> schemeTerritory;

	public List<String> getSchemeTerritory() {
		if (schemeTerritory == null) {
			schemeTerritory = new ArrayList<>();
		}
		return schemeTerritory;
	}
}
