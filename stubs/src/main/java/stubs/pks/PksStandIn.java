package stubs.pks;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import javax.xml.namespace.QName;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.cxf.Bus;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;

import de.renvetro.pks.freischaltung.FreischaltungService;
import de.renvetro.pks.freischaltung.FreischaltungService_Service;
import de.renvetro.pks.sperrung.SperrungService;
import de.renvetro.pks.sperrung.SperrungService_Service;
import jakarta.servlet.ServletConfig;

/**
 * Stands in for the Renvetro PKS (https://pks.renvetro.de/renvetro): the SOAP services
 * FreischaltungService (card activation) and SperrungService (certificate blocking) as CXF endpoints
 * in an embedded Tomcat at {@code <base>/renvetro/FreischaltungService} and
 * {@code <base>/renvetro/SperrungService}, each with its WSDL at {@code ?wsdl} (the bundled WSDLs of
 * the generated clients, with the stand-in's address). The cards they know are in {@link PksCards}.
 * <p>
 * Start: {@code java -cp "target/classes:target/lib/*" stubs.pks.PksStandIn [port]
 * [--card cardNumber:telepassword[:referenceNumber]]...} (port 8095 by default); in tests
 * {@link #start(int)} with port 0 and {@link #stop()}.
 */
public class PksStandIn {

	public static void main(String[] args) throws Exception {
		int port = 8095;
		PksCards cards = new PksCards();
		for (int i = 0; i < args.length; i++) {
			if ("--card".equals(args[i]) && i + 1 < args.length) {
				String[] fields = args[++i].split(":", 3);
				if (fields.length < 2) {
					throw new IllegalArgumentException("--card needs cardNumber:telepassword[:referenceNumber]: " + args[i]);
				}
				cards.addCard(fields[0], fields.length > 2 ? fields[2] : null, fields[1]);
			} else {
				port = Integer.parseInt(args[i]);
			}
		}
		PksStandIn standIn = start(port, cards);
		System.out.println("PKS stand-in listening at " + standIn.getFreischaltungWsdl() + " and " + standIn.getSperrungWsdl());
		Thread.currentThread().join();
	}

	/**
	 * Starts a stand-in with an empty card register on the port (0 picks a free one).
	 */
	public static PksStandIn start(int port) throws Exception {
		return start(port, new PksCards());
	}

	public static PksStandIn start(int port, PksCards cards) throws Exception {
		PksStandIn standIn = new PksStandIn(cards);
		standIn.basicStart(port);
		return standIn;
	}

	private final PksCards cards;

	private Tomcat tomcat;

	private File baseDir;

	protected PksStandIn(PksCards cards) {
		this.cards = cards;
	}

	protected void basicStart(int port) throws Exception {
		baseDir = Files.createTempDirectory("pks-stand-in").toFile();
		tomcat = new Tomcat();
		tomcat.setBaseDir(baseDir.getAbsolutePath());
		Connector connector = new Connector();
		connector.setPort(port);
		connector.setProperty("address", "localhost");
		tomcat.setConnector(connector);
		Context context = tomcat.addContext("", baseDir.getAbsolutePath());
		context.setParentClassLoader(PksStandIn.class.getClassLoader());
		Wrapper servlet = Tomcat.addServlet(context, "pks", new CXFNonSpringServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void loadBus(ServletConfig servletConfig) {
				super.loadBus(servletConfig);
				Bus bus = getBus();
				publish(bus, FreischaltungService.class, new PksFreischaltungService(cards), FreischaltungService_Service.WSDL_LOCATION.toExternalForm(),
						FreischaltungService_Service.SERVICE, FreischaltungService_Service.FreischaltungServicePort, "/FreischaltungService");
				publish(bus, SperrungService.class, new PksSperrungService(cards), SperrungService_Service.WSDL_LOCATION.toExternalForm(),
						SperrungService_Service.SERVICE, SperrungService_Service.SperrungServicePort, "/SperrungService");
			}
		});
		// the endpoints are published while starting, so the WSDLs are there at once
		servlet.setLoadOnStartup(1);
		context.addServletMappingDecoded("/renvetro/*", "pks");
		tomcat.start();
	}

	protected void publish(Bus bus, Class<?> serviceClass, Object serviceBean, String wsdlLocation, QName serviceName, QName endpointName, String address) {
		JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
		factory.setBus(bus);
		factory.setServiceClass(serviceClass);
		factory.setServiceBean(serviceBean);
		factory.setWsdlLocation(wsdlLocation);
		factory.setServiceName(serviceName);
		factory.setEndpointName(endpointName);
		factory.setAddress(address);
		factory.create();
	}

	public PksCards getCards() {
		return cards;
	}

	/**
	 * The base address of the services, e.g. http://localhost:8095/renvetro.
	 */
	public String getBaseAddress() {
		return "http://localhost:" + tomcat.getConnector().getLocalPort() + "/renvetro";
	}

	/**
	 * The WSDL URL to give the FreischaltungService client as its argument.
	 */
	public String getFreischaltungWsdl() {
		return getBaseAddress() + "/FreischaltungService?wsdl";
	}

	/**
	 * The WSDL URL to give the SperrungService client as its argument.
	 */
	public String getSperrungWsdl() {
		return getBaseAddress() + "/SperrungService?wsdl";
	}

	public void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		try (var paths = Files.walk(baseDir.toPath())) {
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
