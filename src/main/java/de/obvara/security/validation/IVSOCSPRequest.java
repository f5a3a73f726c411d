package de.obvara.security.validation;

import de.obvara.security.ocsp.IOCSPResponse;

import java.util.Date;

/**
 * State of one OCSP response about a certificate.
 */
public interface IVSOCSPRequest extends IVSRevocationRequest {

	public Date getArchiveCutoff();

	public IOCSPResponse getResponse();

	public String getResult();

	public String getUrl();

	public boolean hasPositiveStatement();

}
