/*
 * Request body naming the single document that SvcDemo.deleteDocument removes by its name.
 */
package de.obvara.cloudsuite.gears.demo.service;

public class RequestDemoDeleteDocument {

	private DtoDocRef document;

	public DtoDocRef getDocument() {
		return document;
	}

	public void setDocument(DtoDocRef document) {
		this.document = document;
	}

}
