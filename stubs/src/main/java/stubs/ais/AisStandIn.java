package stubs.ais;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Comparator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.cxf.Bus;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.bouncycastle.asn1.x500.X500Name;

import jakarta.servlet.ServletConfig;

/**
 * Stands in for the AIS server (dorvovex All-in Signing Service): a CXF SOAP endpoint in an embedded
 * Tomcat at {@code <base>/AIS-Server/ws} (WSDL at {@code ?wsdl}), served by {@link AisStandInService}.
 * With TLS it asks for a client certificate issued by its own CA, as the real service does;
 * {@link #createClientSslContext()} gives a client such a certificate.
 * <p>
 * Start: {@code java -cp "target/classes:target/lib/*" stubs.ais.AisStandIn [port] [--tls]} (port 8090
 * by default); in tests {@link #start(int, boolean)} with port 0 and {@link #stop()}.
 */
public class AisStandIn {

	static private final char[] PASSWORD = "stand-in".toCharArray();

	public static void main(String[] args) throws Exception {
		int port = 8090;
		boolean tls = false;
		for (String arg : args) {
			if ("--tls".equals(arg)) {
				tls = true;
			} else {
				port = Integer.parseInt(arg);
			}
		}
		AisStandIn standIn = start(port, tls);
		System.out.println("AIS stand-in listening at " + standIn.getServiceAddress());
		if (tls) {
			File keyStore = standIn.writeClientKeyStore();
			System.out.println("client key store (PKCS12, password stand-in): " + keyStore);
		}
		Thread.currentThread().join();
	}

	/**
	 * Starts a stand-in on the port (0 picks a free one), with TLS and client authentication or plain
	 * HTTP.
	 */
	public static AisStandIn start(int port, boolean tls) throws Exception {
		AisStandIn standIn = new AisStandIn(tls);
		standIn.basicStart(port);
		return standIn;
	}

	private final AisStandInKeys keys;

	private final AisStandInService service;

	private final boolean tls;

	private Tomcat tomcat;

	private File baseDir;

	protected AisStandIn(boolean tls) throws Exception {
		this.tls = tls;
		this.keys = new AisStandInKeys();
		this.service = new AisStandInService(keys);
	}

	protected void basicStart(int port) throws Exception {
		baseDir = Files.createTempDirectory("ais-stand-in").toFile();
		tomcat = new Tomcat();
		tomcat.setBaseDir(baseDir.getAbsolutePath());
		Connector connector = new Connector();
		connector.setPort(port);
		connector.setProperty("address", "localhost");
		if (tls) {
			configureTls(connector);
		}
		tomcat.setConnector(connector);
		Context context = tomcat.addContext("", baseDir.getAbsolutePath());
		context.setParentClassLoader(AisStandIn.class.getClassLoader());
		Wrapper servlet = Tomcat.addServlet(context, "ais", new CXFNonSpringServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void loadBus(ServletConfig servletConfig) {
				super.loadBus(servletConfig);
				Bus bus = getBus();
				JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
				factory.setBus(bus);
				factory.setServiceBean(service);
				factory.setAddress("/ws");
				factory.create();
			}
		});
		// the endpoint is published while starting, so the WSDL is there at once
		servlet.setLoadOnStartup(1);
		context.addServletMappingDecoded("/AIS-Server/*", "ais");
		tomcat.start();
	}

	protected void configureTls(Connector connector) throws Exception {
		KeyPair serverKeyPair = keys.generateKeyPair();
		X509Certificate serverCertificate = keys.createTlsCertificate(new X500Name("CN=localhost, O=Stand-in"), serverKeyPair, true);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setKeyEntry("server", serverKeyPair.getPrivate(), PASSWORD, new Certificate[] { serverCertificate, keys.getCaCertificate() });
		connector.setScheme("https");
		connector.setSecure(true);
		connector.setProperty("SSLEnabled", "true");
		SSLHostConfig sslHostConfig = new SSLHostConfig();
		sslHostConfig.setCertificateVerification("required");
		sslHostConfig.setTrustStore(createTrustStore());
		SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(sslHostConfig, SSLHostConfigCertificate.Type.RSA);
		certificate.setCertificateKeystore(keyStore);
		certificate.setCertificateKeyAlias("server");
		certificate.setCertificateKeystorePassword(new String(PASSWORD));
		certificate.setCertificateKeyPassword(new String(PASSWORD));
		sslHostConfig.addCertificate(certificate);
		connector.addSslHostConfig(sslHostConfig);
	}

	protected KeyStore createClientKeyStore() throws Exception {
		KeyPair clientKeyPair = keys.generateKeyPair();
		X509Certificate clientCertificate = keys.createTlsCertificate(new X500Name("CN=AIS Stand-in Client, O=Stand-in"), clientKeyPair, false);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setKeyEntry("client", clientKeyPair.getPrivate(), PASSWORD, new Certificate[] { clientCertificate, keys.getCaCertificate() });
		keyStore.setCertificateEntry("ca", keys.getCaCertificate());
		return keyStore;
	}

	/**
	 * An SSL context with a client certificate of the stand-in CA that trusts the stand-in's server
	 * certificate.
	 */
	public SSLContext createClientSslContext() throws Exception {
		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(createClientKeyStore(), PASSWORD);
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(createTrustStore());
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
		return sslContext;
	}

	protected KeyStore createTrustStore() throws Exception {
		KeyStore trustStore = KeyStore.getInstance("PKCS12");
		trustStore.load(null, null);
		trustStore.setCertificateEntry("ca", keys.getCaCertificate());
		return trustStore;
	}

	public AisStandInKeys getKeys() {
		return keys;
	}

	public AisStandInService getService() {
		return service;
	}

	/**
	 * The address an AIS client is pointed at, e.g. http://localhost:8090/AIS-Server/ws.
	 */
	public String getServiceAddress() {
		return (tls ? "https" : "http") + "://localhost:" + tomcat.getConnector().getLocalPort() + "/AIS-Server/ws";
	}

	public void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		try (var paths = Files.walk(baseDir.toPath())) {
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/**
	 * Writes a PKCS12 key store with a client certificate and the CA (password "stand-in") for clients
	 * in other processes.
	 */
	public File writeClientKeyStore() throws Exception {
		File file = new File(baseDir, "ais-client.p12");
		try (var out = Files.newOutputStream(file.toPath())) {
			createClientKeyStore().store(out, PASSWORD);
		}
		return file;
	}
}
