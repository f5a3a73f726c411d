/*
 * Admits smartcards into a signing pool. Each card or card connection is checked against pool
 * state, capacity and optional terminal and card filters. A sign application is then opened,
 * exactly one card holder certificate is chosen, and a logged-on signing functor is added to the
 * pool. Starting a pool checks licence limits against a static count of started pools that every
 * instance shares, and start and stop register and unregister the pool with the shared
 * SmartcardPoolMonitor. Filters and the three-state SPE setting are read in configure and written
 * back in serialize under the same element and attribute names.
 */
package de.obvara.security.device.pool.smartcard;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.pool.common.CommonSecurityFunctor;
import de.obvara.security.device.pool.signature.SecurityFunctorSignPool;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardFilter;
import de.obvara.security.smartcard.card.ICardTerminalFilter;
import de.obvara.security.smartcard.card.RegexCardTerminalFilter;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.infoset.IElementSerializationHandler;
import de.obvara.tools.lang.BooleanTools;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseProperty;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.NotificationBroadcasterSupport;

/**
 * A pool of smartcard devices.
 * </p>
 * 
 */
public class SmartcardSignerPool extends SecurityFunctorSignPool implements
		ISmartcardPool {

	/**
	 * Number of pools currently started, shared by all instances; basicStart raises it only after
	 * the licence checks pass, and basicStop lowers it.
	 */
	static private int active = 0;

	private static final Logger Log = PACKAGE.Log;

	private static final MessageBundle Msg = PACKAGE.Messages;

	private ICardFilter cardFilter;

	private ICardTerminalFilter cardTerminalFilter;

	private IX509CertificateFilter certificateFilter;

	/**
	 * Three-state: null leaves the SPE settings of opened applications untouched, while true or
	 * false is pushed to them in openApplication.
	 */
	private Boolean disableSPE = null;

	/**
	 * Never returns false: each failed check throws an AcceptException whose message names the
	 * pool. Checks run in the order started, capacity, terminal filter, card filter. A max pool
	 * size of -1 means no capacity limit; with a max of 4 and 4 devices pooled, the card is
	 * refused.
	 */
	@Override
	public boolean accept(ICard card) throws AcceptException {
		if (!isStarted()) {
			String message = Msg.getString(
					"SmartcardSecurityFunctorPool.ErrorAcceptNotStarted", //$NON-NLS-1$
					new Object[] { getLabel() });
			throw new AcceptException(message);
		}
		if ((getMaxPoolSize() != -1) && (getPoolSize() >= getMaxPoolSize())) {
			String message = Msg
					.getString(
							"SmartcardSecurityFunctorPool.ErrorAcceptMaxPoolSizeReached", //$NON-NLS-1$
							new Object[] { getLabel() });
			throw new AcceptException(message);
		}
		// A null filter accepts every terminal, and the same holds for the card filter below.
		if ((getCardTerminalFilter() != null)
				&& !getCardTerminalFilter().accept(card.getCardTerminal())) {
			String message = Msg
					.getString(
							"SmartcardSecurityFunctorPool.ErrorAcceptCardTerminalFilterNoMatch", //$NON-NLS-1$
							new Object[] { getLabel(),
									getCardTerminalFilter() });
			throw new AcceptException(message);
		}
		if ((getCardFilter() != null) && !getCardFilter().accept(card)) {
			String message = Msg
					.getString(
							"SmartcardSecurityFunctorPool.ErrorAcceptCardFilterNoMatch", //$NON-NLS-1$
							new Object[] { getLabel(), getCardFilter() });
			throw new AcceptException(message);
		}
		return true;
	}

	/**
	 * Unlike accept(ICard), no terminal or card filter is applied here. After the state and
	 * capacity checks, the result comes from openApplication, which returns true or throws.
	 */
	@Override
	public boolean accept(ICardConnection connection) throws AcceptException {
		if (!isStarted()) {
			String message = Msg.getString(
					"SmartcardSecurityFunctorPool.ErrorAcceptNotStarted", //$NON-NLS-1$
					new Object[] { getLabel() });
			throw new AcceptException(message);
		}
		if ((getMaxPoolSize() != -1) && (getPoolSize() >= getMaxPoolSize())) {
			String message = Msg
					.getString(
							"SmartcardSecurityFunctorPool.ErrorAcceptMaxPoolSizeReached", //$NON-NLS-1$
							new Object[] { getLabel() });
			throw new AcceptException(message);
		}
		return openApplication(connection);

	}

	@Override
	protected void basicStart() {
		// The superclass starts first. If a licence check then throws, active is not incremented
		// and the pool is not registered with the monitor.
		super.basicStart();
		checkLimitPoolSize();
		checkLimitMaxActive();
		active++;
		SmartcardPoolMonitor.get().registerPool(this);
	}

	@Override
	protected void basicStop() {
		// The counter and the monitor registration are undone before the superclass stops.
		active--;
		SmartcardPoolMonitor.get().unregisterPool(this);
		super.basicStop();
	}

	/**
	 * License: digestsignerpool_maxactivedevices
	 * 
	 */
	@Override
	public void checkLimitMaxActive() {
		super.checkLimitMaxActive();
		int limitMaxActive = getLimitMaxActive();
		// A licence limit of -1 means unlimited. Otherwise the configured max active must be
		// bounded and must not exceed the limit: a limit of 2 with max active 3 fails, with 2
		// passes, and an unbounded max active of -1 always fails. The error is reported first,
		// then thrown as a LicenseException.
		if (limitMaxActive != -1) {
			if (-1 == getMaxActive() || limitMaxActive < getMaxActive()) {
				String title = Msg.getString("SmartcardSignerPool.report.title"); //$NON-NLS-1$
				String message = Msg.getString(
						"SmartcardSignerPool.reportMaximumActiveDevices", getMaxActive(), limitMaxActive); //$NON-NLS-1$
				reportError(title, message, null, 0);
				throw new LicenseException(message);
			}
		}
	}

	/**
	 * Compares the licence limit with pools already started, because basicStart calls this before
	 * incrementing active. With a limit of 2 and two pools running, a third start throws. A limit
	 * of -1 disables the check.
	 */
	public void checkLimitPoolSize() {
		int limitPoolSize = getLimitPoolSize();
		if (limitPoolSize != -1 && limitPoolSize <= active) {
			String title = Msg.getString("SmartcardSignerPool.report.title"); //$NON-NLS-1$
			String message = Msg.getString(
					"SmartcardSignerPool.reportMaximumPoolSize", limitPoolSize); //$NON-NLS-1$
			reportError(title, message, null, 0);
			throw new LicenseException(message);
		}
	}

	/**
	 * Runs before logon in createSecurityFunctor, so a card is rejected before authentication is
	 * requested. A restriction count of exactly 1 is always refused. Otherwise, a max usage count
	 * of -1 ends the check, and a positive restriction count must be at least the max usage count:
	 * restriction 100 with max usage 150 fails, with 100 passes. Restriction counts of 0 or below
	 * skip the comparison.
	 */
	protected void checkRestrictions(SmartcardSecurityFunctorSign sign)
			throws AcceptException {
		int restrictionCount = sign.getRestrictionCount();
		if (restrictionCount == 1) {
			String message = Msg.getString(
					"SmartcardSignerPool.failSingleSignatureCertificate", //$NON-NLS-1$
					getLabel());
			throw new AcceptException(message);
		}
		if (getMaxUsageCount() == -1) {
			return;
		}
		if (restrictionCount > 0 && getMaxUsageCount() > restrictionCount) {
			String message = Msg.getString(
					"SmartcardSignerPool.failMaxUsageCountSurpassesCardRestriction", //$NON-NLS-1$
					getLabel(), getMaxUsageCount(), restrictionCount);
			throw new AcceptException(message);
		}
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);
		// The current value is passed as the default, so an absent attribute keeps what was set
		// before.
		setDisableSPE(Converter.asThreeState(config.attributeValue(
				"disableSPE", null), getDisableSPE()));
		// Only the certificate and card terminal filters are built from child elements. An absent
		// element leaves the current filter in place, and a creation failure is wrapped in a
		// ConfigurationException.
		try {
			IElement certificateFilter = config.element("certificateFilter");
			if (certificateFilter != null) {
				setCertificateFilter((IX509CertificateFilter) ElementTools
						.createObject(certificateFilter,
								IX509CertificateFilter.class, getContext()));
			}
			IElement cardTerminalFilter = config.element("cardTerminalFilter");
			if (cardTerminalFilter != null) {
				setCardTerminalFilter((ICardTerminalFilter) ElementTools
						.createObject(cardTerminalFilter,
								ICardTerminalFilter.class, getContext()));
			}
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	/**
	 * An empty pattern yields null, which accept treats as no terminal filtering; any other
	 * pattern becomes a regex terminal filter.
	 */
	protected ICardTerminalFilter createCardTerminalFilter(String pattern)
			throws IOException {
		if (!StringTools.isEmpty(pattern)) {
			return RegexCardTerminalFilter.create(pattern);
		}
		return null;
	}

	@Override
	protected CommonSecurityFunctor createSecurityFunctor(
			ICardApplication application) throws AcceptException {
		ISignApplication signApplication = (ISignApplication) application;
		ICardHolderCertificate certificate = searchCertificate(signApplication);
		// Null means the certificate filter matched none of the card's certificates. With no
		// filter, a card without certificates already throws inside searchCertificate.
		if (certificate == null) {
			String message = Msg
					.getString(
							"SmartcardSignerPool.ErrorAcceptDoesNotMatch", getLabel()); //$NON-NLS-1$
			throw new AcceptException(message);
		}
		SmartcardSecurityFunctorSign result = new SmartcardSecurityFunctorSign(
				this, signApplication, certificate);
		// Pool limits are copied into the functor before checkRestrictions, so the card's
		// restriction count is compared with the pool's max usage count.
		result.setMaxUptime(getMaxUptime());
		result.setMaxUsageCount(getMaxUsageCount());
		result.setNotificationPercentage(getNotificationPercentage());
		checkRestrictions(result);
		// Notifications bracket logon so monitoring sees both the request and its outcome. On
		// failure the AcceptException is rethrown unchanged after the failure notification.
		mbeanSendNotification(
				"device.authenticationRequired", "Poolgerät '"+result.getLabel()+"' braucht Authentisierung"); //$NON-NLS-1$
		try {
			result.logon();
			mbeanSendNotification(
					"device.authenticationFinished", "Poolgerät '"+result.getLabel()+"' Authentisierung erfolgreich"); //$NON-NLS-1$
		} catch (AcceptException e) {
			mbeanSendNotification(
					"device.authenticationFailed", "Poolgerät '"+result.getLabel()+"' Authentisierung gescheitert ("+e.getLocalizedMessage()+")"); //$NON-NLS-1$
			throw e;
		}
		return result;
	}

	protected Class<ISignApplication> getApplicationType() {
		return ISignApplication.class;
	}

	public ICardFilter getCardFilter() {
		return cardFilter;
	}

	public ICardTerminalFilter getCardTerminalFilter() {
		return cardTerminalFilter;
	}

	public IX509CertificateFilter getCertificateFilter() {
		return certificateFilter;
	}

	public Boolean getDisableSPE() {
		return disableSPE;
	}

	/**
	 * Licence cap on active devices, taken from the max of a licence property; without the
	 * property the limit defaults to 1.
	 */
	protected int getLimitMaxActive() {
		int limit = 1;
		LicenseProperty prop = LicenseEnvironment
				.getLicensePropertyMax("digestsignerpool_maxactivedevices"); //$NON-NLS-1$
		if (prop != null) {
			limit = prop.getValueInt();
		}
		return limit;
	}

	/**
	 * Without the licence property the limit is 0, which checkLimitPoolSize treats as already
	 * reached because active starts at 0.
	 */
	protected int getLimitPoolSize() {
		int limit = 0;
		LicenseProperty prop = LicenseEnvironment
				.getLicensePropertyMax("digestsignerpool_maxpoolsize"); //$NON-NLS-1$
		if (prop != null) {
			limit = prop.getValueInt();
		}
		return limit;
	}

	@Override
	protected String getTypeDescription() {
		return Msg.getString("SmartcardSignerPool.typeDescription");
	}

	/**
	 * Unboxes disableSPE; openApplication calls this only after checking getDisableSPE for null.
	 */
	public boolean isDisableSPE() {
		return disableSPE;
	}

	@Override
	protected NotificationBroadcasterSupport mbeanCreate() {
		return new SmartcardSignerPoolMBean(this);
	}

	@Override
	protected String mbeanGetDomain() {
		return "de.obvara.signlive";
	}

	@Override
	protected String mbeanGetType() {
		return "signerpool";
	}

	/**
	 * Create a {@linkplain ICardApplication} on connection,
	 * 
	 * @param connection
	 * @throws AcceptException
	 */
	protected boolean openApplication(ICardConnection connection)
			throws AcceptException {
		if (Log.isLoggable(Level.FINE)) {
			Log.fine("" + this + " open application");
		}
		Class<ISignApplication> applicationType = getApplicationType();
		try {
			// The card product found for the connection builds an application of the requested
			// type. The resulting functor is added to the pool only if certificate selection,
			// restriction checks and logon all pass.
			ICardApplication application = CardProductTools
					.getCardProduct(connection).createCardApplication(
							connection, applicationType);
			if (Log.isLoggable(Level.FINE)) {
				Log.fine("" + this + " opened application");
			}
			// SPE is enforced only when the environment enforces it and the pool does not disable
			// it. With the environment enforcing, disableSPE false gives enforce true and
			// disableSPE true gives false. With disableSPE null the application keeps its own
			// settings.
			if (getDisableSPE() != null) {
				application
						.setEnforceSPE(SmartcardEnvironment.get().isEnforceSPE()
								&& !isDisableSPE());
				application.setDisableSPE(isDisableSPE());
			}
			CommonSecurityFunctor securityFunctor = createSecurityFunctor(application);
			securityFunctorAdd(securityFunctor);
			return true;
		} catch (AcceptException e) {
			throw e;
		} catch (Exception e) {
			if (Log.isLoggable(Level.FINE)) {
				Log.fine("" + this + " can't open application");
			}
			String message = Msg.getString(
					"SmartcardSecurityFunctorPool.ErrorAcceptCantOpenApplication", //$NON-NLS-1$
					new Object[] { getLabel() });
			throw new AcceptException(message);
		}

	}

	public void refresh() {
		SmartcardPoolMonitor.get().refresh(this);
	}

	/**
	 * Search for a certificate in the implied {@linkplain ICardApplication}
	 * that matches the {@linkplain #getCertificateFilter()}.
	 * 
	 * @param application
	 * @return The certificate or <code>null</code>.
	 */
	protected ICardHolderCertificate searchCertificate(
			ICardApplication application) throws AcceptException {
		// Without a filter the card must hold exactly one certificate, and none or two or more
		// throws. With a filter at most one certificate may match: two matches throw, one is
		// returned, and none returns null for the caller to reject.
		IX509CertificateFilter filter = getCertificateFilter();
		// An application that cannot list card holder certificates is refused with the same
		// message as a card without certificates.
		if (!(application instanceof ICardHolderApplication)) {
			String message = Msg
					.getString(
							"SmartcardSecurityFunctorPool.ErrorAcceptNoCertificates", getLabel()); //$NON-NLS-1$
			throw new AcceptException(message);

		}
		List<ICardHolderCertificate> supportedCertificates = ((ICardHolderApplication) application)
				.getSupportedCardHolderCertificates();
		if (filter == null) {
			if (supportedCertificates.isEmpty()) {
				String message = Msg
						.getString(
								"SmartcardSecurityFunctorPool.ErrorAcceptNoCertificates", getLabel()); //$NON-NLS-1$
				throw new AcceptException(message);
			}
			if (supportedCertificates.size() > 1) {
				String message = Msg
						.getString(
								"SmartcardSecurityFunctorPool.ErrorAcceptNoCertificateSelector", getLabel()); //$NON-NLS-1$
				throw new AcceptException(message);
			}
			return supportedCertificates.get(0);
		}
		ICardHolderCertificate result = null;
		for (ICardHolderCertificate certificate : supportedCertificates) {
			if (filter.accept(certificate)) {
				if (result != null) {
					String message = Msg
							.getString(
									"SmartcardSecurityFunctorPool.ErrorAcceptCertificateSelectorNotUnique", getLabel(), getCertificateFilter()); //$NON-NLS-1$
					throw new AcceptException(message);
				}
				result = certificate;
			}
		}
		return result;
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		super.serialize(element);
		// Written in three-state form, matching the attribute that configure reads.
		element.setAttributeValue("disableSPE", BooleanTools
				.toStringThreeState(getDisableSPE()));
		IX509CertificateFilter certificateFilter = getCertificateFilter();
		if (certificateFilter != null) {
			// The child element is created before the serialization route is known. A filter that
			// neither serializes itself nor has a serializing factory therefore leaves an empty
			// certificateFilter element.
			IElement certificateFilterElement = element
					.newElement("certificateFilter");
			if (certificateFilter instanceof IElementSerializable) {
				((IElementSerializable) certificateFilter)
						.serialize(certificateFilterElement);
			} else if (certificateFilter instanceof IFactorySupport) {
				IFactory factory = ((IFactorySupport) certificateFilter)
						.getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(
							certificateFilter, certificateFilterElement);
				}
			}
		}
		ICardTerminalFilter cardTerminalFilter = getCardTerminalFilter();
		if (cardTerminalFilter != null) {
			IElement cardTerminalFilterElement = element
					.newElement("cardTerminalFilter");
			// Same two routes as the certificate filter: either the filter serializes itself, or
			// its factory does if that factory is a serialization handler.
			if (cardTerminalFilter instanceof IElementSerializable) {
				((IElementSerializable) cardTerminalFilter)
						.serialize(cardTerminalFilterElement);
			} else if (cardTerminalFilter instanceof IFactorySupport) {
				IFactory factory = ((IFactorySupport) cardTerminalFilter)
						.getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(
							cardTerminalFilter, cardTerminalFilterElement);
				}
			}
		}
	}

	/**
	 * Read only by accept(ICard), where null accepts every card.
	 */
	public void setCardFilter(ICardFilter cardFilter) {
		this.cardFilter = cardFilter;
	}

	public void setCardTerminalFilter(ICardTerminalFilter cardTerminalFilter) {
		this.cardTerminalFilter = cardTerminalFilter;
	}

	public void setCertificateFilter(IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	public void setDisableSPE(Boolean disableSPE) {
		this.disableSPE = disableSPE;
	}

}
