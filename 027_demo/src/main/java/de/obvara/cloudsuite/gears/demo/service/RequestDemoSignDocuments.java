/*
 * Request body for signing or timestamping several documents; SvcDemo forwards the list and
 * redirect URI to the matching backend call.
 */
package de.obvara.cloudsuite.gears.demo.service;

import java.util.List;

public class RequestDemoSignDocuments {

	private List<DtoDocRef> documents;

	private String redirectUri;

	public String getRedirectUri() {
		return redirectUri;
	}

	public List<DtoDocRef> getDocuments() {
		return documents;
	}

	public void setRedirectUri(String uri) {
		redirectUri = uri;
	}

	public void setDocuments(List<DtoDocRef> documents) {
		this.documents = documents;
	}

}
