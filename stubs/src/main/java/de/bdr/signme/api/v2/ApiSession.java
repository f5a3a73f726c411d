/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2;

import de.bdr.signme.api.v2.SignMeApiV2Ext.Process;
import de.bdr.signme.api.v2.SignMeApiV2Ext.User;
import de.bdr.signme.api.v2.gen.AccessTokenGrant;
import de.bdr.signme.api.v2.gen.AuthenticationTokenSelector;
import de.bdr.signme.api.v2.gen.Certificate;
import de.bdr.signme.api.v2.gen.GetIdentity;
import de.bdr.signme.api.v2.gen.GetIdentityResponse;
import de.bdr.signme.api.v2.gen.IdentitySelector;
import de.bdr.signme.api.v2.gen.IdentityVerificationProcess;
import de.bdr.signme.api.v2.gen.IdentityVerificationState;
import de.bdr.signme.api.v2.gen.ItemProcessingResult;
import de.bdr.signme.api.v2.gen.ItemToBeProcessed;
import de.bdr.signme.api.v2.gen.Person;
import de.bdr.signme.api.v2.gen.RedirectURLs;
import de.bdr.signme.api.v2.gen.RegisterIdentity;
import de.bdr.signme.api.v2.gen.RegisterIdentityResponse;
import de.bdr.signme.api.v2.gen.RegistrationProcess;
import de.bdr.signme.api.v2.gen.SignMeException;
import de.bdr.signme.api.v2.gen.SignatureProcess;
import de.bdr.signme.api.v2.gen.SignatureState;
import de.bdr.signme.api.v2.gen.SignerStatus;
import de.bdr.signme.api.v2.gen.Token;
import de.bdr.signme.api.v2.gen.TokenCapability;
import de.bdr.signme.api.v2.gen.VersionAndDate;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The session of a logged in partner application: all sign-me calls go through it. Closed
 * sessions refuse every call.
 */
public class ApiSession {

	private volatile boolean closed;

	private byte[] pendingChallenge;

	private String pendingProcessId;

	private final String securityHeader;

	private final SignMeApiV2Ext service;

	ApiSession(SignMeApiV2Ext service, Credentials credentials) {
		this.service = service;
		this.securityHeader = service.newId();
	}

	/**
	 * Start authorizing a (seal) process: the answer holds a challenge to sign in step 2.
	 */
	public synchronized AccessTokenGrant authorizeProcess(String role,
			AuthenticationTokenSelector selector, String processId) throws SignMeException {
		check();
		Process process = process(processId);
		User user = service.users.get(selector.getUsername());
		if (user == null || !user.person.getUsername().equals(process.username)) {
			throw SignMeException.fault("NOT_AUTHORIZED", "no token of " + selector.getUsername()
					+ " for process " + processId);
		}
		pendingProcessId = processId;
		pendingChallenge = service.newChallenge();
		AccessTokenGrant grant = new AccessTokenGrant();
		grant.setNeedsStep2(user.challengeKey != null);
		List<Object> data = new ArrayList<>();
		data.add(pendingChallenge.clone());
		grant.setAuthenticationData(data);
		return grant;
	}

	/**
	 * Answer the challenge of {@link #authorizeProcess}; a valid answer signs the process'
	 * items.
	 */
	public synchronized void authorizeProcessStep2(List<byte[]> authenticationData)
			throws SignMeException {
		check();
		if (pendingProcessId == null || authenticationData == null || authenticationData.isEmpty()) {
			throw SignMeException.fault("NOT_AUTHORIZED", "no challenge pending");
		}
		Process process = process(pendingProcessId);
		User user = service.users.get(process.username);
		byte[] challenge = pendingChallenge;
		pendingChallenge = null;
		pendingProcessId = null;
		if (!service.verifyChallenge(user, challenge, authenticationData.get(0))) {
			throw SignMeException.fault("NOT_AUTHORIZED", "challenge answer invalid");
		}
		service.consent(process.id);
	}

	public void cancelSignatureProcess(String processId) throws SignMeException {
		check();
		Process process = process(processId);
		synchronized (process) {
			for (ItemProcessingResult item : process.items) {
				if (item.getSignatureState() == SignatureState.REQUESTED) {
					item.setSignatureState(SignatureState.CANCELLED);
				}
			}
		}
		service.processes.remove(processId);
	}

	private void check() throws SignMeException {
		service.checkUp();
		if (closed) {
			throw SignMeException.fault("SESSION_CLOSED", "session closed");
		}
	}

	public void close() {
		closed = true;
	}

	public IdentityVerificationProcess createIdentityVerificationProcess(String type,
			String username, RedirectURLs redirectURLs, String externalId) throws SignMeException {
		check();
		user(username);
		IdentityVerificationProcess process = new IdentityVerificationProcess();
		process.setIdentityVerificationProcessId(service.newId());
		process.setIdentityVerificationProcessURL(service.getBaseUrl() + "verification/"
				+ process.getIdentityVerificationProcessId() + "?type=" + type);
		return process;
	}

	public RegistrationProcess createRegistrationProcess(RedirectURLs redirectURLs, Person person)
			throws SignMeException {
		check();
		RegistrationProcess process = new RegistrationProcess();
		process.setRegistrationProcessId(service.newId());
		process.setRegistrationProcessURL(service.getBaseUrl() + "registration/"
				+ process.getRegistrationProcessId());
		return process;
	}

	/**
	 * Create a signature process of <code>signatureType</code> ("S_&lt;level&gt;_DIG_&lt;format&gt;")
	 * for a verified user.
	 */
	public SignatureProcess createSignatureProcess(String signatureType, Object signatureOptions,
			String username, Object validity, List<?> items, RedirectURLs redirectURLs,
			boolean digest, String externalId) throws SignMeException {
		check();
		User user = user(username);
		if (user.certificateId == null) {
			throw SignMeException.fault("SIGNER_NOT_VERIFIED", username + " is not verified");
		}
		if (signatureType == null || !signatureType.startsWith("S_")) {
			throw SignMeException.fault("SIGNATURE_TYPE", "unknown signature type " + signatureType);
		}
		Process process = new Process(service.newId(), signatureType, username);
		service.processes.put(process.id, process);
		return toDto(process, false);
	}

	public List<Certificate> getCertificate(String certificateId, boolean withChain)
			throws SignMeException {
		check();
		Certificate certificate = service.getCertificate(certificateId);
		if (certificate == null) {
			throw SignMeException.fault("CERTIFICATE_UNKNOWN", "no certificate " + certificateId);
		}
		List<Certificate> result = new ArrayList<>();
		result.add(certificate);
		while (withChain && certificate.getIssuerCertificateId() != null) {
			certificate = service.getCertificate(certificate.getIssuerCertificateId());
			result.add(certificate);
		}
		return result;
	}

	public GetIdentityResponse getIdentity(GetIdentity parameters) throws SignMeException {
		check();
		GetIdentityResponse response = new GetIdentityResponse();
		User user = service.users.get(parameters.getIdentitySelector().getUsername());
		if (user != null) {
			response.setPerson(user.person);
		}
		return response;
	}

	public String getSecurityHeader() {
		return securityHeader;
	}

	public SignatureProcess getSignatureProcess(String processId, boolean withContent,
			boolean withDocuments, boolean withLog) throws SignMeException {
		check();
		return toDto(process(processId), withContent);
	}

	public SignerStatus getSignerStatus(String signatureType, String username, Object validity,
			Object options) throws SignMeException {
		check();
		SignerStatus status = new SignerStatus();
		User user = service.users.get(username);
		status.setSignerExisting(user != null);
		status.setCoinBalanceSufficient(true);
		boolean verified = user != null
				&& user.person.getIdentityVerificationState() == IdentityVerificationState.VERIFIED;
		status.setSignerNeedsIdentificationAndTokenCreation(user != null && !verified);
		status.setSigningPossible(verified);
		return status;
	}

	public List<Token> getTokensForIdentity(IdentitySelector selector,
			List<TokenCapability> capabilities, Object tokenType, boolean onlyValid, Object from,
			Object to) throws SignMeException {
		check();
		List<Token> result = new ArrayList<>();
		User user = service.users.get(selector.getUsername());
		if (user != null && user.certificateId != null) {
			Token token = new Token();
			token.setTokenId(user.certificateId);
			token.setCertificateId(user.certificateId);
			result.add(token);
		}
		return result;
	}

	public VersionAndDate getVersion() throws SignMeException {
		check();
		VersionAndDate version = new VersionAndDate();
		version.setVersion(SignMeApiV2Ext.VERSION);
		version.setDate(LocalDate.now().toString());
		return version;
	}

	private Process process(String processId) throws SignMeException {
		Process process = service.processes.get(processId);
		if (process == null) {
			throw SignMeException.fault("PROCESS_UNKNOWN", "no signature process " + processId);
		}
		return process;
	}

	public RegisterIdentityResponse registerIdentity(RegisterIdentity registerIdentity)
			throws SignMeException {
		check();
		Person person = registerIdentity.getPerson();
		if (person == null || person.getUsername() == null) {
			throw SignMeException.fault("PERSON_INVALID", "no user name");
		}
		if (service.users.containsKey(person.getUsername())) {
			throw SignMeException.fault("PERSON_EXISTS", person.getUsername() + " exists");
		}
		service.addPerson(person, false);
		RegisterIdentityResponse response = new RegisterIdentityResponse();
		response.setUsername(person.getUsername());
		return response;
	}

	private SignatureProcess toDto(Process process, boolean withContent) {
		SignatureProcess dto = new SignatureProcess();
		dto.setSignatureProcessId(process.id);
		dto.setSignatureProcessURL(service.getBaseUrl() + "signature/" + process.id);
		User user = service.users.get(process.username);
		dto.setCertificateV2(user == null ? null : service.getCertificate(user.certificateId));
		List<ItemProcessingResult> items = new ArrayList<>();
		synchronized (process) {
			for (ItemProcessingResult item : process.items) {
				ItemProcessingResult copy = new ItemProcessingResult();
				copy.setName(item.getName());
				copy.setSignatureState(item.getSignatureState());
				if (withContent && item.getSignatureState() == SignatureState.OK) {
					copy.setContentOrSignedContent(item.getContentOrSignedContent());
				}
				items.add(copy);
			}
		}
		dto.setItemsAndTheirProcessingResults(items);
		return dto;
	}

	/**
	 * Add the items (encoded digests) to sign to a process; they wait for the consent.
	 */
	public void updateSignatureProcess(String processId, List<ItemToBeProcessed> items)
			throws SignMeException {
		check();
		Process process = process(processId);
		synchronized (process) {
			for (ItemToBeProcessed item : items) {
				ItemProcessingResult result = new ItemProcessingResult();
				result.setName(item.getName());
				result.setSignatureState(SignatureState.REQUESTED);
				result.setContentOrSignedContent(item.getContent());
				process.items.add(result);
			}
		}
	}

	private User user(String username) throws SignMeException {
		User user = service.users.get(username);
		if (user == null) {
			throw SignMeException.fault("SIGNER_NOT_EXISTING", "no sign-me user " + username);
		}
		return user;
	}
}
