package de.obvara.security.method.cms.validation;

import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.method.cms.signature.CMSSignatureEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Validates the signer infos of a {@link CMSSignatureContainer} against its signed content (the
 * encapsulated content, else the detached content the container was created for): each signer info
 * gets the digest of that content by its own hash algorithm, or the given digest where the
 * algorithms agree. Without content the digest stays undetermined.
 */
public class CMSSignatureContainerValidator extends CommonSignatureContainerValidator {

	/**
	 * The digest of the signed content for entry; null if there is no content.
	 */
	protected IDigest getDataDigest(CMSSignatureContainer container, CMSSignatureEntry entry, IDigest digest)
			throws IOException, NoSuchAlgorithmException {
		String algorithmName = entry.getHashAlgorithmSpec().getAlgorithm().getName();
		if (digest != null && algorithmName.equals(digest.getAlgorithmName())) {
			return digest;
		}
		byte[] content = container.getSignedContent();
		return content == null ? null : DigestTools.createDigester(algorithmName).digest(content);
	}

	@Override
	public IVSSignatureContainer validate(ISignatureContainer container, IDigest digest,
			IValidationParameters parameters) {
		CMSSignatureContainer cmsContainer = (CMSSignatureContainer) container;
		VSSignatureContainer state = new VSSignatureContainer(container);
		for (CMSSignatureEntry entry : cmsContainer.getEntries()) {
			try {
				IDigest dataDigest = getDataDigest(cmsContainer, entry, digest);
				state.addEntryState(SignatureEntryValidatorFactory.get().createValidator(entry, getArgs())
						.validate(entry, dataDigest, parameters));
			} catch (IOException | NoSuchAlgorithmException e) {
				VSSignatureEntry entryState = new VSSignatureEntry(entry);
				entryState.invalidate(CommonValidationMessages.ERROR_IO(e));
				state.addEntryState(entryState);
			}
		}
		return state;
	}

}
