/*
 * Request body for opening one document; SvcDemo.openDocument forwards both the reference and the
 * redirect URI, while SvcDemo.editDocument reads only the reference.
 */
package de.obvara.cloudsuite.gears.demo.service;

public class RequestDemoOpenDocument {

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
