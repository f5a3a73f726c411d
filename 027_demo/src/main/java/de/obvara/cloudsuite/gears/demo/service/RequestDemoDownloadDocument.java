/*
 * Request body holding the one document reference that SvcDemo.downloadDocument passes straight to
 * the backend.
 */
package de.obvara.cloudsuite.gears.demo.service;

public class RequestDemoDownloadDocument {

	private DtoDocRef document;

	public DtoDocRef getDocument() {
		return document;
	}

	public void setDocument(DtoDocRef document) {
		this.document = document;
	}

}
