/*
 * Request body for signing or timestamping one document; SvcDemo forwards its reference and
 * redirect URI to the matching backend call.
 */
package de.obvara.cloudsuite.gears.demo.service;

public class RequestDemoSignDocument {

	private DtoDocRef document;

	private String redirectUri;

	public String getRedirectUri() {
		return redirectUri;
	}

	public DtoDocRef getDocument() {
		return document;
	}

	public void setRedirectUri(String uri) {
		redirectUri = uri;
	}

	public void setDocument(DtoDocRef document) {
		this.document = document;
	}

}
