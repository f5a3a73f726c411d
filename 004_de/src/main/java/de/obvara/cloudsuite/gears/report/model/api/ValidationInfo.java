package de.obvara.cloudsuite.gears.report.model.api;

import java.util.List;

/**
 * Information about the validation result of a particular signature.
 * 
 *
 */
public interface ValidationInfo {

	StatusMain getStatusMain();

	StatusSub getStatusSub();

	/**
	 * All sub statuses. getStatusSub() returns a single one.
	 */
	List<StatusSub> getStatusSubList();

	String getType();

	boolean hasStatusSub(String uri);

	boolean isNA();

}
