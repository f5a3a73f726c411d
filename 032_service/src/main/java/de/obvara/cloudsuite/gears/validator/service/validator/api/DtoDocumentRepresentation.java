/*
 * Mutable data holder that describes one document by name, hash and hash algorithm, together with
 * its signature entries, its DtoValidationData and an MDPPermission. Every field has a plain
 * getter and setter with no checks or defaults, so any field left unset stays null.
 */
package de.obvara.cloudsuite.gears.validator.service.validator.api;

import de.obvara.tools.jaxrs.ServiceParam;

import java.util.List;

@ServiceParam
public class DtoDocumentRepresentation {

	private String name;

	/**
	 * Holds only the hash value; the algorithm that produced it is kept apart in hashAlgorithm, so
	 * the two have to be read together.
	 */
	private String hash;

	private String hashAlgorithm;

	private List<DtoSignatureEntryRepresentation> signatures;

	private DtoValidationData validationData;

	/**
	 * With Jackson this is written and read as the enum's int code rather than its constant name.
	 */
	private MDPPermission mdpPermission;

	public String getHash() {
		return hash;
	}

	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	public MDPPermission getMdpPermission() {
		return mdpPermission;
	}

	public String getName() {
		return name;
	}

	public List<DtoSignatureEntryRepresentation> getSignatures() {
		return signatures;
	}

	public DtoValidationData getValidationData() {
		return validationData;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setHashAlgorithm(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	public void setMdpPermission(MDPPermission mdpPermission) {
		this.mdpPermission = mdpPermission;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSignatures(List<DtoSignatureEntryRepresentation> signatures) {
		this.signatures = signatures;
	}

	public void setValidationData(DtoValidationData validationData) {
		this.validationData = validationData;
	}

}
