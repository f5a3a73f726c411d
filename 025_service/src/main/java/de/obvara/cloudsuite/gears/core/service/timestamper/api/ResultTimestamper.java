/*
 * Holds a timestamping result for JSON transport: the document names and their timestamped
 * TransportDocument forms, on top of what ResultCommon carries. Jackson skips unknown JSON
 * properties when reading it, and equality and hashing use only these two lists.
 */
package de.obvara.cloudsuite.gears.core.service.timestamper.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ServiceParam
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultTimestamper extends ResultCommon {

	/**
	 * Starts empty, so a fresh result reports no names rather than null; documentTimestamps stays
	 * null until its setter is called.
	 */
	private List<String> documentNames = new ArrayList<>();
	private List<TransportDocument> documentTimestamps;

	public List<String> getDocumentNames() {
		return documentNames;
	}

	public void setDocumentNames(List<String> documentNames) {
		this.documentNames = documentNames;
	}

	public List<TransportDocument> getDocumentTimestamps() {
		return documentTimestamps;
	}

	public void setDocumentTimestamps(List<TransportDocument> documentTimestamps) {
		this.documentTimestamps = documentTimestamps;
	}

	@Override
	public boolean equals(Object other) {
		// The exact class match means a subclass instance never equals a ResultTimestamper, and
		// fields inherited from ResultCommon are not compared here.
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		ResultTimestamper otherResult = (ResultTimestamper) other;

		return Objects.equals(documentNames, otherResult.documentNames)
				&& Objects.equals(documentTimestamps, otherResult.documentTimestamps);
	}

	@Override
	public int hashCode() {
		return Objects.hash(documentNames, documentTimestamps);
	}

}
