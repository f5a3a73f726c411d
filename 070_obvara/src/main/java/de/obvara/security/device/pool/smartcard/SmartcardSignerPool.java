/*
 * Manages a pool of smartcard signers. A connected card is checked against the pool's state,
 * capacity and filters, its signing application is opened, one cardholder certificate is picked,
 * and the resulting signer is logged on and added to the pool. Starting and stopping a pool
 * updates a static count of running pools, which license limits are checked against, and registers
 * or unregisters the pool with the shared SmartcardPoolMonitor. configure and serialize map the
 * SPE flag and the certificate and terminal filters to and from a dom4j element.
 */
package de.obvara.security.device.pool.smartcard;

import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.pool.common.CommonSecurityFunctor;
import de.obvara.security.device.pool.signature.LicenseContext;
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
import de.obvara.tools.dom4j.ElementConfigurationException;
import de.obvara.tools.dom4j.ElementSerializationException;
import de.obvara.tools.dom4j.ElementTools;
import de.obvara.tools.dom4j.IElementSerializable;
import de.obvara.tools.dom4j.IElementSerializationHandler;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.lang.BooleanTools;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseProperty;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.NotificationBroadcasterSupport;

import org.dom4j.Element;

/**
 * The implementation of a smartcard pool
 * 
 * 
 */
public class SmartcardSignerPool extends SecurityFunctorSignPool implements
		ISmartcardPool {
	/**
	 * Number of started pools across all instances: basicStart increments it and basicStop
	 * decrements it, and checkLimitPoolSize compares the license limit against it.
	 */
	private static int active = 0;

	private static final Logger Log = PACKAGE.Log;

	private static final MessageBundle Msg = PACKAGE.Messages;

	private ICardFilter cardFilter;

	private ICardTerminalFilter cardTerminalFilter;

	private IX509CertificateFilter certificateFilter;

	/**
	 * Three-state flag: null leaves the card application's SPE settings untouched in
	 * openApplication, while true or false is pushed to it.
	 */
	private Boolean disableSPE = null;

	public SmartcardSignerPool() {
		super();
	}

	/**
	 * Never returns false; each failed check throws an AcceptException with its own message, in
	 * the order started, capacity, terminal filter, card filter. A null filter accepts everything,
	 * and a maximum pool size of -1 means unbounded.
	 */
	public boolean accept(ICard card) throws AcceptException {
		if (!isStarted()) {
			throw new AcceptException(Msg.getString(
					"SmartcardSecurityFunctorPool.ErrorAcceptNotStarted",
					getLabel()));
		}
		if (getMaxPoolSize() != -1 && getPoolSize() >= getMaxPoolSize()) {
			throw new AcceptException(
					Msg
							.getString("SmartcardSecurityFunctorPool.ErrorAcceptMaxPoolSizeReached",
									getLabel()));
		}
		if (getCardTerminalFilter() != null
				&& !getCardTerminalFilter().accept(card.getCardTerminal())) {
			throw new AcceptException(
					Msg
							.getString(
									"SmartcardSecurityFunctorPool.ErrorAcceptCardTerminalFilterNoMatch",
									getLabel(), getCardTerminalFilter()));
		}
		if (getCardFilter() != null && !getCardFilter().accept(card)) {
			throw new AcceptException(Msg.getString(
					"SmartcardSecurityFunctorPool.ErrorAcceptCardFilterNoMatch",
					getLabel(), getCardFilter()));
		}
		return true;
	}

	/**
	 * Runs the same started and capacity checks as accept(ICard) but skips the filters, then opens
	 * the application and adds a signer, so a true result means the pool has grown by one.
	 */
	public boolean accept(ICardConnection card) throws AcceptException {
		if (!isStarted()) {
			throw new AcceptException(Msg.getString(
					"SmartcardSecurityFunctorPool.ErrorAcceptNotStarted",
					getLabel()));
		}
		if (getMaxPoolSize() != -1 && getPoolSize() >= getMaxPoolSize()) {
			throw new AcceptException(
					Msg
							.getString("SmartcardSecurityFunctorPool.ErrorAcceptMaxPoolSizeReached",
									getLabel()));
		}

		boolean accepted = openApplication(card);
		return accepted;
	}

	protected void basicStart() {
		super.basicStart();
		// Both license checks run before active is incremented, so a failing check throws and
		// leaves the counter and the monitor unchanged.
		checkLimitPoolSize();
		checkLimitMaxActive();
		active++;
		SmartcardPoolMonitor.get().registerPool(this);
	}

	protected void basicStop() {
		// Decrements before unregistering and stopping, mirroring basicStart.
		active--;
		SmartcardPoolMonitor.get().unregisterPool(this);
		super.basicStop();
	}

	/**
	 * check system limits on active smartcards using the current license.
	 * 
	 * @throws LicenseException
	 *             if the limitation is violated.
	 */
	@Override
	public void checkLimitMaxActive() {
		super.checkLimitMaxActive();
		// The license limit defaults to 1 when no property is present, and -1 means unlimited.
		int limit = getLimitMaxActive();
		if (limit == -1) {
			// no limit on active devices
			return;
		}
		// A pool maxActive of -1 (unbounded) always violates a finite limit; otherwise it must not
		// exceed it. With limit 3, maxActive 5 throws and maxActive 3 passes.
		if (-1 == getMaxActive() || limit < getMaxActive()) {
			String title = Msg.getString("SmartcardSignerPool.report.title");
			String message = Msg.getString(
					"SmartcardSignerPool.reportMaximumActiveDevices", Integer
							.valueOf(getMaxActive()), Integer.valueOf(limit));
			reportError(title, message, null, 0);
			throw new LicenseException(message);
		}
	}

	/**
	 * check system limits on pool sizes using the current license.
	 * 
	 * @throws LicenseException
	 *             if the limitation is violated.
	 */
	public void checkLimitPoolSize() {
		// no limit on pool size ?
		int limit = getLimitPoolSize();
		// A license limit of -1 disables this check.
		if (limit == -1) {
			return;
		}
		// The count excludes the pool being started. With limit 2: active 1 passes and becomes 2,
		// and the next start finds 2 <= 2 and throws. With no license property the limit is 0, so
		// every start fails here.
		if (limit <= active) {
			String title = Msg
					.getString("SmartcardSignerPool.report.title");
			String message = Msg
					.getString(
							"SmartcardSignerPool.reportMaximumPoolSize", Integer.valueOf(limit));
			reportError(title, message, null, 0);
			throw new LicenseException(message);
		}
	}

	/**
	 * Compares the card certificate's signature limit with the pool's maxUsageCount; called from
	 * createSecurityFunctor before logon.
	 */
	protected void checkRestrictions(SmartcardSecurityFunctorSign signer)
			throws AcceptException {
		int maxSignatureCount = signer.getRestrictionCount();
		// A certificate allowing exactly one signature is always rejected, whatever the pool
		// settings.
		if (maxSignatureCount == 1) {
			throw new AcceptException(Msg.getString(
					"SmartcardSignerPool.failSingleSignatureCertificate",
					this.getLabel()));
		}
		if (getMaxUsageCount() == -1) {
			// no maximum usage count configured at the pool
			return;
		}
		if (maxSignatureCount <= 0) {
			// no restriction on usage count
			return;
		}
		// With maxUsageCount 100 and a card limit of 50 this throws; with 20 against 50 it passes,
		// because the pool retires the signer before the card's limit is reached.
		if (getMaxUsageCount() > maxSignatureCount) {
			throw new AcceptException(
					Msg
							.getString(
									"SmartcardSignerPool.failMaxUsageCountSurpassesCardRestriction",
									getLabel(), Integer
											.valueOf(getMaxUsageCount()),
									Integer.valueOf(maxSignatureCount)));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.tools.dom4j.IElementConfigurable#configure(org.dom4j.Element)
	 */
	public void configure(Element element) throws ElementConfigurationException {
		super.configure(element);

		// A missing attribute keeps the current value, because it is passed as the default.
		setDisableSPE(Converter.asThreeState(element
				.attributeValue("disableSPE"), getDisableSPE()));

		try {
			Element filterElement = element.element("certificateFilter");
			// Each filter is replaced only when its child element is present, so otherwise the
			// earlier filter stays; the card filter is not configured here.
			if (filterElement != null) {
				setCertificateFilter((IX509CertificateFilter) ElementTools
						.createObject(filterElement,
								IX509CertificateFilter.class, getClass()
										.getClassLoader()));
			}
			Element terminalFilterElement = element
					.element("cardTerminalFilter");
			if (terminalFilterElement != null) {
				setCardTerminalFilter((ICardTerminalFilter) ElementTools
						.createObject(terminalFilterElement,
								ICardTerminalFilter.class, getClass()
										.getClassLoader()));
			}
		} catch (ObjectCreationException e) {
			throw new ElementConfigurationException(e);
		}
	}

	protected ICardTerminalFilter createCardTerminalFilter(String filter)
			throws IOException {
		// An empty string yields null, which accept treats as "any terminal".
		if (!StringTools.isEmpty(filter)) {
			return RegexCardTerminalFilter.create(filter);
		}
		return null;
	}

	protected CommonSecurityFunctor createSecurityFunctor(ICardApplication app)
			throws AcceptException {
		ISignApplication sign = (ISignApplication) app;
		ICardHolderCertificate certificate = searchCertificate(sign);
		// searchCertificate returns null when the filter matches nothing; that case is rejected
		// here.
		if (certificate == null) {
			throw new AcceptException(Msg.getString(
					"SmartcardSignerPool.ErrorAcceptDoesNotMatch", getLabel()));
		}
		SmartcardSecurityFunctorSign signer = new SmartcardSecurityFunctorSign(
				this, sign, certificate);
		// Pool settings are copied to the signer first; restrictions are checked and logon happens
		// last, so a rejected card is never logged on.
		signer.setMaxUptime(getMaxUptime());
		signer.setMaxUsageCount(getMaxUsageCount());
		signer.setNotificationPercentage(getNotificationPercentage());
		checkRestrictions(signer);
		signer.logon();
		return signer;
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

	protected int getLimitMaxActive() {
		int limit = 1;
		LicenseProperty property = LicenseTools.getLicensePropertyMax(
				LicenseContext.get(), "digestsignerpool_maxactivedevices"); //$NON-NLS-1$
		if (property != null) {
			limit = property.getValueInt();
		}
		return limit;
	}

	protected int getLimitPoolSize() {
		int limit = 0;
		LicenseProperty property = LicenseTools.getLicensePropertyMax(
				LicenseContext.get(), "digestsignerpool_maxpoolsize"); //$NON-NLS-1$
		if (property != null) {
			limit = property.getValueInt();
		}
		return limit;
	}

	protected String getTypeDescription() {
		return Msg.getString("SmartcardSignerPool.typeDescription");
	}

	/**
	 * Unboxes the field, so callers such as openApplication check getDisableSPE() for null first.
	 */
	public boolean isDisableSPE() {
		return disableSPE;
	}

	protected NotificationBroadcasterSupport mbeanCreate() {
		return new SmartcardSignerPoolMBean(this);
	}

	protected String mbeanGetDomain() {
		return "de.obvara.signlive";
	}

	protected String mbeanGetType() {
		return "signerpool";
	}

	protected boolean openApplication(ICardConnection card)
			throws AcceptException {
		if (Log.isLoggable(Level.FINE)) {
			Log.fine("" + this + " open application");
		}
		Class<ISignApplication> applicationType = getApplicationType();
		try {
			ICardApplication application = CardProductTools.getCardProduct(card)
					.createCardApplication(card, applicationType);
			if (Log.isLoggable(Level.FINE)) {
				Log.fine("" + this + " opened application");
			}
			// With disableSPE false, enforcement follows the environment setting; with true,
			// enforcement is switched off whatever the environment says.
			if (getDisableSPE() != null) {
				application.setEnforceSPE(SmartcardEnvironment.get()
						.isEnforceSPE()
						&& !isDisableSPE());
				application.setDisableSPE(isDisableSPE());
			}
			securityFunctorAdd(createSecurityFunctor(application));
			return true;
		} catch (AcceptException e) {
			throw e;
		} catch (Exception e) {
			if (Log.isLoggable(Level.FINE)) {
				Log.fine("" + this + " can't open application");
			}
			throw new AcceptException(Msg.getString(
					"SmartcardSecurityFunctorPool.ErrorAcceptCantOpenApplication",
					getLabel()));
		}
	}

	public void refresh() {
		SmartcardPoolMonitor.get().refresh(this);
	}

	protected ICardHolderCertificate searchCertificate(ICardApplication app)
			throws AcceptException {
		IX509CertificateFilter filter = getCertificateFilter();
		// Only applications exposing cardholder certificates can back a signer.
		if (!(app instanceof ICardHolderApplication)) {
			throw new AcceptException(Msg.getString(
					"SmartcardSecurityFunctorPool.ErrorAcceptNoCertificates",
					getLabel()));
		}
		List<ICardHolderCertificate> certList = ((ICardHolderApplication) app)
				.getSupportedCardHolderCertificates();
		// Without a filter the card must carry a single certificate; more than one is ambiguous
		// and rejected.
		if (filter == null) {
			if (certList.size() > 1) {
				throw new AcceptException(
						Msg
								.getString(
										"SmartcardSecurityFunctorPool.ErrorAcceptNoCertificateSelector",
										getLabel()));
			}
			// no filter, use the only certificate
			return certList.get(0);
		}
		ICardHolderCertificate ret = null;
		// Scans the whole list so that a second match is detected; the result is null for no match
		// and the sole match otherwise.
		for (ICardHolderCertificate cert : certList) {
			if (filter.accept(cert)) {
				if (ret != null) {
					throw new AcceptException(
							Msg
									.getString(
											"SmartcardSecurityFunctorPool.ErrorAcceptCertificateSelectorNotUnique",
											getLabel(),
											getCertificateFilter()));
				}
				ret = cert;
			}
		}
		return ret;
	}

	public void serialize(Element element) throws ElementSerializationException {
		super.serialize(element);

		// Writes null, true or false in the three-state form that configure reads back.
		element.addAttribute("disableSPE", BooleanTools
				.toStringThreeState(getDisableSPE()));

		IX509CertificateFilter certfilter = getCertificateFilter();
		if (certfilter != null) {
			Element filterElement = element.addElement("certificateFilter");
			// A filter is written by itself if it can serialize, otherwise by its factory if that
			// factory is a serialization handler; if neither applies, an empty element is left.
			if (certfilter instanceof IElementSerializable) {
				((IElementSerializable) certfilter).serialize(filterElement);
			} else if (certfilter instanceof IFactorySupport) {
				IFactory<?> factory = ((IFactorySupport<?>) certfilter)
						.getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(
							certfilter, filterElement);
				}
			}
		}

		ICardTerminalFilter terminalFilter = getCardTerminalFilter();
		if (terminalFilter != null) {
			Element terminalFilterElement = element
					.addElement("cardTerminalFilter");
			if (terminalFilter instanceof IElementSerializable) {
				((IElementSerializable) terminalFilter)
						.serialize(terminalFilterElement);
			} else if (terminalFilter instanceof IFactorySupport) {
				IFactory<?> factory = ((IFactorySupport<?>) terminalFilter)
						.getFactory();
				if (factory instanceof IElementSerializationHandler) {
					((IElementSerializationHandler) factory).serialize(
							terminalFilter, terminalFilterElement);
				}
			}
		}
	}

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
