package de.obvara.tr3110.eac;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tr3110.asn1.Asn1Tools;
import de.obvara.tr3110.asn1.CardVerifiableCertificate;
import de.obvara.tr3110.asn1.CertificateReference;
import de.obvara.tr3110.common.CommonTools;

import java.io.IOException;
import java.math.BigInteger;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Terminal Authentication implementation.
 * 
 * To perform the TA, use the {@link #perform()} method.
 * 
 * The CV certificates used must be delivered via {@link #setCvCertificates(List)},
 * the CA reference from which the CV chain should be searched must be set
 * via {@link #setCertificationAuthority(CertificateReference)}. The ephemeral
 * public key must be set using {@link #setEphemeralPublicKey(byte[])}, the
 * auxiliary data using {@link #setAuxiliaryData(byte[])}.
 * 
 * The certificate chain is built using {@link CommonTools#buildCertificateChain(List, CertificateReference)}.
 */
public class TerminalAuthenticationApplication extends CardApplicationAdapter {

	/**
	 * The certificates, authority reference, auxiliary data and ephemeral key must all be set
	 * before perform().
	 */
	private List<CardVerifiableCertificate> cvCertificates;

	private CertificateReference certificationAuthority;

	private byte[] auxiliaryData;

	private byte[] ephemeralPublicKey;

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Filled by the first getChallenge() and then reused.
	 */
	private byte[] challenge;

	/**
	 * The nonce and authentication token are set only by generalAuthenticate(); before that they
	 * are null.
	 */
	private byte[] nonce;

	private byte[] authenticationToken;

	/**
	 * Constructor
	 * 
	 * @param cardProduct
	 * @param card
	 */
	public TerminalAuthenticationApplication(ICardProduct cardProduct,
			ICardConnection card) throws CardApplicationException {
		super(cardProduct, card);
	}

	/**
	 * Send: MSE:Set DST with the given certificate authority reference
	 * (BER-TLV object <code>'83'</code>).
	 * 
	 * @param dst
	 *            The reference of the public key to use for verification.
	 * @return The receivd {@link ResponseAPDU}.
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdMseVerifyDst(CertificateReference dst)
			throws CardApplicationException {
		// instantiate TLV template
		Iso7816BerElement tlvCertificateHolderReference = new Iso7816BerElement(
				0x83, dst.getEncoded());
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		// The reference is sent inside a 0x83 element, as the method description says.
		return sendRequest(cmd, cmd.create(0x81, 0x0B6,
				tlvCertificateHolderReference.getEncoded()));
	}

	/**
	 * Send and verify CV Certificate<br>
	 * 
	 * @param cv
	 *            The CV Certificate to verify.
	 * @return The receivd {@link ResponseAPDU}.
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdPsoVerifyCertificate(byte[] cv)
			throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		return sendRequest(cmd, cmd.createVerifyCertificate(cv));
	}

	/**
	 * Compress the <code>publicKey</code> by decoding it and taking the x
	 * coordinate
	 * 
	 * @param publicKey
	 * @return The bytes of the x coordinate.
	 * @throws IOException
	 */
	protected byte[] compress(byte[] publicKey) throws IOException {
		// Expects an uncompressed X9 point encoding; only the affine x coordinate is kept.
		BigInteger decodeECPoint = EcTools.decodeECPointX9Uncompressed(
				publicKey).getAffineX();
		return ByteArrayTools.toByteArray(decodeECPoint);
	}

	/**
	 * Send EXTERNAL AUTHENTICATE with the given data.
	 * 
	 * @param authLogic
	 * @throws CardApplicationException
	 */
	public void externalAuthenticate(byte[] authLogic)
			throws CardApplicationException {
		cmd(0x00, 0x82, 0x00, 0x00, authLogic, -1);
	}

	/**
	 * Set the authentication template for the terminal role and perform the
	 * General Authenticate command with the given data. The nonce and the
	 * authentication token of the answer are stored.
	 * 
	 * @param cvData
	 * @throws CardApplicationException
	 */
	public void generalAuthenticate(byte[] cvData)
			throws CardApplicationException {
		try {
			// Only the OID content bytes are used; they are wrapped in a 0x80 element here.
			byte[] roleOid = Asn1Tools.getElementContent(
					new ASN1ObjectIdentifier("0.4.0.127.0.7.2.2.3.2.2"));
			// build BER tlv template
			TlvTemplate tlvTemplate = new TlvTemplate();
			tlvTemplate.addElement(new Iso7816BerElement(0x80, roleOid));
			// Any failure while encoding the OID or sending the command surfaces as
			// CardApplicationException.
			cmd(0, 0x22, 0x41, 0xA4, tlvTemplate.getEncoded(), -1);
		} catch (Exception e) {
			throw CardApplicationException.create(e);
		}
		// The caller's data goes in a 0x80 element nested in a 0x7C template.
		Iso7816BerElement tlvDataToMap = new Iso7816BerElement(0x80,
				cvData);
		Iso7816BerElement tlvRequestChallenge = new Iso7816BerElement(
				0x7C, tlvDataToMap.getEncoded());
		// Le 0 asks for response data, which is parsed below.
		ResponseAPDU response = cmd(0, 0x86, 0, 0,
				tlvRequestChallenge.getEncoded(), 0);
		byte[] binary = response.getData();
		try {
			TlvElement rapduRoot = Iso7816BerElement.parseElement(binary, 0,
					binary.length);
			TlvTemplate template = rapduRoot.getTemplate();
			// The response must be a constructed element whose template holds a 0x81 nonce and a
			// 0x82 token.
			nonce = template.getElementTagged(0x81).getContent();
			authenticationToken = template.getElementTagged(0x82).getContent();
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		// No PIN is tied to this application.
		return null;
	}

	public byte[] getAuthenticationToken() {
		return authenticationToken;
	}

	public byte[] getAuxiliaryData() {
		return auxiliaryData;
	}

	public CertificateReference getCertificationAuthority() {
		return certificationAuthority;
	}

	public byte[] getChallenge()
			throws CardApplicationException {
		if (challenge == null) {
			// Requests 8 bytes. Later calls return the same bytes without contacting the card
			// again.
			ResponseAPDU response = cmd(0x00, 0x84, 0x00,
					0x00, null, 0x08);
			challenge = response.getData();
		}
		return challenge;
	}

	public List<CardVerifiableCertificate> getCvCertificates() {
		return cvCertificates;
	}

	public byte[] getEphemeralPublicKey() {
		return ephemeralPublicKey;
	}

	public byte[] getNonce() {
		return nonce;
	}

	/**
	 * Perform the Terminal authentication protocol.
	 * <ul>
	 * <li>Verify every certificate in the chain (MSE:Set DST and PSO:Verify
	 * Certificate)</li>
	 * <li>Send MSE:Set AT using the last certificate of the chain, the
	 * auxiliary data and the compressed ephemeral public key</li>
	 * </ul>
	 * 
	 * @throws CardApplicationException
	 */
	public void perform() throws CardApplicationException {
		// get certificate chain starting at the certification authority
		List<CardVerifiableCertificate> certificateChain = CommonTools
				.buildCertificateChain(cvCertificates,
						getCertificationAuthority());

		// Each certificate is verified against its issuer's reference. Top-down order means each
		// issuer key was verified before the certificate that uses it.
		CertificateReference certificationAuthorityReference;
		// set the security environment according to every car cert in the
		// chain
		for (CardVerifiableCertificate cvCertificate : certificateChain) {
			// get the certificates authority reference
			certificationAuthorityReference = cvCertificate
					.getCertificateBody()
					.getCertificationAuthorityReference();
			Log.log(Level.FINER,
					"TA verify using " + certificationAuthorityReference); //$NON-NLS-1$
			// select the authority reference as DST
			cmdMseVerifyDst(certificationAuthorityReference);
			// verify the terminal certificate through the card
			byte[] cvcBody;
			try {
				cvcBody = cvCertificate.getCertificateBody().getDEREncoded();
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
			byte[] cvcSignature = cvCertificate.getSignatureEncoded();
			// The card receives the DER body followed directly by the encoded signature, as one
			// byte array.
			byte[] cvcDerEncoded = new byte[cvcBody.length
					+ cvcSignature.length];
			System.arraycopy(cvcBody, 0, cvcDerEncoded, 0, cvcBody.length);
			System
					.arraycopy(cvcSignature, 0, cvcDerEncoded, cvcBody.length,
							cvcSignature.length);
			// A failed verification stops the loop, so the authentication template below is never
			// set.
			cmdPsoVerifyCertificate(cvcDerEncoded);
		}
		// set the authentication template with last cert
		if (certificateChain.isEmpty()) {
			throw new CardApplicationException(
					"no certificate chain for " + getCertificationAuthority()); //$NON-NLS-1$
		}
		CardVerifiableCertificate cvCertificate = certificateChain
				.get(certificateChain.size() - 1);
		try {
			// The terminal certificate's public key OID goes in element 0x80 of the template.
			byte[] publicKeyOID = Asn1Tools.getElementContent(cvCertificate
					.getCertificateBody().getPublicKey().getIdentifierOID());
			CertificateReference certificateHolderReference = cvCertificate
					.getCertificateBody().getCertificateHolderReference();
			// The ephemeral key must be set and uncompressed; only its x coordinate is sent.
			byte[] compressedPublicKey = compress(getEphemeralPublicKey());
			// build BER tlv template
			TlvTemplate tlvTemplate = new TlvTemplate();
			tlvTemplate.addElement(new Iso7816BerElement(0x80,
					publicKeyOID));
			tlvTemplate.addElement(new Iso7816BerElement(0x83,
					certificateHolderReference.getEncoded()));
			// The auxiliary data must be non-null and already one complete BER element; it is
			// added as parsed, not wrapped.
			tlvTemplate.addElement(Iso7816BerElement.parseElement(
					getAuxiliaryData(), 0, getAuxiliaryData().length));
			tlvTemplate.addElement(new Iso7816BerElement(0x91,
					compressedPublicKey));
			// Sent with the template elements in this order: 0x80, 0x83, auxiliary data, 0x91.
			cmd(0x00, 0x22, 0x81, 0xA4, tlvTemplate.getEncoded(), -1);

		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}

	public void setAuxiliaryData(byte[] auxiliaryData) {
		this.auxiliaryData = auxiliaryData;
	}

	/**
	 * @param certificationAuthority
	 *            The certificationAuthority to set.
	 */
	public void setCertificationAuthority(
			CertificateReference certificationAuthority) {
		this.certificationAuthority = certificationAuthority;
	}

	/**
	 * @param cvCertificates
	 *            The cvCertificates to set.
	 */
	public void setCvCertificates(List<CardVerifiableCertificate> cvCertificates) {
		this.cvCertificates = cvCertificates;
	}

	public void setEphemeralPublicKey(byte[] ephemeralPublicKey) {
		this.ephemeralPublicKey = ephemeralPublicKey;
	}
}
