/*
 * Collects the subject name parts, validity period, serial number, extensions, key pair, digest
 * name and signer of a certificate to be made. createEntity hands these to a new
 * X509PublicKeyCertifier and returns the resulting certificate together with a private key.
 * Missing pieces get defaults: an RSA key pair from the factory registry and a signer built from
 * that pair's private key, while the certifier itself fills in the validity dates and serial
 * number. The setters may be called in any order before createEntity, which reads the current
 * field values on each call.
 */
package de.obvara.security.certificate.creation;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

public class X509PublicKeyCertificateCreator {

	private String name;

	private String country;

	private String location;

	private String state;

	private String organization;

	private String organizationalUnit;

	private String email;

	private String givenName;

	private String surname;

	private String pseudonym;

	private String title;

	private Date validFrom;

	private Date validTo;

	private BigInteger serialNumber;

	/**
	 * Extensions reach the certifier in the order they were added. getExtensions hands out a copy,
	 * so addExtension is the only way to change this list.
	 */
	private final List<IX509Extension> extensions = new ArrayList<IX509Extension>();

	private KeyPair keyPair;

	/**
	 * Used both for the digest over the to-be-signed data and, in the certifier, for choosing the
	 * signature algorithm OID.
	 */
	private String digestAlgorithmName = "SHA-256";

	private ICertificateSigner signer;

	public void addExtension(IX509Extension extension) {
		extensions.add(extension);
	}

	/**
	 * Without a key pair, one is created through FactoryTools under RSAKeyPairFactory.ID with
	 * empty arguments. Without a signer, a DefaultCertificateSigner over that pair's private key
	 * signs the certificate. With a signer, the pair's public key is certified by that signer,
	 * while the returned pair still holds the key pair's private key.
	 */
	public KeyCertificatePair createEntity() throws Exception {
		KeyPair keyPair = getKeyPair();
		if (keyPair == null) {
			keyPair = FactoryTools.createInstance(RSAKeyPairFactory.ID, Args.create());
		}
		X509PublicKeyCertifier certifier = new X509PublicKeyCertifier();

		ICertificateSigner signer = null;
		if (getSigner() == null) {
			signer = new DefaultCertificateSigner(null, keyPair.getPrivate());
		} else {
			signer = getSigner();
		}
		certifier.setSigner(signer);
		certifier.setPublicKey(keyPair.getPublic());
		certifier.setDigestAlgorithmName(getDigestAlgorithmName());
		// A null serial number or null validity dates pass through unchanged; the certifier then
		// draws a random serial, starts at the current time and ends one year later.
		certifier.setSerialNumber(getSerialNumber());
		certifier.setSigner(signer);
		certifier.setValidFrom(getValidFrom());
		certifier.setValidTo(getValidTo());
		// The subject is rebuilt from the current name fields on every call.
		certifier.setSubject(createSubjectPrincipal());
		for (IX509Extension extension : getExtensions()) {
			certifier.addExtension(extension);
		}
		IX509PublicKeyCertificate newCert = certifier.createCertificate();

		return new KeyCertificatePair(keyPair.getPrivate(), newCert);
	}

	/**
	 * Each field that StringTools.isEmpty does not reject goes into the map under its attribute
	 * OID string. The order of these checks has no effect, because the map is a HashMap and
	 * CertificateCreationTools sorts the attributes by its own rank table.
	 */
	private X500Principal createSubjectPrincipal() throws IOException {
		Map<String, String> nameAttributes = new HashMap<String, String>();

		if (!StringTools.isEmpty(getEmail())) {
			nameAttributes.put("1.2.840.113549.1.9.1", getEmail());
		}
		if (!StringTools.isEmpty(getName())) {
			nameAttributes.put("2.5.4.3", getName());
		}
		if (!StringTools.isEmpty(getGivenName())) {
			nameAttributes.put("2.5.4.42", getGivenName());
		}
		if (!StringTools.isEmpty(getSurname())) {
			nameAttributes.put("2.5.4.4", getSurname());
		}
		if (!StringTools.isEmpty(getPseudonym())) {
			nameAttributes.put("2.5.4.65", getPseudonym());
		}
		if (!StringTools.isEmpty(getTitle())) {
			nameAttributes.put("2.5.4.12", getTitle());
		}

		if (!StringTools.isEmpty(getLocation())) {
			nameAttributes.put("2.5.4.7", getLocation());
		}
		if (!StringTools.isEmpty(getState())) {
			nameAttributes.put("2.5.4.8", getState());
		}
		if (!StringTools.isEmpty(getOrganization())) {
			nameAttributes.put("2.5.4.10", getOrganization());
		}
		if (!StringTools.isEmpty(getOrganizationalUnit())) {
			nameAttributes.put("2.5.4.11", getOrganizationalUnit());
		}
		if (!StringTools.isEmpty(getCountry())) {
			nameAttributes.put("2.5.4.6", getCountry());
		}

		return CertificateCreationTools.createX500Principal(nameAttributes);
	}

	public String getCountry() {
		return country;
	}

	public String getDigestAlgorithmName() {
		return digestAlgorithmName;
	}

	public String getEmail() {
		return email;
	}

	public List<IX509Extension> getExtensions() {
		return new ArrayList<IX509Extension>(extensions);
	}

	public String getGivenName() {
		return givenName;
	}

	public KeyPair getKeyPair() {
		return keyPair;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public String getOrganization() {
		return organization;
	}

	public String getOrganizationalUnit() {
		return organizationalUnit;
	}

	public String getPseudonym() {
		return pseudonym;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public ICertificateSigner getSigner() {
		return signer;
	}

	public String getState() {
		return state;
	}

	public String getSurname() {
		return surname;
	}

	public String getTitle() {
		return title;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDigestAlgorithmName(String digestAlgorithmName) {
		this.digestAlgorithmName = digestAlgorithmName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public void setKeyPair(KeyPair keyPair) {
		this.keyPair = keyPair;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setOrganizationalUnit(String organizationalUnit) {
		this.organizationalUnit = organizationalUnit;
	}

	public void setPseudonym(String pseudonym) {
		this.pseudonym = pseudonym;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSigner(ICertificateSigner signer) {
		this.signer = signer;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}
}
