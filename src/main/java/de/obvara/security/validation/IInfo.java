package de.obvara.security.validation;

/**
 * One piece of additional information of a validation, e.g. a certificate policy with its text.
 */
public interface IInfo {

	public String getText();

	public String getTitle();

}
