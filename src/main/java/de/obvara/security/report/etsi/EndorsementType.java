package de.obvara.security.report.etsi;

/**
 * How a signer role of a report is endorsed (ETSI TS 119 102-2 SAOneSignerRoleType); the names
 * are the values used in the report.
 */
public enum EndorsementType {

	certified,
	claimed,
	signed

}
