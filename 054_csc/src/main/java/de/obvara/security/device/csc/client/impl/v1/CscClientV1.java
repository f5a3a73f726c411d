/*
 * Talks to a CSC v1 service through the inherited post helper: it fetches one credential's
 * details, lists a user's credentials and signs hashes. getCredential turns a credentials/info
 * response into a Credential and wraps parse failures in a CscException. The paging iterator calls
 * credentials/list only when its current page is used up, passing each returned nextPageToken into
 * the next request. It then resolves each listed ID through getCredential, so every credential
 * costs one more request.
 */
package de.obvara.security.device.csc.client.impl.v1;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.device.csc.client.Credential;
import de.obvara.security.device.csc.client.CscException;
import de.obvara.security.device.csc.client.ServiceInfo;
import de.obvara.security.device.csc.client.impl.AbstractCscClient;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureData;

import jakarta.ws.rs.client.WebTarget;

import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the CSC V1.x protocol.
 */
public class CscClientV1 extends AbstractCscClient {

  /** The maximum number of pages to fetch when listing credentials. */
  private static final int MAX_PAGE_COUNT = 100;

  /** The maximum number of credential IDs requested per page when listing credentials. */
  private static final int MAX_RESULTS_PER_PAGE = 100;

  /**
   * @param api
   *          The service's API endpoint.
   * @param serviceInfo
   *          Information about the service.
   */
  public CscClientV1(WebTarget api, ServiceInfo serviceInfo) {
    super(api, serviceInfo);
  }

  @Override
  protected Credential getCredential(String authorizationHeader, String credentialId) throws CscException {
    // Asks for the chain plus certificate and authorization info, so createCredential has
    // certificates and auth data to work with.
    CredentialInfoRequest credentialInfoRequest = new CredentialInfoRequest(credentialId, CertificatesOption.CHAIN, true, true);
    CredentialInfoResponse credentialInfoResponse = post("credentials/info", authorizationHeader, credentialInfoRequest,
        CredentialInfoResponse.class);

    try {
      return createCredential(credentialId, credentialInfoResponse);

    } catch (IllegalArgumentException | CertificateException e) {
      // Malformed content from the service, such as bad certificates, is reported as one
      // invalid-response CscException that keeps the cause.
      throw new CscException(MESSAGES.getString("CscClient.invalidServiceResponse"), e);

    }
  }

  @Override
  protected CredentialIterator getCredentials(String authorizationHeader, String userId) {
    return new PagingCredentialIterator(authorizationHeader, userId);
  }

  /**
   * Callers must call hasMoreCredentials before each nextCredential, because nextCredential reads
   * the current page's iterator directly.
   */
  private class PagingCredentialIterator implements CredentialIterator {

    private String authorizationHeader;
    private ListCredentialsRequest request;
    private int pageCount = 0;
    private Iterator<String> credentialIds = Collections.emptyIterator();

    public PagingCredentialIterator(String authorizationHeader, String userId) {
      this.authorizationHeader = authorizationHeader;
      this.request = new ListCredentialsRequest(userId, MAX_RESULTS_PER_PAGE);
    }

    @Override
    public boolean hasMoreCredentials() throws CscException {
      if (credentialIds.hasNext()) {
        return true;
      }

      fetchMoreCredentialIds();
      return credentialIds.hasNext();
    }

    @Override
    public Credential nextCredential() throws CscException {
      return getCredential(authorizationHeader, credentialIds.next());
    }

    private void fetchMoreCredentialIds() throws CscException {
      // Caps listing at 100 pages of up to 100 IDs each, so at most 10,000 credentials.
      if (pageCount >= MAX_PAGE_COUNT) {
        return; // page limit reached, stop fetching.

      }

      // The first call always posts because pageCount is 0. After that, a null token means the
      // service reported no further page.
      if (pageCount > 0 && request.pageToken() == null) {
        return; // no more pages.

      }

      ListCredentialsResponse credentialListResponse = post("credentials/list", authorizationHeader, request, ListCredentialsResponse.class);
      // An empty page makes hasMoreCredentials return false at once, even if a token came back.
      credentialIds = credentialListResponse.credentialIds().iterator();
      request = request.withPageToken(credentialListResponse.nextPageToken());
      pageCount++;
    }
  }

  @Override
  public List<ISignatureData> signHash(String authorizationHeader, String credentialId, SignatureAlgorithm signatureAlgorithm,
      DigestAlgorithm hashAlgorithm, List<byte[]> hashes, String sad) throws CscException {
    byte[] signatureAlgorithmParameters = determineAlgorithmParameters(signatureAlgorithm, hashAlgorithm);

    SignHashRequest signHashRequest = new SignHashRequest(credentialId, sad, hashes, hashAlgorithm.getOid(), signatureAlgorithm.getOid(),
        signatureAlgorithmParameters);
    SignHashResponse signHashResponse = post("signatures/signHash", authorizationHeader, signHashRequest, SignHashResponse.class);

    // Wraps each raw signature in SignatureData, keeping the order the service returned.
    return signHashResponse.signatures().stream().map(rawSignature -> SignatureData.create(rawSignature)).toList();
  }
}
