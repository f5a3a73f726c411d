package de.obvara.security.device.smartcard.device;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CertificatePeriodValidator;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgsConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsConfigurable;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.validation.ValidationResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Implementation of a principal provider where principals can be selected from
 * a smartcard. Support for one or more {@link ICardApplication} types is
 * supported via "method inheritance" with overriding methods.
 */
public abstract class CommonPrincipalSelector extends
		AbstractCardArtifactSelector<IPrincipal> implements IArgsConfigurable {

	private static final String ARG_CERTIFICATE_EXPIRATION_WARNING_DAYS_IN_ADVANCE = "certificateExpirationWarningDaysInAdvance";

	private static final String ARG_CERTIFICATE_VALIDATION_STRICT = "certificateValidationStrict";

	private static final String ARG_PRINCIPAL_FILTER = "principalFilter";

	// number of days in advance to expire to create a
	// certificate_expires_in_advance notice
	private int certificateExpirationWarningDaysInAdvance = 30;

	private boolean certificateValidationStrict = true;

	/**
	 * Null means no filtering. setCertificateFilter stores an empty list as null.
	 */
	private List<? extends IX509CertificateFilter> certificateFilter;

	public CommonPrincipalSelector(SmartcardDevice device) {
		super(device);
		// Marks the task asynchronous, since compute only starts the connection and the result
		// arrives through the callbacks.
		setAsynch(true);
	}

	@Override
	public void configure(IArgs args) throws ArgsConfigurationException {
		super.configure(args);
		String lCertificateFilterExpression = ArgTools.getString(args,
				ARG_PRINCIPAL_FILTER, null);
		if (!StringTools.isEmpty(lCertificateFilterExpression)) {
			// A filter expression that fails to parse is only logged, and the previous filter
			// stays in effect.
			try {
				X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();
				certificateFilter = serializer
						.deserializeList(lCertificateFilterExpression);
			} catch (IOException e) {
				Log
						.log(Level.WARNING, "parsing cardHolderFilter '"
								+ lCertificateFilterExpression + "' failed: "
								+ e.getLocalizedMessage());
			}
		}
		certificateExpirationWarningDaysInAdvance = ArgTools.getInt(args,
				ARG_CERTIFICATE_EXPIRATION_WARNING_DAYS_IN_ADVANCE,
				certificateExpirationWarningDaysInAdvance);
		certificateValidationStrict = ArgTools.getBoolean(args,
				ARG_CERTIFICATE_VALIDATION_STRICT,
				certificateValidationStrict);
	}

	/**
	 * Validate the {@link IX509Certificate} supported as part of
	 * {@link ICardApplication}.
	 * 
	 * @param certificate
	 * 
	 * @return {@link ValidationResult}
	 */
	protected ValidationResult validateCertificate(IX509Certificate certificate) {
		// A new validator is built on each call, so later changes to strictness or the warning
		// days apply to the next certificate.
		CertificatePeriodValidator certificatePeriodValidator = new CertificatePeriodValidator();
		certificatePeriodValidator.setStrict(isCertificateValidationStrict());
		certificatePeriodValidator.setAddSubjectLabel(false);
		certificatePeriodValidator
				.setExpirationWarningPeriod(getCertificateExpirationWarningPeriod());
		ValidationResult certificateValidationResult = certificatePeriodValidator
				.validate(certificate);
		return certificateValidationResult;
	}

	/**
	 * Create a {@link IPrincipal} from a selected {@link IX509Certificate}.
	 * 
	 * @param certificate
	 * 
	 * @return {@link IPrincipal}
	 */
	protected IPrincipal createPrincipal(IX509Certificate certificate) {
		// Validation runs before the device creates the principal. Its notices are copied onto the
		// principal.
		ValidationResult certificateValidationResult = validateCertificate(certificate);
		IPrincipal lPrincipal = getDevice().createPrincipal(certificate);
		if (lPrincipal == null) {
			// A null principal is dropped by selectPrincipals.
			return null;
		}
		for (Notice notice : (List<Notice>) (List) certificateValidationResult
				.getNotices()) {
			lPrincipal.getNotices().add(notice);
		}
		return lPrincipal;
	}

	/**
	 * Apply the configured certificate filter to a collection of
	 * {@link IX509Certificate}s.
	 * 
	 * @param certificates
	 * @return The filtered {@link List}
	 */
	protected List<? extends IX509Certificate> filter(
			List<? extends IX509Certificate> certificates) {
		// Null or empty input gives a fresh empty list, never null.
		if (certificates == null || certificates.isEmpty()) {
			return Collections.emptyList();
		}
		List<? extends IX509CertificateFilter> certificateFilter = getCertificateFilter();
		if (certificateFilter == null) {
			// no filter set
			return certificates;
		}
		List<IX509Certificate> filteredCollection = new ArrayList<IX509Certificate>(
				certificates.size());
		// A certificate is kept if any filter accepts it, and input order is preserved. Example:
		// filters [A, B]; c1 is accepted only by B and c2 by none, so the result is [c1].
		for (IX509Certificate certificate : certificates) {
			for (IX509CertificateFilter x509CertificateFilter : certificateFilter) {
				if (x509CertificateFilter.accept(certificate)) {
					filteredCollection.add(certificate);
					break;
				}
			}
		}
		return filteredCollection;
	}

	public int getCertificateExpirationWarningPeriod() {
		return certificateExpirationWarningDaysInAdvance;
	}

	public List<? extends IX509CertificateFilter> getCertificateFilter() {
		synchronized (this) {
			return certificateFilter;
		}
	}

	/**
	 * Select all the principals provided (supported) by the card application
	 * used to communicate with the card.
	 * <p>
	 * This method will throw {@link CardApplicationNotSupported} exception if
	 * the card product can not be determined.
	 * 
	 * @see ICardApplication
	 */
	@Override
	protected List<IPrincipal> selectCardArtificats(ICardConnection connection)
			throws CardApplicationException {
		ICardProduct cardProduct;
		try {
			cardProduct = CardProductTools.getCardProduct(connection);
		} catch (CardException e) {
			// A product lookup failure is reported as unsupported for the configured application
			// type.
			throw new CardApplicationNotSupported(getCardApplicationType());
		}
		ICardApplication cardApplication = cardProduct
				.createCardApplication(connection, getCardApplicationType());
		return selectPrincipals(cardApplication);
	}

	public boolean isCertificateValidationStrict() {
		return certificateValidationStrict;
	}

	/**
	 * Select all the certificates provided (supported) by the card application
	 * used to communicate with the card.
	 * 
	 * @see ICardApplication
	 */
	protected List<? extends IX509Certificate> selectCertificates(
			ICardApplication cardApplication) {
		// The base class supplies no certificates, so selectPrincipals returns an empty list
		// without a notice; subclasses override this.
		return new ArrayList<IX509Certificate>();
	}

	/**
	 * Select all the principals provided (supported) by the card application
	 * used to communicate with the card.
	 * 
	 * @see ICardApplication
	 */
	protected List<IPrincipal> selectPrincipals(ICardApplication cardApplication) {
		List<? extends IX509Certificate> currentCertificateCollection = selectCertificates(cardApplication);
		if (currentCertificateCollection == null
				|| currentCertificateCollection.isEmpty()) {
			// No certificates on the card gives an empty result without a notice.
			return Collections.emptyList();
		}
		List<? extends IX509Certificate> filteredCertificateCollection = filter(currentCertificateCollection);
		// Certificates existed but none passed the filter, which is reported to the device as a
		// filter mismatch.
		if (filteredCertificateCollection.isEmpty()) {
			String baseMessage = Msg
					.getString("CommonPrincipalSelector.FilterMismatch");
			getDevice().getNotices().add(
					new Notice(10, baseMessage, null));
			return Collections.emptyList();
		}
		List<IPrincipal> result = new ArrayList<IPrincipal>();
		for (IX509Certificate certificate : filteredCertificateCollection) {
			IPrincipal principal = createPrincipal(certificate);
			if (principal != null) {
				result.add(principal);
			}
		}
		return result;
	}

	public void setCertificateExpirationWarningDaysInAdvance(
			int certificateExpirationWarningDaysInAdvance) {
		this.certificateExpirationWarningDaysInAdvance = certificateExpirationWarningDaysInAdvance;
	}

	public void setCertificateFilter(
			List<? extends IX509CertificateFilter> certificateFilter) {
		synchronized (this) {
			if (certificateFilter == null || certificateFilter.isEmpty()) {
				this.certificateFilter = null;
			} else {
				this.certificateFilter = certificateFilter;
			}
		}

	}

	public void setCertificateValidationStrict(boolean certificateValidationStrict) {
		this.certificateValidationStrict = certificateValidationStrict;
	}
}
