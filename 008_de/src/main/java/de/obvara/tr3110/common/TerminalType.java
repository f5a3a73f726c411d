package de.obvara.tr3110.common;

/**
 * TerminalType according to TR03110
 */
public enum TerminalType {

	/**
	 * Inspection system
	 */
	INSPECTION_SYSTEM, 
	
	/**
	 * Authenticationterminal
	 */
	AUTHENTICATION_TERMINAL,
	
	/**
	 * Signature system
	 */
	SIGNATURE_TERMINAL, 
	
	/**
	 * Unknown system 
	 */
	UNKNOWN,

}
