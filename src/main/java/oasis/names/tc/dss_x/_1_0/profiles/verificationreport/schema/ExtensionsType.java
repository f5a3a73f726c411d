/*
 * Wraps a repeatable list of ExtensionType entries under one Extension element name.
 * OCSPContentType uses it for response-level extensions and SingleResponseType uses it for
 * per-response extensions.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * vr:ExtensionsType: a list of X.509 extensions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensionsType", propOrder = { "extension" })
public class ExtensionsType {

	@XmlElement(name = "Extension")
	protected List<ExtensionType> extension;

	// Creates the list on first access and returns the live list, since there is no setter.
	// Callers add entries through it, and an untouched instance keeps the field null.
	public List<ExtensionType> getExtension() {
		if (extension == null) {
			extension = new ArrayList<>();
		}
		return extension;
	}
}
