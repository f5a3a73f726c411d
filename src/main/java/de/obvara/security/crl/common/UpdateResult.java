/*
 * A plain holder whose setters the CRL calls while updating; each field stays null or false until
 * set, so a fresh result reads as unsuccessful, with no error message and no time.
 */
package de.obvara.security.crl.common;

import de.obvara.security.crl.IUpdateResult;

import java.util.Date;

/**
 * The outcome of a CRL update, filled in by the CRL.
 */
public class UpdateResult implements IUpdateResult {

	private String errorMessage;

	private boolean successful;

	private Date time;

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public Date getTime() {
		return time;
	}

	@Override
	public boolean isSuccessful() {
		return successful;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
