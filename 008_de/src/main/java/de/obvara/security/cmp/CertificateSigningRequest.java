/*
 * Collects the inputs for a certificate signing request: a public key, extensions, and a subject
 * given either as an explicit DN string or as name attributes from which a principal is built.
 * Getters hand out copies of the collections, so callers cannot change the request through them.
 */
package de.obvara.security.cmp;

import de.obvara.security.certificate.creation.CertificateCreationTools;
import de.obvara.security.extension.IX509Extension;

import java.io.IOException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CertificateSigningRequest {

	private PublicKey publicKey;

	private Map<String, String> nameAttributes;

	private List<IX509Extension> extensions;

	private String subjectDN;

	public CertificateSigningRequest() {
		nameAttributes = new HashMap<String, String>();
		extensions = new ArrayList<IX509Extension>();
	}

	public void addExtension(IX509Extension extension) {
		this.extensions.add(extension);
	}

	/**
	 * The map and the list are new, but the extension objects and the public key are shared with
	 * the original.
	 */
	public CertificateSigningRequest copy() {
		CertificateSigningRequest result = new CertificateSigningRequest();
		result.nameAttributes = new HashMap<String, String>(nameAttributes);
		result.extensions = new ArrayList<IX509Extension>(extensions);
		result.publicKey = publicKey;
		result.subjectDN = subjectDN;
		return result;
	}

	public List<IX509Extension> getExtensions() {
		return new ArrayList<IX509Extension>(extensions);
	}

	public String getNameAttribute(String name) {
		return nameAttributes.get(name);
	}

	public Map<String, String> getNameAttributes() {
		// The copy is a LinkedHashMap, but the source is a HashMap, so the entries come out in
		// HashMap iteration order, not insertion order.
		return new LinkedHashMap<String, String>(nameAttributes);
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public String getSubjectDN() throws IOException {
		// An explicitly set DN wins over the name attributes; setting it back to null makes the
		// attributes apply again, and building the principal may throw IOException.
		if (subjectDN != null) {
			return subjectDN;
		}
		return CertificateCreationTools.createX500Principal(getNameAttributes()).getName();
	}

	public void setNameAttribute(String attribute, String value) {
		// A null value removes the attribute, so the map never holds null values.
		if (value == null) {
			nameAttributes.remove(attribute);
		} else {
			nameAttributes.put(attribute, value);
		}
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public void setSubjectDN(String subjectDN) {
		this.subjectDN = subjectDN;
	}
}
