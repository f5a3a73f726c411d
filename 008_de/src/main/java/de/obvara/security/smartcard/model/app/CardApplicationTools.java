package de.obvara.security.smartcard.model.app;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.TaggedAttribute;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.StringTools;

import java.util.List;

/**
 * Static helpers that build PIN prompts, cache card holder certificates per card and application
 * class, and pick a signature application type. Not instantiable.
 */
public class CardApplicationTools {
	/**
	 * Base key of the per-card certificate cache. It is tagged with the application class, so each
	 * class gets its own entry.
	 */
	private static Attribute ATTR_CARDHOLDERCERTIFICATES = new Attribute(
			"cardHolderCertificates"); //$NON-NLS-1$

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Get a readable pin info prompt for card.
	 * 
	 * @param card
	 *            the card
	 * @param pinInfo
	 *            pin info data for this card
	 * @param certificate
	 *            implicitly associated certificate
	 * @param speReader
	 *            A Boolean value indicating, that the messages are to be used
	 *            for output on the card reader keypad. This requires a strongly
	 *            simplified message.
	 * 
	 * @return A readable pin info prompt for card
	 */
	public static String getAuthenticationPrompt(ICard card, IPinInfo pinInfo,
			IX509PublicKeyCertificate certificate, boolean speReader) {
		String cardLabel = card.getCardTerminal().getName();
		String pinLabel = pinInfo.getLabel();
		// Without a certificate, only the terminal name and the PIN label go into the prompt.
		if (certificate == null) {
			// speReader selects the short variant meant for the reader keypad display.
			if (speReader) {
				return Msg.getString("CardApplicationTools.authenticationPromptSPEPlain", //$NON-NLS-1$
						cardLabel, pinLabel);
			} else {
				return Msg.getString("CardApplicationTools.authenticationPromptGUIPlain", //$NON-NLS-1$
						cardLabel, pinLabel);
			}
		} else {
			String certSubjectLabel = CertificateTools
					.getSubjectLabel(certificate);
			String certUsageLabel = CertificateTools.getUsageLabel(certificate);
			String certRestrictionLabel = CertificateTools
					.getRestrictionLabel(certificate);
			if (speReader) {
				return Msg.getString(
						"CardApplicationTools.authenticationPromptSPECertificate", //$NON-NLS-1$
						new String[] { cardLabel, pinLabel, certSubjectLabel,
								certUsageLabel, certRestrictionLabel });
			} else {
				return Msg.getString(
						"CardApplicationTools.authenticationPromptGUICertificate", //$NON-NLS-1$
						new String[] { cardLabel, pinLabel, certSubjectLabel,
								certUsageLabel, certRestrictionLabel });
			}
		}
	}

	/**
	 * Get a readable pin info prompt for card.
	 * 
	 * @param template
	 *            The template to fill, if {@code null} or empty, the default
	 *            text is returned. Otherwise, {@link TemplateEvaluator} is used
	 *            to evaluate the annotation.
	 * @param card
	 *            the card
	 * @param pinInfo
	 *            pinInfo data for this card
	 * @param certificate
	 *            implicitly associated certificate
	 * @param speReader
	 *            A Boolean value indicating, that the messages are to be used
	 *            for output on the card reader keypad. This requires a strongly
	 *            simplified message.
	 * @return A readable pin info prompt for card
	 */
	public static String getAuthenticationPrompt(String template, ICard card,
			IPinInfo pinInfo, IX509PublicKeyCertificate certificate,
			boolean speReader) {
		// The default prompt is built even when a template is given, because the template can
		// refer to it as prompt.default.
		String defaultPrompt = getAuthenticationPrompt(card, pinInfo,
				certificate, speReader);

		// A null or empty template returns the default prompt unchanged.
		if (StringTools.isEmpty(template)) {
			return defaultPrompt;
		}
		IStringEvaluator evaluator = TemplateEvaluator.get();
		Args rootArgs = Args.create();
		try {
			String cardLabel = card.getCardTerminal().getName();
			String pinLabel = pinInfo.getLabel();
			String certSubjectLabel = CertificateTools
					.getSubjectLabel(certificate);
			String certUsageLabel = CertificateTools.getUsageLabel(certificate);
			String certRestrictionLabel = CertificateTools
					.getRestrictionLabel(certificate);
			// The template reads these values under the prompt.* paths.
			ArgTools.putPath(rootArgs, "prompt.default", defaultPrompt); //$NON-NLS-1$
			ArgTools.putPath(rootArgs, "prompt.cardreader", cardLabel); //$NON-NLS-1$
			ArgTools.putPath(rootArgs, "prompt.pin", pinLabel); //$NON-NLS-1$
			ArgTools.putPath(rootArgs, "prompt.subject", certSubjectLabel); //$NON-NLS-1$
			ArgTools.putPath(rootArgs, "prompt.usage", certUsageLabel); //$NON-NLS-1$
			ArgTools.putPath(rootArgs, "prompt.restriction", //$NON-NLS-1$
					certRestrictionLabel);
			return (String) evaluator.evaluate(template, rootArgs);
		} catch (EvaluationException e) {
			return template;
		}
	}

	/**
	 * Get a list of certificates supported by the card holder application
	 * 
	 * @param <T>
	 * @param card
	 * @param applicationClass
	 * @param connection
	 *            have to be locked
	 * @return A list of certificates supported by the card holder application
	 * @throws CardApplicationException
	 */
	public synchronized static <T extends ICardApplication> List<ICardHolderCertificate> getCardHolderCertificates(
			ICard card, Class<T> applicationClass, ICardConnection connection)
			throws CardApplicationException {
		// The key combines the attribute and the application class, so certificates read for one
		// class are never returned for another.
		TaggedAttribute taggedAttribute = new TaggedAttribute(
				ATTR_CARDHOLDERCERTIFICATES, applicationClass);
		@SuppressWarnings("unchecked")
		List<ICardHolderCertificate> certificates = (List<ICardHolderCertificate>) card
				.getAttribute(taggedAttribute);
		// A cached list is returned without using the connection, so the connection may be null
		// once the entry exists.
		if (certificates != null) {
			return certificates;
		}
		// With no cached entry and no connection, nothing can be read.
		if (connection == null) {
			throw new CardApplicationException(
					"card holder certificates not available"); //$NON-NLS-1$
		}
		// The cast assumes the created application implements ICardHolderApplication. Any other
		// type throws ClassCastException.
		ICardHolderApplication cardHolderApplication = (ICardHolderApplication) CardProductTools
				.getCardProduct(connection)
				.createCardApplication(connection, applicationClass);
		certificates = cardHolderApplication
				.getSupportedCardHolderCertificates();
		// The method is synchronized on the class, so the check and this store are atomic across
		// all cards.
		card.setAttribute(taggedAttribute, certificates);
		return certificates;
	}

	/**
	 * Return the preferred signature application {@link Class} depending on the
	 * value of {@code signQualified}
	 * 
	 * @param signQualified
	 *            A Boolean value indicating whether the qualified signature
	 *            capabilities are necessary.
	 * @return The corresponding signature application {@link Class}
	 */
	public static Class<? extends ISignApplication> getSignApplicationType(
			boolean signQualified) {
		if (signQualified) {
			return IQSignApplication.class;
		}
		return ISignApplication.class;
	}

	/**
	 * Return the preferred signature application {@link Class} depending on the
	 * value of {@code usage}
	 * 
	 * @param usage
	 *            A {@link CertificateUsage} value indicating whether the
	 *            qualified signature capabilities are necessary.
	 * @return The corresponding signature application {@link Class}
	 */
	public static Class<? extends ICardApplication> getSignApplicationType(
			CertificateUsage usage) {
		// A null usage, or any usage without non-repudiation, falls back to ISignApplication.
		if ((usage != null)
				&& usage.isSignatureWithNonRepudiation()) {
			return IQSignApplication.class;
		}
		return ISignApplication.class;
	}

	private CardApplicationTools() {
		super();
	}

}
