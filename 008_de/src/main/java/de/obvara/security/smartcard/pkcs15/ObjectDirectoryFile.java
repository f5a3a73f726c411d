/*
 * Parses the entries of a PKCS #15 object directory into up to nine PathOrObjects slots, one per
 * object kind. The constructor walks the element list once. For each entry, its context tag
 * number, 0 to 8, picks the slot, and the explicit content under the tag is parsed as a sequence
 * into PathOrObjects. A getter returns null for any kind that was absent from the list.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * 
 * <pre>
 * ObjectDirectoryFile 
 * ::=CHOICE [0] PrivateKeys }
 * ::= CHOICE ... [1] PublicKeys 
 * ::= CHOICE ... [2] TrustedPublicKeys 
 * ::= CHOICE ... [3] SecretKeys 
 * ::= CHOICE ... [4] Certificates 
 * ::= CHOICE ... [5] TrustedCertificates
 * ::= CHOICE ... [6] UsefulCertificates
 * ::= CHOICE ... [7] DataObjects
 * ::= CHOICE ... [8] AuthObjects
 * ::= CHOICE
 * </pre>
 * 
 */
public class ObjectDirectoryFile {
	static private final Logger Log = PACKAGE.Log;

	private PathOrObjects privateKeyObjects;

	private PathOrObjects publicKeyObjects;

	private PathOrObjects trustedPublicKeyObjects;

	private PathOrObjects secretKeyObjects;

	private PathOrObjects certificateObjects;

	private PathOrObjects trustedCertificateObjects;

	private PathOrObjects usefulCertificateObjects;

	private PathOrObjects dataObjects;

	private PathOrObjects authenticationObjects;

	/**
	 * Parsing happens inside the constructor, so an ObjectCreationException from any entry aborts
	 * construction.
	 */
	public ObjectDirectoryFile(List<ASN1Primitive> elements)
			throws ObjectCreationException {
		super();
		createDirectory(elements);
	}

	/**
	 * Entries are handled in list order; a null entry makes getInstance return null and is
	 * skipped.
	 */
	protected void createDirectory(List<ASN1Primitive> elements)
			throws ObjectCreationException {
		for (final ASN1Primitive child : elements) {
			ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(child);
			if (taggedObject == null) {
				continue;
			}
			createTaggedObject(taggedObject);
		}
	}

	/**
	 * The content is taken as explicitly tagged and must be a sequence. It is parsed into
	 * PathOrObjects before the tag is checked, so an entry with an unknown tag is still parsed and
	 * then dropped. Example: an entry tagged [4] fills the certificate slot. If a tag repeats, the
	 * later entry replaces the earlier one.
	 */
	protected void createTaggedObject(ASN1TaggedObject taggedObject)
			throws ObjectCreationException {
		ASN1Sequence sequence = ASN1Sequence.getInstance(taggedObject, true);
		PathOrObjects pathOrObjects = PathOrObjects.FACTORY.create(sequence);
		switch (taggedObject.getTagNo()) {
		case 0:
			setPrivateKeyObjects(pathOrObjects);
			break;
		case 1:
			setPublicKeyObjects(pathOrObjects);
			break;
		case 2:
			setTrustedPublicKeyObjects(pathOrObjects);
			break;
		case 3:
			setSecretKeyObjects(pathOrObjects);
			break;
		case 4:
			setCertificateObjects(pathOrObjects);
			break;
		case 5:
			setTrustedCertificateObjects(pathOrObjects);
			break;
		case 6:
			setUsefulCertificateObjects(pathOrObjects);
			break;
		case 7:
			setDataObjects(pathOrObjects);
			break;
		case 8:
			setAuthenticationObjects(pathOrObjects);
			break;
		// Tag numbers outside 0 to 8 are ignored without error.
		default:
			break;
		}
	}

	public PathOrObjects getAuthenticationObjects() {
		return authenticationObjects;
	}

	public PathOrObjects getCertificateObjects() {
		return certificateObjects;
	}

	public PathOrObjects getDataObjects() {
		return dataObjects;
	}

	public PathOrObjects getPrivateKeyObjects() {
		return privateKeyObjects;
	}

	public PathOrObjects getPublicKeyObjects() {
		return publicKeyObjects;
	}

	public PathOrObjects getSecretKeyObjects() {
		return secretKeyObjects;
	}

	public PathOrObjects getTrustedCertificateObjects() {
		return trustedCertificateObjects;
	}

	public PathOrObjects getTrustedPublicKeyObjects() {
		return trustedPublicKeyObjects;
	}

	public PathOrObjects getUsefulCertificateObjects() {
		return usefulCertificateObjects;
	}

	protected void setAuthenticationObjects(PathOrObjects authenticationObjects) {
		this.authenticationObjects = authenticationObjects;
	}

	protected void setCertificateObjects(PathOrObjects certificateObjects) {
		this.certificateObjects = certificateObjects;
	}

	protected void setDataObjects(PathOrObjects dataObjects) {
		this.dataObjects = dataObjects;
	}

	protected void setPrivateKeyObjects(PathOrObjects privateKeyObjects) {
		this.privateKeyObjects = privateKeyObjects;
	}

	protected void setPublicKeyObjects(PathOrObjects publicKeyObjects) {
		this.publicKeyObjects = publicKeyObjects;
	}

	protected void setSecretKeyObjects(PathOrObjects secretKeyObjects) {
		this.secretKeyObjects = secretKeyObjects;
	}

	protected void setTrustedCertificateObjects(
			PathOrObjects trustedCertificateObjects) {
		this.trustedCertificateObjects = trustedCertificateObjects;
	}

	protected void setTrustedPublicKeyObjects(
			PathOrObjects trustedPublicKeyObjects) {
		this.trustedPublicKeyObjects = trustedPublicKeyObjects;
	}

	protected void setUsefulCertificateObjects(
			PathOrObjects usefulCertificateObjects) {
		this.usefulCertificateObjects = usefulCertificateObjects;
	}

}
