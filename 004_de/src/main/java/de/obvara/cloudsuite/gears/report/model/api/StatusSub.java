/*
 * Value type for ETSI sub-indications. It is a class rather than an enum, so any URI can be held.
 * The short name is taken from the URI's last colon-separated part, and equality and hashing use
 * the URI alone. An empty or null URI gives the shared NA instance.
 */
package de.obvara.cloudsuite.gears.report.model.api;

import de.obvara.security.report.etsi.StatusSubIndication;
import de.obvara.tools.string.StringTools;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * Enumeration of sub ETSI status
 * 
 *
 */
public class StatusSub {

	/**
	 * Shared instance for a missing sub-indication, which isNA checks by identity.
	 */
	public static final StatusSub NA = new StatusSub("NA", "NA");

	public static StatusSub create(StatusSubIndication value) {
		// value must not be null, because getUri is called on it directly.
		return create(value.getUri());
	}

	public static StatusSub create(String uri) {
		if (StringTools.isEmpty(uri)) {
			return NA;
		}
		String name = uri;
		// For example, "a:b:c" gives the name "c", a URI without a colon keeps the whole URI as
		// its name, and a URI ending in a colon gives an empty name.
		int index = uri.lastIndexOf(':');
		if (index >= 0) {
			name = uri.substring(index + 1);
		}
		return new StatusSub(name, uri);
	}

	public static List<StatusSub> create(ValidationStatusType status) {
		if (status == null) {
			return Collections.emptyList();
		}
		// Makes one entry per sub-indication string in source order, and any empty string becomes
		// NA.
		return status.getSubIndication().stream().map(StatusSub::create).collect(Collectors.toList());
	}

	private String name;
	private String uri;

	StatusSub(String name, String uri) {
		this.name = name;
		this.uri = uri;
	}

	/**
	 * Two instances created from the same URI are equal even though they are separate objects,
	 * which keeps hashCode consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof StatusSub) {
			return getUri().equals(((StatusSub) obj).getUri());
		}
		return false;
	}

	public String getName() {
		return name;
	}

	public String getUri() {
		return uri;
	}

	@Override
	public int hashCode() {
		return getUri().hashCode();
	}

	/**
	 * Checks identity, so create("NA") is equal to NA but still returns false here.
	 */
	public boolean isNA() {
		return this == NA;
	}

}
