/*
 * Builds a CXF JAX-WS proxy for the signing service and sets it up so that calls reach the service
 * host with SNI set to that host. The static create method configures the proxy's data binding and
 * TLS transport once, then hands the proxy to the private constructor. After that, sign and
 * pending only delegate to the proxy and turn WebServiceException into the unchecked
 * AisClientException. A per-instance attribute map lets other code attach objects to a client,
 * which AisSyncAsyncClient uses to cache its wrapper.
 */
package de.obvara.ais;

import ch.dorvovex.ais._1_0.schema.SignatureObjectsType;

import com.dorvovex.ais.service.IDigitalSignatureService;
import com.dorvovex.ais.service.Pending;
import com.dorvovex.ais.service.PendingResponse;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import jakarta.xml.ws.WebServiceException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxb.JAXBDataBinding;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.ConnectionType;

public class AisClient implements IDigitalSignatureService, IAttributeSupport {

    public static AisClient create(String serviceAddress, SSLContext sslContext) throws MalformedURLException {
        //
        // create service client
        //
        JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
        factory.setServiceClass(IDigitalSignatureService.class);
        factory.setAddress(serviceAddress);
        JAXBDataBinding jaxbDataBinding = new JAXBDataBinding();
        // Adds SignatureObjectsType to the JAXB context next to the classes reached from
        // IDigitalSignatureService.
        jaxbDataBinding.setExtraClass(new Class<?>[] { SignatureObjectsType.class });
        factory.setDataBinding(jaxbDataBinding);
        IDigitalSignatureService service = (IDigitalSignatureService) factory.create();

        //
        // configure ssl
        //
        Client client = ClientProxy.getClient(service);
        HTTPConduit conduit = (HTTPConduit) client.getConduit();
        // Requests are sent with the close connection type, so the HTTP connection is not kept
        // alive between calls.
        conduit.getClient().setConnection(ConnectionType.CLOSE);
        TLSClientParameters tlsParams = new TLSClientParameters();
        // The address is parsed a second time only to get its host; a malformed address throws
        // MalformedURLException here, after the proxy has already been created.
        URL url = new URL(serviceAddress);
        SSLParameters sslParameters = new SSLParameters();
        List<SNIServerName> sniHostNames = new ArrayList<>(1);
        // The SNI list holds exactly one name: the host of the service address, without port or
        // path.
        sniHostNames.add(new SNIHostName(url.getHost()));
        sslParameters.setServerNames(sniHostNames);
        // The socket factory comes from the caller's SSLContext and is wrapped together with the
        // SNI parameters built above.
        tlsParams.setSSLSocketFactory(new SSLSocketFactoryWrapper(sslContext.getSocketFactory(), sslParameters));
        conduit.setTlsClientParameters(tlsParams);
        return new AisClient(service);
    }

    private AttributeMap attributes = new AttributeMap();

    private final IDigitalSignatureService service;

    private AisClient(IDigitalSignatureService service) {
        this.service = service;
    }

    @Override
    public Object getAttribute(Object key) {
        return attributes.getAttribute(key);
    }

    @Override
    public PendingResponse pending(Pending pending) {
        // Only WebServiceException is translated; other runtime exceptions pass through unchanged.
        try {
            return service.pending(pending);
        } catch (WebServiceException e) {
            throw new AisClientException(e);
        }
    }

    public Object removeAttribute(Object key) {
        return attributes.removeAttribute(key);
    }

    @Override
    public Object setAttribute(Object key, Object value) {
        return attributes.setAttribute(key, value);
    }

    @Override
    public SignResponse sign(SignRequest signRequest) {
        try {
            return service.sign(signRequest);
        } catch (WebServiceException e) {
            throw new AisClientException(e);
        }
    }

}
