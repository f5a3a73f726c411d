package de.obvara.security.device.csc.client.impl.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A <code>credentials/list</code> request body.
 */
public record ListCredentialsRequest(

		/** Identifies the user for which the available credentials are returned. */
		@JsonProperty("userID")
		String userId,

		/** The maximum amount of credential identifiers in the response. */
		@JsonProperty("maxResults")
		Integer maxResults,

		/**
		 * Request the next page of results. The value is returned in the response body of a former <code>credentials/list</code>
		 * request.
		 */
		@JsonProperty("pageToken")
		String pageToken,

		/** User information that is supposed to be relayed to the signature device. */
		@JsonProperty("clientData")
		String clientData)

{
  /**
   * Create a new initial request from mandatory fields.
   *
   * @param userId
   *          Identifies the user for which the available credentials are returned.
   * @param maxResults
   *          The maximum amount of credential identifiers in the response.
   */
  public ListCredentialsRequest(String userId, Integer maxResults) {
    // Initial request: with no pageToken, the service returns the first page.
    this(userId, maxResults, null, null);
  }

  /**
   * Produce a follow-up request from this request using a new page token.
   *
   * @param pageToken
   *          The value of the {@code nextPageToken} attribute in the response from the previous request.
   */
  public ListCredentialsRequest withPageToken(String pageToken) {
    // clientData is dropped, so a follow-up never relays user data even if this request carried
    // it. A null pageToken yields the same shape as an initial request.
    return new ListCredentialsRequest(this.userId, this.maxResults, pageToken, null);
  }
}
