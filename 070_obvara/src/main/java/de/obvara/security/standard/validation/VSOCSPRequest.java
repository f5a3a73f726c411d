package de.obvara.security.standard.validation;

import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.security.validation.IValidationTarget;

import java.util.Date;

public class VSOCSPRequest extends VSRevocationRequest implements IVSOCSPRequest {

	private String result;

	private boolean positiveStatement;

	private String url;

	private Date archiveCutoff;

	/**
	 * Init without an OCSP response
	 * 
	 */
	public VSOCSPRequest() {
		// The cast selects the IValidationTarget constructor, so getResponse returns null for this
		// state.
		super((IValidationTarget) null);
	}

	/**
	 * Init without an OCSP response, with the given severity
	 * 
	 */
	public VSOCSPRequest(int severity) {
		super(null, severity);
	}

	/**
	 * Init from an OCSP response
	 * 
	 */
	public VSOCSPRequest(IOCSPResponse ocspResponse) {
		super(new DefaultValidationTarget(ocspResponse));
	}

	/**
	 * Init from an OCSP response with the given severity
	 * 
	 */
	public VSOCSPRequest(IOCSPResponse ocspResponse, int severity) {
		super(new DefaultValidationTarget(ocspResponse), severity);
	}

	@Override
	public Date getArchiveCutoff() {
		return archiveCutoff;
	}

	@Override
	public IOCSPResponse getResponse() {
		// Without a target there is no response.
		if (getValidationTarget() == null) {
			return null;
		}
		return (IOCSPResponse) getValidationTarget().getImpl();
	}

	@Override
	public String getResult() {
		return result;
	}

	/**
	 * @return url The url to get.
	 */
	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public boolean hasPositiveStatement() {
		// False until setPositiveStatement is called.
		return positiveStatement;
	}

	/**
	 * @param archiveCutoff
	 *            The archiveCutoff to set.
	 */
	public void setArchiveCutoff(Date archiveCutoff) {
		this.archiveCutoff = archiveCutoff;
	}

	/**
	 * @param positiveStatement
	 *            The positiveStatement to set.
	 */
	public void setPositiveStatement(boolean positiveStatement) {
		this.positiveStatement = positiveStatement;
	}

	/**
	 * @param ocspResponse
	 *            The OCSP response to set.
	 */
	public void setResponse(IOCSPResponse ocspResponse) {
		// Replaces the whole target. A null response still creates a new target, one that wraps
		// null.
		setValidationTarget(new DefaultValidationTarget(ocspResponse));
	}

	/**
	 * @param result
	 *            The result to set.
	 */
	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * @param url
	 *            The url to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

}
