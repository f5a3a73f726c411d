/*
 * Holds a liability flag and a certificate generation date, without accessors.
 */
package de.obvara.security.standard.validation.isismtt;

import java.util.Date;

public class SigGInfo {
	private boolean liabilityFlag;
	private Date dateOfCertGen;
}
