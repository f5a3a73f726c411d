/*
 * Record of a card certificate's id, file selector and usage, held in final fields. relocate
 * returns a new record whose selector is resolved against a directory through the static resolve
 * helper, which the card holder subclass also uses; the original record is not changed.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

/**
 * A certificate on a card as the card description gives it: id, file and usage.
 */
public class CardCertificateInfo implements ICardCertificateInfo {

	private final String id;

	private final CardFileSelector selector;

	private final CertificateUsage certificateUsage;

	public CardCertificateInfo(String id, CardFileSelector selector,
			CertificateUsage certificateUsage) {
		super();
		this.id = id;
		this.selector = selector;
		this.certificateUsage = certificateUsage;
	}

	/**
	 * @param fileId
	 *            The file id(s) as hex text, for example "C000".
	 */
	public CardCertificateInfo(String id, String fileId, CertificateUsage certificateUsage) {
		// The hex text is turned into a CardFilePath.
		this(id, new CardFilePath(fileId), certificateUsage);
	}

	public CertificateUsage getCertificateUsage() {
		return certificateUsage;
	}

	public String getId() {
		return id;
	}

	public CardFileSelector getSelector() {
		return selector;
	}

	public ICardCertificateInfo relocate(CardFileSelector directory) {
		return new CardCertificateInfo(id, resolve(directory, selector), certificateUsage);
	}

	/**
	 * A null directory or selector returns the selector as is, so relocating without a directory
	 * keeps the path; otherwise the directory's resolve combines the two.
	 */
	static CardFileSelector resolve(CardFileSelector directory, CardFileSelector selector) {
		if (directory == null || selector == null) {
			return selector;
		}
		return directory.resolve(selector);
	}

	@Override
	public String toString() {
		return "certificate info " + id + " " + selector;
	}

}
