/*
 * A digest or signature algorithm given by name and OID, with a shared NA instance and an isNA
 * check for values that are not available.
 */
package de.obvara.cloudsuite.gears.report.model.api;

import de.obvara.cloudsuite.gears.report.model.impl.AlgorithmImpl;

public interface Algorithm {

	static final AlgorithmImpl NA = AlgorithmImpl.NA;

	String getName();

	String getOid();

	boolean isNA();

}
