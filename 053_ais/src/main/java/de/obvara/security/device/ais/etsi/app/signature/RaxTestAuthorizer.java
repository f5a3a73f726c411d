/*
 * Issues a signature authorization token locally, with no server round trip. It answers each
 * authorizeSignature call with an already completed conversation whose access token is an unsigned
 * JWT. The JWT's identity claims come from the configured setters, and its "sign" scope describes
 * the credential and digests. Any setter left unset yields a null value in the matching claim.
 */
package de.obvara.security.device.ais.etsi.app.signature;

import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;
import com.nimbusds.oauth2.sdk.token.AccessToken;
import com.nimbusds.oauth2.sdk.token.TypelessAccessToken;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.signature.SignatureEvidence;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.minidev.json.JSONObject;

public class RaxTestAuthorizer implements Authorizer {

	private String issuer;

	private String subject;

	private String audience;

	private String givenName;

	private String surname;

	private String country;

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setAudience(String audience) {
		this.audience = audience;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public IConversation<AccessToken> authorizeSignature(String credentialId, List<IDigest> digests,
			SignatureEvidence signatureEvidence) {
		// note: signatureEvidence is ignored here

		var sad = createSad(credentialId, digests);

		return Conversation.completed(new TypelessAccessToken(sad));
	}

	/**
	 * Each call draws one random UUID and reuses it, with different prefixes, for the consent
	 * serial number, serial number, evidence id and transaction claims.
	 */
	private String createSad(String credentialId, List<IDigest> digests) {
		var signatureCreationInformation = createSignatureCreationInformation(credentialId, digests);

		var now = Instant.now();
		var uuid = UUID.randomUUID();
		// The token is valid from the time of issue for one hour, measured with a single reading
		// of the clock.
		var claimsSet = new JWTClaimsSet.Builder()
				.claim("active", true)
				.issuer(issuer)
				.subject(subject)
				.audience(audience)
				.claim("given_name", givenName)
				.claim("surname", surname)
				.claim("country_code", country)
				.issueTime(Date.from(now))
				.notBeforeTime(Date.from(now))
				.expirationTime(Date.from(now.plus(1, ChronoUnit.HOURS)))
				.claim("structured_scope", new JSONObject().appendField("sign", signatureCreationInformation))
				.claim("consentSerialNumber", "csn-" + uuid)
				.claim("serialNumber", "sn-" + uuid)
				.claim("evidence_id", "ev-" + uuid)
				.claim("txn", "txn-" + uuid)
				.build();

		// The result is a PlainJWT, serialized with no signature.
		return new PlainJWT(claimsSet).serialize();
	}

	/**
	 * A null or empty digest list leaves out both hashAlgorithmOID and documentDigests, while the
	 * type "sign" is always present.
	 */
	private JSONObject createSignatureCreationInformation(String credentialId, List<IDigest> digests) {

		var sci = new JSONObject();
		sci.put("type", "sign");
		if (credentialId != null) {
			sci.put("credentialID", credentialId);
		}

		if (digests != null && !digests.isEmpty()) {
			var algorithmName = digests.get(0).getAlgorithmName();
			// As in RaxAuthorizer, only the first digest's algorithm determines the OID, and an
			// unknown algorithm leaves it out.
			var digestAlgorithm = DigestAlgorithm.lookupAlgorithm(algorithmName);
			if (digestAlgorithm != null) {
				sci.put("hashAlgorithmOID", digestAlgorithm.getOid());
			}

			var documentDigests = new ArrayList<JSONObject>();
			var digestCount = 0;
			for (var digest : digests) {
				// Labels count from zero here, so the first digest is labelled "Hash #0", unlike
				// the 1-based labels in RaxAuthorizer.
				documentDigests.add(new JSONObject()
						.appendField("label", String.format("Hash #%d", digestCount))
						.appendField("hash", Base64.getEncoder().encodeToString(digest.getBytes())));
				digestCount++;
			}
			sci.put("documentDigests", documentDigests);
		}

		return sci;
	}

}
