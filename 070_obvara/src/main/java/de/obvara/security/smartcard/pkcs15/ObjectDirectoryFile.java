/*
 * Parses object directory content in the constructor. Each element usable as a tagged object is
 * unwrapped as an explicitly tagged sequence and built into a PathOrObjects. That result is stored
 * in one of nine fields chosen by its tag number, 0 through 8. A later element with the same tag
 * overwrites an earlier one. A field stays null when its tag never appears, and the getters then
 * return null.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERObject;

public class ObjectDirectoryFile {

	private final static Logger Log = PACKAGE.Log;

	/**
	 * Each of these nine fields is set only by createTaggedObject from the matching tag; the
	 * mapping is in its switch.
	 */
	private PathOrObjects authenticationObjects;

	private PathOrObjects certificateObjects;

	private PathOrObjects dataObjects;

	private PathOrObjects privateKeyObjects;

	private PathOrObjects publicKeyObjects;

	private PathOrObjects secretKeyObjects;

	private PathOrObjects trustedCertificateObjects;

	private PathOrObjects trustedPublicKeyObjects;

	private PathOrObjects usefulCertificateObjects;

	public ObjectDirectoryFile(final List<DERObject> content)
			throws ObjectCreationException {
		// All parsing happens here, so a creation failure for any element aborts construction with
		// ObjectCreationException.
		createDirectory(content);
	}

	protected void createDirectory(final List<DERObject> content)
			throws ObjectCreationException {
		for (DERObject derObject : content) {
			ASN1TaggedObject taggedObject = ASN1TaggedObject
					.getInstance(derObject);
			// Elements for which getInstance returns null are skipped without affecting the rest.
			if (taggedObject == null) {
				continue;
			}
			createTaggedObject(taggedObject);
		}
	}

	protected void createTaggedObject(final ASN1TaggedObject taggedObject)
			throws ObjectCreationException {
		// true selects explicit tagging, so the sequence is the content inside the tag rather than
		// the tagged object itself.
		ASN1Sequence sequence = ASN1Sequence.getInstance(taggedObject, true);
		// PathOrObjects is built before the tag is checked, so an element with an unknown tag must
		// still parse, or the whole directory fails.
		PathOrObjects pathOrObjects = (PathOrObjects) PathOrObjects.FACTORY
				.create(sequence);
		// For example, an element tagged [4] ends up in certificateObjects and one tagged [8] in
		// authenticationObjects.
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
		default:
			// Tags above 8 are ignored after parsing.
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

	/**
	 * The setters are protected and called only from createTaggedObject, so a subclass override
	 * changes where each tag's result goes.
	 */
	protected void setAuthenticationObjects(
			final PathOrObjects authenticationObjects) {
		this.authenticationObjects = authenticationObjects;
	}

	protected void setCertificateObjects(
			final PathOrObjects certificateObjects) {
		this.certificateObjects = certificateObjects;
	}

	protected void setDataObjects(final PathOrObjects dataObjects) {
		this.dataObjects = dataObjects;
	}

	protected void setPrivateKeyObjects(final PathOrObjects privateKeyObjects) {
		this.privateKeyObjects = privateKeyObjects;
	}

	protected void setPublicKeyObjects(final PathOrObjects publicKeyObjects) {
		this.publicKeyObjects = publicKeyObjects;
	}

	protected void setSecretKeyObjects(final PathOrObjects secretKeyObjects) {
		this.secretKeyObjects = secretKeyObjects;
	}

	protected void setTrustedCertificateObjects(
			final PathOrObjects trustedCertificateObjects) {
		this.trustedCertificateObjects = trustedCertificateObjects;
	}

	protected void setTrustedPublicKeyObjects(
			final PathOrObjects trustedPublicKeyObjects) {
		this.trustedPublicKeyObjects = trustedPublicKeyObjects;
	}

	protected void setUsefulCertificateObjects(
			final PathOrObjects usefulCertificateObjects) {
		this.usefulCertificateObjects = usefulCertificateObjects;
	}

}
