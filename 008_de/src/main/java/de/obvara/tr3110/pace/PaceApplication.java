/*
 * Runs PACE against a card to derive session keys from a password such as a PIN, CAN, MRZ or PUK.
 * perform drives a fixed sequence: read the card's PACEInfo to pick protocol and domain
 * parameters, send MSE Set AT, then four General Authenticate exchanges (all but the last chained)
 * that fetch and decrypt the nonce, swap mapping keys, swap ephemeral keys and swap authentication
 * tokens, and finally check the card's token. State passes between steps through fields: the key
 * agreement and derivation functions chosen in setup, kEnc and kMac derived after the ephemeral
 * exchange, and the card's token and data object 7 read in the last exchange. Each step reads what
 * earlier steps set, so they must run in this order.
 */
package de.obvara.tr3110.pace;

import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTransmitter;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.cmd.ICmdGeneralAuthenticate;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;
import de.obvara.tr3110.asn1.CryptographicMechanismReference;
import de.obvara.tr3110.asn1.DiscretionaryData;
import de.obvara.tr3110.asn1.DynamicAuthenticationData;
import de.obvara.tr3110.asn1.PACEInfo;
import de.obvara.tr3110.asn1.PrivateKeyReference;
import de.obvara.tr3110.asn1.PublicKey;
import de.obvara.tr3110.asn1.PublicKeyReference;
import de.obvara.tr3110.common.CommonTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.util.Arrays;

/**
 * This class implements the PACE protocol for session channel
 * establishment.
 */
public class PaceApplication extends CardApplicationAdapter {

	/**
	 * Values compared against the PIN info's reference, which is also sent as the public key
	 * reference in MSE; KEY_MRZ makes getPinBytes hash the input with SHA-1.
	 */
	public static int KEY_CAN = 2;
	public static int KEY_MRZ = 1;
	public static int KEY_PIN = 3;
	public static int KEY_PUK = 4;

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Discretionary data put into the CHAT of the MSE command, chosen by getDiscretionaryData
	 * according to the terminal type.
	 */
	public static final byte[] DD_AUTHENTICATION_TERMINAL = new byte[] { 0x0,
			0x0, 0x0, 0x1, 0x10 };

	public static final byte[] DD_INSPECTION_SYSTEM = new byte[] { 0x23 };

	public static final byte[] DD_SIGNATURE_TERMINAL = new byte[] { 0x3 };

	public static final int P1_PACE = 0xc1;

	/**
	 * Terminal types for setTerminalType; any other value makes getChatIdentifier and
	 * getDiscretionaryData throw IllegalStateException during performSetSecurityEnvironment.
	 */
	public static int TERMINAL_AUTHENTICATION = 2;
	public static int TERMINAL_INSPECTION = 1;
	public static int TERMINAL_SIGNATURE = 3;

	/**
	 * The pin used to access
	 */
	private IPinInfo pinInfo;

	/**
	 * The PACE protocol identifier supported by the card
	 */
	private String protocol;

	/**
	 * The version of PACE supported by the card
	 */
	private int version;

	/**
	 * The identifier of the domain parameter used for the pace operation.
	 */
	private Integer parameterId;

	/**
	 * The protocol dependent domain parameters
	 */
	private DomainParameters domainParameters;

	/**
	 * Defaults to the authentication terminal when setTerminalType is never called.
	 */
	private int terminalType = TERMINAL_AUTHENTICATION;

	private KeyDerivationFunction keyDerivationFunction;
	private KeyAgreementFunction keyAgreementFunction;

	/**
	 * Session keys derived from the shared secret in performCreateSessionKeys; kMac keys both
	 * authentication tokens.
	 */
	private byte[] kEnc;

	private byte[] kMac;

	/**
	 * The card's token (response object 6) and data object 7, filled by performExchangeTokens;
	 * tokenIcc is compared in performCheckToken.
	 */
	private byte[] tokenIcc;

	private byte[] carIcc;

	public PaceApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		super(cardProduct, cardConnection);
	}

	protected ResponseAPDU cmdGeneralAuthenticate(byte[] data,
			boolean chainedRequest) throws CardApplicationException {
		ICmdGeneralAuthenticate cmd = getCommand(ICmdGeneralAuthenticate.class);
		RequestAPDU request = cmd.create(data);
		// The chained flag is set before sending; the PACE steps pass true except the final token
		// exchange, which closes the chain.
		request.setChainedRequest(chainedRequest);
		ResponseAPDU response = sendRequest(cmd, request);
		return response;
	}

	protected ResponseAPDU cmdMse(byte[] data) throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		// Set AT is sent with P1_PACE and P2 0xa4, and the response goes back to the caller.
		ResponseAPDU response = sendRequest(cmd, cmd.create(P1_PACE, 0xa4, data));
		return response;
	}

	protected KeyDerivationFunction createKeyDerivationFunction()
			throws CardApplicationException {
		// The last arc of the protocol identifier selects cipher and key size, e.g. a protocol
		// ending in ".2" yields AES-128 and ".4" AES-256; any other ending throws.
		if (getProtocol().endsWith(".1")) {
			return new KeyDerivationFunction3DES112();
		}
		if (getProtocol().endsWith(".2")) {
			return new KeyDerivationFunctionAES128();
		}
		if (getProtocol().endsWith(".3")) {
			return new KeyDerivationFunctionAES192();
		}
		if (getProtocol().endsWith(".4")) {
			return new KeyDerivationFunctionAES256();
		}
		throw new CardApplicationException("PACE key derivation for "
				+ getProtocol() + " not supported");
	}

	protected byte[] decryptNonce(byte[] encryptedNonce)
			throws GeneralSecurityException, CardApplicationException {
		// The password key uses derivation counter 3, while the session keys use 1 (encryption)
		// and 2 (MAC), so the three keys differ for the same input.
		byte[] kPi = getKeyDerivationFunction().deriveKey(getPinBytes(),
				null, 3);
		boolean tdes = getKeyDerivationFunction() instanceof KeyDerivationFunction3DES112;
		Cipher decryptCipher = tdes ? Cipher.getInstance("DESede/CBC/NoPadding", "BC")
				: Cipher.getInstance("AES/CBC/NoPadding");
		SecretKeySpec keySpec = new SecretKeySpec(kPi, tdes ? "DESede" : "AES");
		// All-zero IV of one block, 8 bytes for DESede and 16 for AES; with NoPadding the
		// encrypted nonce must be a whole number of blocks or doFinal throws.
		IvParameterSpec iv = new IvParameterSpec(new byte[decryptCipher.getBlockSize()]);
		decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
		byte[] nonce = decryptCipher.doFinal(encryptedNonce);
		return nonce;
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return pinInfo;
	}

	protected String getChatIdentifier() {
		// The CHAT identifier's last arc, 1, 2 or 3, follows the inspection, authentication and
		// signature terminal types.
		if (getTerminalType() == TERMINAL_INSPECTION) {
			return "0.4.0.127.0.7.3.1.2.1";
		}
		if (getTerminalType() == TERMINAL_AUTHENTICATION) {
			return "0.4.0.127.0.7.3.1.2.2";
		}
		if (getTerminalType() == TERMINAL_SIGNATURE) {
			return "0.4.0.127.0.7.3.1.2.3";
		}
		throw new IllegalStateException();
	}

	protected DiscretionaryData getDiscretionaryData() {
		if (getTerminalType() == TERMINAL_INSPECTION) {
			return DiscretionaryData.create(DD_INSPECTION_SYSTEM);
		}
		if (getTerminalType() == TERMINAL_AUTHENTICATION) {
			return DiscretionaryData.create(DD_AUTHENTICATION_TERMINAL);
		}
		if (getTerminalType() == TERMINAL_SIGNATURE) {
			return DiscretionaryData.create(DD_SIGNATURE_TERMINAL);
		}
		throw new IllegalStateException();
	}

	public DomainParameters getDomainParameters() {
		return domainParameters;
	}

	protected KeyAgreementFunction getKeyAgreementFunction() {
		return keyAgreementFunction;
	}

	protected KeyDerivationFunction getKeyDerivationFunction() {
		return keyDerivationFunction;
	}

	protected byte[] getKeyEncryption(byte[] sharedSecret)
			throws GeneralSecurityException {
		return getKeyDerivationFunction().deriveKey(sharedSecret, null, 1);
	}

	protected byte[] getKeyMac(byte[] sharedSecret)
			throws GeneralSecurityException {
		return getKeyDerivationFunction().deriveKey(sharedSecret, null, 2);
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	public Integer getParameterId() {
		return parameterId;
	}

	protected byte[] getPinBytes() throws CardApplicationException {
		// A PIN already held by the base class is used first; otherwise the user is prompted, and
		// a null answer ends PACE with CardAuthenticationCanceledException.
		char[] authenticationPin = getAuthenticationPin();
		if (authenticationPin == null) {
			authenticationPin = queryPin("PACE authentication",
					getAuthenticationPromptExpanded(false));
		}
		if (authenticationPin == null) {
			throw new CardAuthenticationCanceledException();
		}
		try {
			// Each character becomes one byte in ISO-8859-1; for an MRZ reference the bytes are
			// replaced by their 20-byte SHA-1 digest. Any failure here, including a null pin info,
			// is rethrown as CardApplicationException.
			byte[] bytes = new String(authenticationPin).getBytes("ISO8859-1");
			if (getPinInfo().getReference() == KEY_MRZ) {
				MessageDigest digester = MessageDigest.getInstance("SHA-1");
				bytes = digester.digest(bytes);
			}
			return bytes;
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public String getProtocol() {
		return protocol;
	}

	public int getTerminalType() {
		return terminalType;
	}

	protected byte[] getToken(byte[] keyMac, PublicKey publicKey)
			throws GeneralSecurityException, IOException {
		// Callers set the protocol identifier on the key before calling, so the MAC covers the DER
		// encoding with that identifier in place.
		byte[] derEncoded = publicKey.getDEREncoded();
		return macData(keyMac, derEncoded);
	}

	public int getVersion() {
		return version;
	}

	protected byte[] macData(byte[] key, byte[] data)
			throws GeneralSecurityException {
		boolean tdes = getKeyDerivationFunction() instanceof KeyDerivationFunction3DES112;
		SecretKeySpec keySpec = new SecretKeySpec(key, tdes ? "DESede" : "AES");
		// Needs the Bouncy Castle provider to be registered; 3DES protocols use the retail MAC,
		// all others an AES CMAC.
		Mac mac = tdes ? Mac.getInstance("ISO9797ALG3WITHISO7816-4PADDING", "BC")
				: Mac.getInstance("aescmac", "BC");
		mac.init(keySpec);
		byte[] result = mac.doFinal(data);
		// the token is the MAC truncated to 8 bytes
		byte[] short_result = new byte[8];
		System.arraycopy(result, 0, short_result, 0, short_result.length);
		return short_result;

	}

	public ICardTransmitter perform() throws CardApplicationException {
		try {
			// Each step reads state the previous ones leave; any exception, including a failed
			// token check, is rethrown as CardApplicationException, and on success the method
			// returns null.
			performSetUp();
			performSetSecurityEnvironment();
			performRequestNonce();
			performMapNonce();
			performExchangeEphemeralKeys();
			performCreateSessionKeys();
			performExchangeTokens();
			performCheckToken();
			return null;

		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
	}

	protected void performCheckToken() throws GeneralSecurityException,
			IOException, CardApplicationException {
		// Recomputes the card's expected token as a MAC with kMac over the terminal's own
		// ephemeral key, while the terminal's token in performExchangeTokens covers the card's
		// key. A mismatch or a missing card token (null) fails authentication.
		PublicKey publicKey = getKeyAgreementFunction()
				.getIfdEphemeralPublicKeyASN1();
		publicKey.setIdentifier(getProtocol());
		byte[] auTPcd = getToken(kMac, publicKey);
		if (!Arrays.areEqual(tokenIcc, auTPcd)) {
			throw new CardApplicationException("authentication failed");
		}
	}

	protected void performCreateSessionKeys() throws GeneralSecurityException {
		// Runs after the card's ephemeral key has been passed to the key agreement function in
		// performExchangeEphemeralKeys.
		byte[] sharedData = getKeyAgreementFunction().getSharedSecret();
		// the shared secret is used as input to a special KDF
		kEnc = getKeyEncryption(sharedData);
		kMac = getKeyMac(sharedData);
	}

	protected void performExchangeEphemeralKeys()
			throws GeneralSecurityException, CardApplicationException,
			IOException {
		byte[] pcdPublicKeyEPhermal = getKeyAgreementFunction()
				.getIfdEphemeralPublicKeyData();
		DynamicAuthenticationData dynamicAuthenticationData = (DynamicAuthenticationData) DynamicAuthenticationData.FACTORY
				.createNew();
		// Object 3 carries the terminal's ephemeral public key; the card's key comes back in
		// response object 4.
		dynamicAuthenticationData.addDataObject(3, pcdPublicKeyEPhermal);
		ResponseAPDU responseData = cmdGeneralAuthenticate(
				dynamicAuthenticationData.getDEREncoded(), true);
		dynamicAuthenticationData = (DynamicAuthenticationData) ASN1BasedTools
				.create(DynamicAuthenticationData.FACTORY, responseData.getData());
		byte[] picPublicKeyEPhermal = dynamicAuthenticationData.getDataObject(4);
		getKeyAgreementFunction().setIccEphemeralPublicKey(
				picPublicKeyEPhermal);
	}

	protected void performExchangeTokens() throws GeneralSecurityException,
			IOException, CardApplicationException {
		PublicKey publicKey = getKeyAgreementFunction()
				.getIccEphemeralPublicKeyASN1();
		publicKey.setIdentifier(getProtocol());
		byte[] auTPcd = getToken(kMac, publicKey);
		DynamicAuthenticationData dynamicAuthenticationData = (DynamicAuthenticationData) DynamicAuthenticationData.FACTORY
				.createNew();
		dynamicAuthenticationData.addDataObject(5, auTPcd);
		// Sent unchained because it closes the General Authenticate chain; the terminal token goes
		// as object 5 and the card answers with objects 6 and 7.
		ResponseAPDU responseData = cmdGeneralAuthenticate(
				dynamicAuthenticationData.getDEREncoded(), false);
		DynamicAuthenticationData result = (DynamicAuthenticationData) ASN1BasedTools
				.create(DynamicAuthenticationData.FACTORY, responseData.getData());
		tokenIcc = result.getDataObject(6);
		carIcc = result.getDataObject(7);
	}

	protected void performMapNonce() throws GeneralSecurityException,
			CardApplicationException, IOException {
		byte[] pcdMapKeyPair = getKeyAgreementFunction()
				.getIfdMappingPublicKeyData();
		DynamicAuthenticationData dynamicAuthenticationData = (DynamicAuthenticationData) DynamicAuthenticationData.FACTORY
				.createNew();
		// Object 1 carries the terminal's mapping public key and response object 2 the card's;
		// this follows performRequestNonce, which hands the nonce to the key agreement function.
		dynamicAuthenticationData.addDataObject(1, pcdMapKeyPair);
		ResponseAPDU responseData = cmdGeneralAuthenticate(
				dynamicAuthenticationData.getDEREncoded(), true);
		dynamicAuthenticationData = (DynamicAuthenticationData) ASN1BasedTools
				.create(DynamicAuthenticationData.FACTORY, responseData.getData());
		byte[] picMapKeyPair = dynamicAuthenticationData.getDataObject(2);
		getKeyAgreementFunction().setIccMappingPublicKey(picMapKeyPair);
	}

	protected void performRequestNonce() throws CardApplicationException,
			IOException, GeneralSecurityException {
		// The first request is an empty dynamic authentication data object; the card answers with
		// the encrypted nonce in object 0, which is decrypted with the password key.
		ResponseAPDU responseData = cmdGeneralAuthenticate(
				((DynamicAuthenticationData) DynamicAuthenticationData.FACTORY
						.createNew()).getDEREncoded(), true);
		byte[] nonce = ((DynamicAuthenticationData) ASN1BasedTools.create(
				DynamicAuthenticationData.FACTORY, responseData.getData()))
				.getDataObject(0);
		nonce = decryptNonce(nonce);
		getKeyAgreementFunction().setNonce(nonce);
	}

	protected void performSetSecurityEnvironment() throws IOException,
			CardApplicationException {
		CryptographicMechanismReference cryptographicMechanismReference = (CryptographicMechanismReference) CryptographicMechanismReference.FACTORY
				.createNew();
		cryptographicMechanismReference.setProtocol(getProtocol());
		PublicKeyReference publicKeyReference = (PublicKeyReference) PublicKeyReference.FACTORY
				.createNew();
		publicKeyReference.setReference(getPinInfo().getReference());
		PrivateKeyReference privateKeyReference = (PrivateKeyReference) PrivateKeyReference.FACTORY
				.createNew();
		privateKeyReference.setReference(getParameterId());
		CertificateHolderAuthorizationTemplate certificateHolderAuthorizationTemplate = (CertificateHolderAuthorizationTemplate) CertificateHolderAuthorizationTemplate.FACTORY
				.createNew();
		certificateHolderAuthorizationTemplate
				.setIdentifier(getChatIdentifier());
		certificateHolderAuthorizationTemplate
				.setDiscretionaryData(getDiscretionaryData());
		// Objects are encoded in this order: mechanism (protocol identifier), password reference,
		// CHAT, then domain parameter id.
		cmdMse(ASN1Tools.toByteArray(new ASN1Encodable[] {
				cryptographicMechanismReference, publicKeyReference,
				certificateHolderAuthorizationTemplate, privateKeyReference }));
	}

	/**
	 * Read the cards security infos if available generally and for PACE
	 * specifically.
	 * 
	 * @throws CardApplicationException
	 * @throws IOException
	 */
	protected void performSetUp() throws CardApplicationException, IOException {
		// Each PACEInfo overwrites protocol, version and parameter id, so when there are several
		// the last one wins, and a version other than 2 throws at once. With no PACEInfo, or a
		// null id, the else branch throws.
		for (PACEInfo paceInfo : CommonTools.getSecurityInfos(getCardProduct(),
				getCardConnection()).getPACEInfos()) {
			setProtocol(paceInfo.getProtocol());
			setVersion(paceInfo.getVersion());
			setParameterId(paceInfo.getParameterId());
		}
		if (getParameterId() != null) {
			// The domain parameters, key agreement function and key derivation function are all
			// created here; later steps reach them only through the getters.
			domainParameters = DomainParameters.create(getParameterId());
			keyAgreementFunction = getDomainParameters()
					.createKeyAgreementFunction();
			keyDerivationFunction = createKeyDerivationFunction();
		} else {
			throw new CardApplicationException(
					"PACE with explicit domain parameters not supported");
		}
	}

	protected void setDomainParameters(DomainParameters domainParameters) {
		this.domainParameters = domainParameters;
	}

	protected void setKeyAgreementFunction(
			KeyAgreementFunction keyAgreementFunction) {
		this.keyAgreementFunction = keyAgreementFunction;
	}

	protected void setKeyDerivationFunction(
			KeyDerivationFunction keyDerivationFunction) {
		this.keyDerivationFunction = keyDerivationFunction;
	}

	protected void setParameterId(Integer parameterId) {
		this.parameterId = parameterId;
	}

	public void setPinInfo(IPinInfo pinInfo) {
		this.pinInfo = pinInfo;
	}

	protected void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setTerminalType(int terminalType) {
		this.terminalType = terminalType;
	}

	protected void setVersion(int version) throws CardApplicationException {
		// Only version 2 is accepted; any other value throws and leaves the field unchanged.
		if (version == 2) {
			this.version = version;
		} else {
			throw new CardApplicationException("PACE version " + version
					+ " not supported");
		}
	}

}
