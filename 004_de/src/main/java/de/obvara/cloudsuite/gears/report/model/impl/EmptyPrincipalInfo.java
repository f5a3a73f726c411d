/*
 * Null-object PrincipalInfo for when no principal exists. Each lookup yields null or an empty
 * list, and the shared INSTANCE prints as "<empty>".
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.PrincipalInfo;

import java.util.Collections;
import java.util.List;

/**
 * This is adapter in lieu of an empty PrincipalInfo
 */
public class EmptyPrincipalInfo implements PrincipalInfo {

	public final static EmptyPrincipalInfo INSTANCE = new EmptyPrincipalInfo();

	@Override
	public String get(String nameOrOid) {
		return null;
	}

	@Override
	public List<String> getAll(String nameOrOid) {
		// Collections.emptyList() is immutable, so callers cannot add entries to the returned
		// list.
		return Collections.emptyList();
	}

	@Override
	public String getCn() {
		return null;
	}

	@Override
	public String toString() {
		return "<empty>";
	}
}
