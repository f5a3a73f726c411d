/*
 * Request body listing the document references that SvcDemo.downloadDocuments passes as one list
 * to the backend.
 */
package de.obvara.cloudsuite.gears.demo.service;

import java.util.List;

public class RequestDemoDownloadDocuments {

	private List<DtoDocRef> documents;

	public List<DtoDocRef> getDocuments() {
		return documents;
	}

	public void setDocuments(List<DtoDocRef> documents) {
		this.documents = documents;
	}

}
