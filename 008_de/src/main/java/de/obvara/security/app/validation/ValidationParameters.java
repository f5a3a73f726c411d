/*
 * Holds the inputs of one certificate validation run: trust anchors, extra certificates, the date
 * to test, key purpose and usages, initial policies, a CRL source, depth and free-form attributes.
 * Most getters create a default on first read and store it, so an unset instance still yields
 * empty certificate providers, an empty policy set, a CRL source with no entries and the current
 * time. The default validity model depends on whether a date was set explicitly, so setDateToTest
 * has to run before the first getValidityModel call. copy duplicates another instance for a
 * separate run.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.IX509CRLSelector;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.date.DateEnvironment;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of IValidationParameters.
 * 
 */
public class ValidationParameters implements IValidationParameters {

	private ICertificateProvider additionalCerts;

	private ICertificateProvider trustedCerts;

	private Date dateToTest;

	private EnumValidityModel validityModel;

	private EnumKeyPurpose keyPurpose;

	private Set<String> initialPolicies;

	private ICRLProvider crlProvider;

	private IExtendedValidationData extendedValidationData;

	private int depth = 0;

	/**
	 * True only after setDateToTest received a non-null date; getValidityModel reads it to pick
	 * its default.
	 */
	private boolean dateSet;

	private final AttributeMap attributes = new AttributeMap();

	public ValidationParameters() {
		super();
	}

	/**
	 * Reads the source through its getters, so a ValidationParameters source fixes its own
	 * defaults first. For example, an unset validity model is chosen on the source and then passed
	 * on. The date is cloned and the policies go into a new set, while providers, key usages and
	 * validation data are shared by reference. Attributes are copied only from this class, whose
	 * own map supplies the keys.
	 */
	public static ValidationParameters copy(IValidationParameters source) {
		ValidationParameters target = new ValidationParameters();
		target.setAdditionalCerts(source.getAdditionalCerts());
		target.setTrustedCerts(source.getTrustedCerts());
		// Using basicGetDateToTest keeps an unset date unset, so the copy takes its own current
		// time when first read.
		if (source.basicGetDateToTest() != null) {
			target.setDateToTest((Date) source.basicGetDateToTest().clone());
		}
		target.setInitialPolicies(new HashSet<String>(source
				.getInitialPolicies()));
		target.setKeyPurpose(source.getKeyPurpose());
		target.setExtendedKeyUsageIDs(source.getExtendedKeyUsageIDs());
		target.setCRLProvider(source.getCRLProvider());
		target.setExtendedValidationData(source.getExtendedValidationData());
		target.setDepth(source.getDepth());
		target.setValidityModel(source.getValidityModel());
		if (source instanceof ValidationParameters) {
			for (Object key : ((ValidationParameters) source).attributes
					.getKeys()) {
				target.setAttribute(key, source.getAttribute(key));
			}
		}
		return target;
	}

	@Override
	public Date basicGetDateToTest() {
		return dateToTest;
	}

	@Override
	public ICertificateProvider getAdditionalCerts() {
		// The empty set goes through setAdditionalCerts(Collection) and is wrapped in a
		// CollectionCertificateProvider.
		if (additionalCerts == null) {
			setAdditionalCerts(Collections.EMPTY_SET);
		}
		return additionalCerts;
	}

	@Override
	public Object getAttribute(Object attributeKey) {
		return attributes.getAttribute(attributeKey);
	}

	public ICRLProvider getCRLProvider() {
		if (crlProvider == null) {
			// The default source answers every lookup with an empty list, so validation sees no
			// CRLs.
			crlProvider = new ICRLProvider() {
				@SuppressWarnings("unchecked")
				public Collection lookupCRLs(IX509CRLSelector selector,
						String group) throws IOException {
					return Collections.EMPTY_LIST;
				}
			};
		}
		return crlProvider;
	}

	public Date getDateToTest() {
		// The current time is stored, so repeated calls return the same instant. dateSet stays
		// false, so the default model still treats the date as not chosen.
		if (basicGetDateToTest() == null) {
			dateToTest = DateEnvironment.get().now();
			dateSet = false;
		}
		return basicGetDateToTest();
	}

	@Override
	public int getDepth() {
		return depth;
	}

	public IExtendedValidationData getExtendedValidationData() {
		return extendedValidationData;
	}

	public Set<String> getInitialPolicies() {
		if (initialPolicies == null) {
			initialPolicies = new HashSet<String>();
		}
		return initialPolicies;
	}

	public EnumKeyPurpose getKeyPurpose() {
		return keyPurpose;
	}

	@Override
	public ICertificateProvider getTrustedCerts() {
		if (trustedCerts == null) {
			setTrustedCerts(Collections.EMPTY_SET);
		}
		return trustedCerts;
	}

	@Override
	public EnumValidityModel getValidityModel() {
		if (validityModel == null) {
			// Once chosen, the model is stored. A fresh instance read here keeps SHELL_FALLBACK
			// even if a date is set afterwards.
			if (dateSet) {
				validityModel = EnumValidityModel.HYBRID_FALLBACK;
			} else {
				validityModel = EnumValidityModel.SHELL_FALLBACK;
			}
		}
		return validityModel;
	}

	@Override
	public Object removeAttribute(Object attributeKey) {
		return attributes.removeAttribute(attributeKey);
	}

	public void setAdditionalCerts(Collection certs) {
		setAdditionalCerts(new CollectionCertificateProvider(certs));
	}

	public void setAdditionalCerts(ICertificateProvider additionalCerts) {
		this.additionalCerts = additionalCerts;
	}

	@Override
	public Object setAttribute(Object attributeKey, Object attributeValue) {
		return attributes.setAttribute(attributeKey, attributeValue);
	}

	public void setCRLProvider(ICRLProvider crlProvider) {
		this.crlProvider = crlProvider;
	}

	/**
	 * Set the date to test. If not set the current date of the system is used.
	 * 
	 * @param dateToTest
	 *            The date to test for validity
	 */
	public void setDateToTest(Date dateToTest) {
		this.dateToTest = dateToTest;
		// A null date returns to the unset state, letting getDateToTest take the current time
		// again.
		this.dateSet = dateToTest != null;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setExtendedValidationData(
			IExtendedValidationData extendedValidationData) {
		this.extendedValidationData = extendedValidationData;
	}

	public void setInitialPolicies(Set<String> initialPolicies) {
		this.initialPolicies = initialPolicies;
	}

	public void setKeyPurpose(EnumKeyPurpose keyPurpose) {
		this.keyPurpose = keyPurpose;
	}

	/**
	 * Set the list of trusted certificates.
	 * 
	 * @param trustedCerts
	 *            list of trusted certificates
	 */
	public void setTrustedCerts(Collection trustedCerts) {
		setTrustedCerts(new CollectionCertificateProvider(trustedCerts));
	}

	public void setTrustedCerts(ICertificateProvider trustedCerts) {
		this.trustedCerts = trustedCerts;
	}

	public void setValidityModel(EnumValidityModel validityModel) {
		this.validityModel = validityModel;
	}

	private Set extendedKeyUsageIDs;

	/**
	 * Extended key usage OIDs required of the certificate; an empty set when none was set.
	 */
	@Override
	public Set getExtendedKeyUsageIDs() {
		return extendedKeyUsageIDs == null ? Collections.EMPTY_SET : extendedKeyUsageIDs;
	}

	public void setExtendedKeyUsageIDs(Set extendedKeyUsageIDs) {
		this.extendedKeyUsageIDs = extendedKeyUsageIDs;
	}
}
