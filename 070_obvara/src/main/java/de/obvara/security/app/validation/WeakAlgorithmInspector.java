/*
 * Warns when a digest algorithm or a signing key size is past the expiry date SigGDates gives for
 * it. The time is fixed when the inspector is built, and check runs the digest test and then the
 * key size test, each adding at most one warning through addWarning. The one-argument constructor
 * passes no encryption algorithm, so only the digest is tested.
 */
package de.obvara.security.app.validation;

import de.obvara.security.common.CommonInspector;
import de.obvara.security.standard.validation.isismtt.SigGDates;
import de.obvara.tools.message.MessageBundle;

import java.text.DateFormat;
import java.util.Date;

public class WeakAlgorithmInspector extends CommonInspector {

	
	private static final MessageBundle Msg = PACKAGE.Messages;
	private static final DateFormat DATE_FORMAT = DateFormat
			.getDateInstance(DateFormat.SHORT);

	private final Date now;
	private final String digestAlgorithm;
	private final String encryptionAlgorithm;
	private final int encryptionKeyBitSize;

	public WeakAlgorithmInspector(String digestAlgorithm) {
		this(digestAlgorithm, null, 0);
	}

	public WeakAlgorithmInspector(String digestAlgorithm,
			String encryptionAlgorithm, int encryptionKeyBitSize) {
		this.digestAlgorithm = digestAlgorithm;
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.encryptionKeyBitSize = encryptionKeyBitSize;
		// All checks compare against this instant, so one inspector gives the same verdict however
		// late check runs.
		this.now = new Date();
	}

	protected void check() {
		checkDigestAlgorithm();
		checkEncryptionKeySize();
	}

	private void checkDigestAlgorithm() {
		if (digestAlgorithm == null)
			return;

		Date expirationDateForDigestAlgorithm = SigGDates
				.getExpirationDateForDigestAlgorithm(digestAlgorithm);

		// Warns only once the expiry date has strictly passed; the shared static DateFormat is
		// cloned before formatting because DateFormat instances are not thread-safe.
		if (now.after(expirationDateForDigestAlgorithm))
			addWarning(Msg.getString(
					"WeakAlgorithmInspector.WarningWeakDigestAlgorithm",
					digestAlgorithm,
					((DateFormat) DATE_FORMAT.clone()).format(expirationDateForDigestAlgorithm)));
	}

	private void checkEncryptionKeySize() {
		if (encryptionAlgorithm == null)
			return;

		Date expirationDateForRSAKeySize;
		// Only RSA, ECDSA and EC are looked up, each through its own SigGDates method; any other
		// name, such as DSA, returns without a warning.
		if ("RSA".equals(encryptionAlgorithm))
			expirationDateForRSAKeySize = SigGDates
					.getExpirationDateForRSAKeySize(encryptionKeyBitSize);
		else if ("ECDSA".equals(encryptionAlgorithm) || "EC".equals(encryptionAlgorithm))
			expirationDateForRSAKeySize = SigGDates
					.getExpirationDateForECDSAKeySize(encryptionKeyBitSize);
		else
			return;

		if (now.after(expirationDateForRSAKeySize))
			addWarning(Msg.getString(
					"WeakAlgorithmInspector.WarningWeakEncryptionAlgorithm",
					encryptionAlgorithm, encryptionKeyBitSize,
					((DateFormat) DATE_FORMAT.clone()).format(expirationDateForRSAKeySize)));
	}

}
