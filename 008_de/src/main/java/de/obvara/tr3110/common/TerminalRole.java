package de.obvara.tr3110.common;

/**
 * Terminal roles according to CVCs
 */
public enum TerminalRole {
	/**
	 * root CVC
	 */
	CVCA, 
	
	/**
	 * Domestic document verifier
	 */
	DV_DOMESTIC, 
	
	/**
	 * Foreign document verifier
	 */
	DV_FOREIGN,
	
	/**
	 * Basic inspection system
	 */
	BASIC,
}
