package de.obvara.cloudsuite.gears.core.service.common.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Flow configurations by id (as a configuration provider or a client keeps them).
 */
public class DtoConfigurations {

	private Map<String, DtoConfiguration> configurations = new LinkedHashMap<>();

	public Map<String, DtoConfiguration> getConfigurations() {
		return configurations;
	}

	/**
	 * Adds the configurations of <code>other</code>; one with an id already present replaces
	 * it.
	 */
	public void merge(DtoConfigurations other) {
		if (other == null || other.getConfigurations() == null) {
			return;
		}
		if (configurations == null) {
			configurations = new LinkedHashMap<>();
		}
		configurations.putAll(other.getConfigurations());
	}

	public void setConfigurations(Map<String, DtoConfiguration> configurations) {
		this.configurations = configurations;
	}

}
