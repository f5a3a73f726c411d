package de.obvara.tools.license.mbean;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProduct;

import java.lang.management.ManagementFactory;
import java.util.List;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Publishes the licence state of {@link LicenseEnvironment#get()} as the MBean
 * {@value #OBJECT_NAME} in the platform MBean server. Performing it again replaces the MBean
 * published before. The MBean only reads.
 */
public class LicenseMBeanDeployer implements IFunctor<ObjectName> {

	/**
	 * The read-only view published.
	 */
	public interface LicensingMBean {

		/** One line per licence account of the declared products. */
		public String[] getAccounts();

		/** One line per licence read. */
		public String[] getLicenses();

		/** The id of the main product. */
		public String getMainProduct();

		/** The licence state id of the main product. */
		public String getMainProductState();

		/** One line per declared product, with its state. */
		public String[] getProducts();

	}

	/**
	 * Reads {@link LicenseEnvironment#get()} on each call.
	 */
	static public class Licensing implements LicensingMBean {

		@Override
		public String[] getAccounts() {
			LicenseEnvironment environment = LicenseEnvironment.get();
			return environment.getLicenseProducts().stream().flatMap(p -> p.getAccounts().stream())
					.map(Licensing::describe).toArray(String[]::new);
		}

		@Override
		public String[] getLicenses() {
			List<License> licenses = LicenseEnvironment.get().getLicenses();
			return licenses.stream().map(l -> l.getProductId() + " " + nonNull(l.getProductVersion()) + " owner "
					+ nonNull(l.getOwnerKey()) + " valid " + nonNull(l.getValidFromString()) + ".."
					+ nonNull(l.getValidToString()) + (l.isValidPeriod() ? "" : " (out of period)"))
					.toArray(String[]::new);
		}

		@Override
		public String getMainProduct() {
			return LicenseEnvironment.get().getLicenseProduct().getId();
		}

		@Override
		public String getMainProductState() {
			LicenseEnvironment environment = LicenseEnvironment.get();
			return environment.getLicenseProductState(environment.getLicenseProduct()).getId();
		}

		@Override
		public String[] getProducts() {
			LicenseEnvironment environment = LicenseEnvironment.get();
			return environment.getLicenseProducts().stream()
					.map(p -> p.getId() + " " + nonNull(p.getVersion()) + (p.isMain() ? " main " : " ")
							+ environment.getLicenseProductState(p).getId())
					.toArray(String[]::new);
		}

		static private String describe(ILicenseAccount account) {
			LicenseProduct product = account.getLicenseProduct();
			return product.getId() + " " + account.getName() + " " + account.getBalance() + "/"
					+ account.getLimit() + " " + account.getLicenseProperty().getUnit().getId();
		}

		static private String nonNull(String value) {
			return value == null ? "" : value;
		}
	}

	public static final String OBJECT_NAME = "de.obvara.tools.license:type=Licensing";

	/**
	 * Publishes the MBean and returns its name.
	 */
	@Override
	public ObjectName perform(IFunctorCall call) throws FunctorException {
		try {
			ObjectName name = new ObjectName(OBJECT_NAME);
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			synchronized (LicenseMBeanDeployer.class) {
				if (server.isRegistered(name)) {
					server.unregisterMBean(name);
				}
				server.registerMBean(new StandardMBean(new Licensing(), LicensingMBean.class), name);
			}
			return name;
		} catch (JMException e) {
			throw new FunctorException("licence MBean not published", e);
		}
	}

}
