package de.obvara.security.signature.additionalinfo;

/**
 * One kind of additional information of a signature (e.g. the reason or location of a PDF
 * signature), identified by its name.
 */
public interface IAdditionalInfo {

	public String getName();
}
