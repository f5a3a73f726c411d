package de.obvara.cloudsuite.gears.report.model.api;

import java.util.List;

/**
 * Abstraktion für X509-Subject/-Issuer-Namen aus Sicht der Reportgenerierung
 * 
 *
 */
public interface PrincipalInfo {

	public String get(String key);

	/**
	 * All values for a key. get(String) returns a single one.
	 */
	public List<String> getAll(String key);

	public String getCn();

}
