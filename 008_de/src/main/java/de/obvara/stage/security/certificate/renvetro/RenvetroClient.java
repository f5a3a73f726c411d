/*
 * Talks to a card web service over SOAP and to OCSP responders. Activation and revocation each
 * build a fresh JAX-WS proxy that connects without SNI, send card number and password, and
 * unmarshal the returned XML string into a SperrungErgebnis whose code is logged against the
 * CRenvetroClient constants. State queries build an OCSP request for one CertificateID, sent
 * through a shared OCSPClient. That ID is either derived from a card holder certificate and its
 * first CA certificate or parsed from a URL-encoded base64 string. The query returns the single
 * response whose id equals the request's. The activation URL comes from a system property or the
 * setter, while revocation always uses the built-in address.
 */
package de.obvara.stage.security.certificate.renvetro;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.app.validation.commonpki.OCSPClient;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.ocsp.IOCSPSingleResult;
import de.obvara.security.ocsp.common.SingleResult;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.tools.encoding.Base64;
import de.renvetro.pks.SperrungErgebnis;
import de.renvetro.pks.freischaltung.FreischaltungService;
import de.renvetro.pks.sperrung.SperrungService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingMessage;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.SingleResp;

public class RenvetroClient implements IRenvetroClient {

	private static final Logger Log = PACKAGE.Log;

	private static final String DEFAULT_URL_FreischaltungService = "https://pks.renvetro.de/renvetro/FreischaltungService?wsdl";
	private static final String DEFAULT_URL_SperrungService = "https://pks.renvetro.de/renvetro/SperrungService?wsdl";
	
	/** The system property that points the client at another activation service. */
	public static final String PROPERTY_FreischaltungServiceUrl = "de.obvara.stage.security.certificate.renvetro.freischaltungServiceUrl"; //$NON-NLS-1$

	/**
	 * Read when the instance is created, so later changes to the system property do not reach
	 * existing clients; only setFreischaltungServiceUrl changes it afterwards.
	 */
	private String freischaltungServiceUrl = System.getProperty(PROPERTY_FreischaltungServiceUrl, DEFAULT_URL_FreischaltungService);

	/**
	 * One OCSPClient per instance, reused for every state query.
	 */
	private OCSPClient ocspClient;

	public RenvetroClient() {
		ocspClient = new OCSPClient();
	}

	@Override
	public SperrungErgebnis activateCertificate(String cardNumber,
			String password) throws Exception {
		if (Log.isLoggable(Level.FINE)) {
			Log.log(Level.FINE, "Performing card activation for card number "
					+ cardNumber + "...");
		}
		// A new proxy is created on every call, so a changed service URL takes effect on the next
		// activation.
		FreischaltungService service = createClient(
				FreischaltungService.class, getFreischaltungServiceUrl());
		SperrungErgebnis result = parseSperrungergebnis(service.freischalten(
				cardNumber, password));
		// A non-zero code is only logged with its message; the result is returned either way, so
		// callers must check the code themselves.
		if (result.getCode() == CRenvetroClient.RC_OK) {
			if (Log.isLoggable(Level.FINE)) {
				Log.log(Level.FINE, "Card activation successful.");
			}
		} else {
			Log.log(Level.WARNING, "Card activation failed with RC="
					+ result.getCode() + ": "
					+ CRenvetroClient.getErrorMessage(result.getCode()));
		}
		return result;
	}

	@Override
	public IOCSPSingleResult getCertificateState(
			ICardHolderCertificate certificate) throws Exception {
		// A null id means no issuer certificate was found; the method then returns null without
		// contacting any responder.
		CertificateID certID = createCertificateID(certificate);
		if (certID == null) {
			return null;
		}
		// The responder URL is the first OCSP URL in the certificate; if it lists none, null is
		// passed on to the OCSP client.
		return getCertificateState(certID, getOcspUrl(certificate));
	}

	@Override
	public IOCSPSingleResult getCertificateState(String certificateId,
			String ocspUrl) throws Exception {
		return getCertificateState(parseCertificateID(certificateId), ocspUrl);
	}

	/**
	 * @param certificateId
	 *            CertificateID encoded as base64. - but without newlines and
	 *            url-encoded! (This deviates from the normal format!)
	 */
	protected CertificateID parseCertificateID(String certificateId)
			throws IOException {
		byte[] data;

		// URL decoding runs first and restores escaped characters such as %2B to "+" and %2F to
		// "/", then base64 decoding yields the DER bytes of the CertID.
		data = Base64.decode(URLDecoder.decode(certificateId, "UTF-8")); //$NON-NLS-1$

		ASN1Primitive asn1Object = ASN1Tools.create(data);
		return new CertificateID(CertID.getInstance(asn1Object));
	}
	
	@Override
	public IOCSPSingleResult getCertificateState(CertificateID certID,
			String ocspUrl) throws Exception {
		// The request carries just this one certificate id.
		OCSPReq request = createRequest(certID);
		OCSPResp response = ocspClient.sendRequest(request, ocspUrl);
		// A null response from the OCSP client gives null here. Any status other than SUCCESSFUL,
		// for example 1 for a malformed request, raises an IOException carrying that number.
		if (response == null) {
			return null;
		}
		int status = response.getStatus();
		if (status == OCSPResp.SUCCESSFUL) {
			BasicOCSPResp basicResp = (BasicOCSPResp) response
					.getResponseObject();
			// Can still be null when the responder answered but sent no entry matching certID.
			IOCSPSingleResult singleResp = getSingleResult(basicResp, certID);
			return singleResp;
		} else {
			throw new IOException(
					"Could not get certificate state (response status=" + status
							+ ")");
		}
	}

	/**
	 * Determines the response issued for certID.
	 * 
	 * @param basicResp
	 *            response
	 * @param certID
	 *            certificate
	 * 
	 * @return SingleResponse
	 */
	public IOCSPSingleResult getSingleResult(BasicOCSPResp basicResp,
			CertificateID certID) {
		SingleResp[] responses = basicResp.getResponses();
		if (responses == null) {
			return null;
		}
		// Entries are scanned in order and the first match wins; a failed comparison on one entry
		// is logged and scanning continues with the next.
		for (int iResp = 0; iResp < responses.length; iResp++) {
			SingleResp itResp = responses[iResp];
			CertificateID itCertID = itResp.getCertID();
			try {
				if (itCertID != null && match(itCertID, certID)) {
					return new SingleResult(itResp, null);
				}
			} catch (IOException e) {
				Log.log(Level.WARNING, e.getMessage(), e);
			} catch (NoSuchAlgorithmException e) {
				Log.log(Level.WARNING, e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * @return true if the id match, false otherwise
	 * 
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	public boolean match(CertificateID id, CertificateID other)
			throws IOException, NoSuchAlgorithmException {
		// Plain equality of the two ids, so hash algorithm, issuer name hash, issuer key hash and
		// serial number must all agree.
		return id.equals(other);
	}
	
	protected String getOcspUrl(IX509Certificate certificate) throws IOException {
		// Only the first URL is used; any further ones are ignored.
		List ocspUrls = CertificateTools.getOcspURLs(certificate);
		if (ocspUrls.size() > 0) {
			return (String) ocspUrls.get(0);
		} else {
			return null;
		}
	}

	protected OCSPReq createRequest(CertificateID certID)
			throws NoSuchProviderException, OCSPException {
		OCSPReqBuilder gen = new OCSPReqBuilder();
		gen.addRequest(certID);
		return gen.build();
	}
	
	protected SperrungErgebnis parseSperrungergebnis(String xml)
			throws Exception {
		// A new JAXB context is built on every call.
		JAXBContext context = JAXBContext
				.newInstance(SperrungErgebnis.class);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		// parse without DTDs and external entities
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		inputFactory.setProperty(
				XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLStreamReader reader = inputFactory
				.createXMLStreamReader(new StringReader(xml));
		// Malformed XML, or XML that does not map to SperrungErgebnis, fails here and the
		// exception propagates to activateCertificate or revokeCertificate.
		return (SperrungErgebnis) unmarshaller.unmarshal(reader);
	}

	public String getFreischaltungServiceUrl() {
		return freischaltungServiceUrl;
	}

	public void setFreischaltungServiceUrl(String freischaltungServiceUrl) {
		this.freischaltungServiceUrl = freischaltungServiceUrl;
		
	}
	/**
	 * Returns the first CA certificate the X509 selector accepts, or null if none does; which one
	 * comes first depends on the set's iteration order.
	 */
	protected IX509PublicKeyCertificate getIssuerCertificate(
			ICardHolderCertificate certificate) {
		Set caCertificateSet = certificate.getCACertificates();
		Iterator it = CertificateTools.selectCertificates(
				new X509CertificateSelector(), caCertificateSet);
		if (it.hasNext()) {
			return (IX509PublicKeyCertificate) it.next();
		}
		return null;

	}

	/**
	 * Create the CertificateID from the certificate.
	 * 
	 * @return the CertificateID, or null if no issuer certificate is available
	 * @throws NoSuchProviderException
	 * @throws OCSPException
	 */
	@SuppressWarnings("deprecation")
	protected CertificateID createCertificateID(
			ICardHolderCertificate certificate) throws NoSuchProviderException,
			OCSPException {
		// SHA-1
		String digestAlgorithm = "1.3.14.3.2.26";
		// "BC" names the Bouncy Castle provider, which must be registered or getInstance throws
		// NoSuchProviderException.
		String digestAlgorithmProvider = "BC";
		try {
			// Holds the issuer certificate; its subject name and public key are what the two
			// issuer hashes below are computed over.
			IX509PublicKeyCertificate subjectCertificate = getIssuerCertificate(certificate);
			if (subjectCertificate == null) {
				// no issuer certificate available
				return null;
			}
			MessageDigest digester;
			digester = MessageDigest.getInstance(digestAlgorithm,
					digestAlgorithmProvider);

			AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(
					new ASN1ObjectIdentifier(digestAlgorithm), DERNull.INSTANCE);
			// First hash: SHA-1 over the DER-encoded issuer subject name; digest() resets the
			// digester, so the same instance serves for the key hash.
			digester.update(subjectCertificate.getSubjectX500Principal()
					.getEncoded());
			DEROctetString issuerDigest = new DEROctetString(digester.digest());

			PublicKey subjectPublicKey = subjectCertificate.getPublicKey();
			// The key hash is taken over the ASN.1 object re-encoded from the key's bit string, so
			// the algorithm identifier and bit string header are left out.
			SubjectPublicKeyInfo info = SubjectPublicKeyInfo
					.getInstance((new ASN1InputStream(subjectPublicKey
							.getEncoded())).readObject());
			SubjectPublicKeyInfo spki = info;
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			ASN1OutputStream.create(bOut).writeObject(spki.getPublicKey());
			digester.update(bOut.toByteArray());
			DEROctetString issuerKeyDigest = new DEROctetString(digester
					.digest());

			// The serial number is the card holder certificate's own, pairing the issuer hashes
			// with the subject's serial.
			ASN1Integer serialNumber = new ASN1Integer(certificate
					.getSerialNumber());

			CertID id = new CertID(algorithmIdentifier, issuerDigest,
					issuerKeyDigest, serialNumber);
			return new CertificateID(id);
		} catch (NoSuchAlgorithmException e) {
			// Both checked failures are wrapped in OCSPException so callers deal with a single
			// exception type.
			throw new OCSPException("problem creating ID: " + e, e);
		} catch (IOException e) {
			throw new OCSPException("problem creating ID: " + e, e);
		}
	}

	@SuppressWarnings("unchecked")
	protected <T> T createClient(Class<T> clazz, String address) {
		// Every call builds a new proxy; the logging interceptors record incoming messages and
		// outgoing messages without their payload.
		JaxWsProxyFactoryBean proxyFactory = new JaxWsProxyFactoryBean(); 
		proxyFactory.getInInterceptors().add(
				new LoggingInInterceptor());
		proxyFactory.getOutInterceptors().add(
				new LoggingOutInterceptor() {
					@Override
					protected String formatLoggingMessage(LoggingMessage loggingMessage) {
						// Clearing the payload before formatting keeps outgoing bodies, which
						// carry card number and password, out of the log.
						loggingMessage.getPayload().setLength(0);
						return super.formatLoggingMessage(loggingMessage);
					}
				});
		proxyFactory.setServiceClass(clazz);
		proxyFactory.setAddress(address);
		Object proxy = proxyFactory.create();
		// The conduit is reached through the created proxy, so TLS settings can only be applied
		// after create().
		HTTPConduit http = (HTTPConduit) ClientProxy.getClient(proxy)
				.getConduit();

		//
		// connect without SNI
		//
		TLSClientParameters tlsParams = http.getTlsClientParameters();
		// Existing TLS parameters are kept and only their socket factory is replaced; new
		// parameters are created when the conduit has none.
		if (tlsParams == null) {
			tlsParams = new TLSClientParameters();
			http.setTlsClientParameters(tlsParams);
		}
		tlsParams.setSSLSocketFactory(new SNIDisabledSocketFactory());

		return (T) proxy;
	}

	@Override
	public SperrungErgebnis revokeCertificate(String cardNumber, String password)
			throws Exception {
		if (Log.isLoggable(Level.FINE)) {
			Log.log(Level.FINE, "Performing card revocation for reference number "
					+ cardNumber + "...");
		}
		SperrungService service = createClient(
				SperrungService.class, DEFAULT_URL_SperrungService);
		SperrungErgebnis result = parseSperrungergebnis(service.sperren(
				cardNumber, password));
		// Codes are handled as in activation: logged on failure, returned in every case.
		if (result.getCode() == CRenvetroClient.RC_OK) {
			if (Log.isLoggable(Level.FINE)) {
				Log.log(Level.FINE, "Card revocation successful.");
			}
		} else {
			Log.log(Level.WARNING, "Card revocation failed with RC="
					+ result.getCode() + ": "
					+ CRenvetroClient.getErrorMessage(result.getCode()));
		}
		return result;
	}

}
