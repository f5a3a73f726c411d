package de.obvara.security.certificate.creation;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.tools.string.StringTools;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.X509Name;

/**
 * Create a whole new chain (Entity + certificate) starting at parameter input.
 * An entry chain is created based on a new KeyPair. Input parameters are used
 * for the distinguished attributes.
 * 
 */
public class X509PublicKeyCertificateCreator {

	private String name;

	private String location;

	private String state;

	private String organization;

	private String organizationalUnit;

	private String country;

	private String email;

	private Date validFrom;

	private Date validTo;

	private BigInteger serialNumber;

	/**
	 * Extensions are handed to the certifier in insertion order on every createEntity call.
	 */
	private List<IX509Extension> extensions = new ArrayList<IX509Extension>();

	/**
	 * RSA modulus size in bits, used when setKeySize is not called.
	 */
	private int keySize = 2048;

	/**
	 * Passed to the certifier, which uses it both for hashing and for choosing the signature
	 * algorithm identifier.
	 */
	private String digestAlgorithmName = "SHA256";

	/**
	 * The signer to use for the new certificate. If <code>null</code>, the new
	 * certificate is signed with its own new private key.
	 */
	private ISigner signer;

	public X509PublicKeyCertificateCreator() {
		super();
	}

	public void addExtension(IX509Extension extension) {
		extensions.add(extension);
	}

	/**
	 * @return The created entry.
	 * @throws Exception
	 */
	public KeyCertificatePair createEntity() throws Exception {
		// Every call generates a fresh RSA key pair, so two calls never share a key. The returned
		// pair holds the new private key and its certificate.
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
		keyGen.initialize(getKeySize());
		KeyPair keyPair = keyGen.generateKeyPair();
		PrivateKey privateKey = keyPair.getPrivate();
		PublicKey publicKey = keyPair.getPublic();

		X509PublicKeyCertifier certGen = new X509PublicKeyCertifier();
		ISigner signerInternal = null;
		// Without a signer the certificate is signed by its own new private key, making it
		// self-signed. With a signer, the certifier takes the issuer from the signer's certificate
		// path.
		if (getSigner() == null) {
			signerInternal = new DefaultCertificateSigner(privateKey);
		} else {
			signerInternal = getSigner();
		}
		certGen.setSigner(signerInternal);
		certGen.setPublicKey(publicKey);
		certGen.setDigestAlgorithmName(getDigestAlgorithmName());
		// A null serial number or null validity dates are filled in by the certifier: a random
		// serial, the current time, and one year after the start.
		certGen.setSerialNumber(getSerialNumber());
		certGen.setSigner(signerInternal);
		certGen.setValidFrom(getValidFrom());
		certGen.setValidTo(getValidTo());
		// Empty attributes are left out of the subject. The order of these calls does not matter
		// because the certifier sorts the attributes.
		if (!StringTools.isEmpty(getEmail())) {
			certGen.setNameAttribute(X509Name.E.getId(), getEmail());
		}
		if (!StringTools.isEmpty(getName())) {
			certGen.setNameAttribute(X509Name.CN.getId(), getName());
		}
		if (!StringTools.isEmpty(getLocation())) {
			certGen.setNameAttribute(X509Name.L.getId(), getLocation());
		}
		if (!StringTools.isEmpty(getState())) {
			certGen.setNameAttribute(X509Name.ST.getId(), getState());
		}
		if (!StringTools.isEmpty(getOrganization())) {
			certGen.setNameAttribute(X509Name.O.getId(), getOrganization());
		}
		if (!StringTools.isEmpty(getOrganizationalUnit())) {
			certGen.setNameAttribute(X509Name.OU.getId(),
					getOrganizationalUnit());
		}
		if (!StringTools.isEmpty(getCountry())) {
			certGen.setNameAttribute(X509Name.C.getId(), getCountry());
		}
		// getExtensions returns a copy, so changes to this creator during the loop do not affect
		// it.
		for (IX509Extension ext : getExtensions()) {
			certGen.addExtension(ext);
		}
		IX509PublicKeyCertificate certificate = certGen.createCertificate();
		return new KeyCertificatePair(privateKey, certificate);
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	public String getDigestAlgorithmName() {
		return digestAlgorithmName;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Returns a copy, so adding to it does not register an extension.
	 */
	public List<IX509Extension> getExtensions() {
		return new ArrayList<IX509Extension>(extensions);
	}

	/**
	 * @return the keySize
	 */
	public int getKeySize() {
		return keySize;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return the organization
	 */
	public String getOrganization() {
		return organization;
	}

	/**
	 * @return the organizationalUnit
	 */
	public String getOrganizationalUnit() {
		return organizationalUnit;
	}

	/**
	 * @return the serialNumber
	 */
	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public ISigner getSigner() {
		return signer;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @return the validFrom
	 */
	public Date getValidFrom() {
		return validFrom;
	}

	/**
	 * @return the validTo
	 */
	public Date getValidTo() {
		return validTo;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	public void setDigestAlgorithmName(String algorithmName) {
		this.digestAlgorithmName = algorithmName;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @param keySize
	 *            the keySize to set
	 */
	public void setKeySize(int keySize) {
		// The size in bits goes straight to the RSA key generator and is not checked here.
		this.keySize = keySize;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param organization
	 *            the organization to set
	 */
	public void setOrganization(String organization) {
		this.organization = organization;
	}

	/**
	 * @param organizationalUnit
	 *            the organizationalUnit to set
	 */
	public void setOrganizationalUnit(String organizationalUnit) {
		this.organizationalUnit = organizationalUnit;
	}

	/**
	 * @param serialNumber
	 *            the serialNumber to set
	 */
	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * Use the <code>signer</code> to create the new certificate. If not set,
	 * the new certificate is self signed (e.g. used to create root cas).
	 * 
	 * @param signer
	 */
	public void setSigner(ISigner signer) {
		this.signer = signer;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}


	/**
	 * @param validFrom
	 *            the validFrom to set
	 */
	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	/**
	 * @param validTo
	 *            the validTo to set
	 */
	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

}
