/*
 * Base view over a SignResponse that checks the response when it is constructed. The response must
 * be non-null and carry the profile URI, otherwise ResponseInvalidException is thrown before
 * subclasses check anything else. Subclasses call expectResultMajor to demand one of several
 * result majors.
 */
package de.obvara.ais;

import oasis.names.tc.dss._1_0.core.schema.Result;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

public abstract class BaseResponseFacade {

	protected final SignResponse oasisResponse;

	private String profile;

	private String requestID;

	protected BaseResponseFacade(SignResponse oasisResponse) {
		super();
		this.oasisResponse = oasisResponse;
		if (oasisResponse == null) {
			throw new ResponseInvalidException();
		}
		initializeProfile();
		initializeRequestID();
	}

	/**
	 * Returns when the result major equals any given value; a missing Result gives
	 * ResponseInvalidException, and any other major gives a ResultException holding the Result.
	 */
	protected void expectResultMajor(String... resultMajors) {
		Result result = oasisResponse.getResult();
		if (result == null) {
			throw new ResponseInvalidException();
		}
		String resultMajor = result.getResultMajor();
		for (String expectedResultMajor : resultMajors) {
			if (expectedResultMajor.equals(resultMajor)) {
				return;
			}
		}
		throw new ResultException(result);
	}

	public String getProfile() {
		return profile;
	}

	public String getRequestID() {
		return requestID;
	}

	protected void initializeProfile() {
		profile = oasisResponse.getProfile();
		if (!("http://ais.dorvovex.ch/1.1".equals(profile))) {
			throw new ResponseInvalidException();
		}
	}

	protected void initializeRequestID() {
		requestID = oasisResponse.getRequestID();
	}

}
