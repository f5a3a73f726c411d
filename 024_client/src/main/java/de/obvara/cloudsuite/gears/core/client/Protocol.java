package de.obvara.cloudsuite.gears.core.client;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.ContextAttributes;
import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.cloudsuite.gears.core.service.common.jackson.ITransportItemLocatorFactory;
import de.obvara.cloudsuite.gears.core.service.common.jackson.TransportDocumentLocatorDeserializer;
import de.obvara.tools.file.TempTools;
import de.obvara.tools.jaxrs.exception.ResponseError;
import de.obvara.tools.jaxrs.logging.LoggingFeature;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import jakarta.ws.rs.ProcessingException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.RequestEntityProcessing;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class Protocol {

	public static final String DEFAULT_STICKY_PARAM_NAME = "sticky_id";

	public static final String DEFAULT_CORR_PARAM_NAME = "corr";

	private final static Logger Log = LoggerFactory.getLogger(Protocol.class);

	private final URI endpoint;

	private final HttpConfiguration httpConfiguration;

	private final Client client;

	private String stickyParamName = DEFAULT_STICKY_PARAM_NAME; //$NON-NLS-1$

	private String corrParamName = DEFAULT_CORR_PARAM_NAME;

	private final List<IRequestProcessor> requestProcessors = new ArrayList<>();

	private final List<IResponseProcessor> responseProcessors = new ArrayList<>();

	/**
	 * The client is used as given and createClient is not called. The default HttpConfiguration
	 * created here has no effect on that client's timeouts, proxy or TLS.
	 */
	public Protocol(Client client, URI endpoint) {
		this.client = client;
		this.endpoint = endpoint;
		this.httpConfiguration = new HttpConfiguration();
	}

	public Protocol(String endpoint) throws URISyntaxException {
		this(new URI(endpoint), new HttpConfiguration());
	}

	public Protocol(URI endpoint) {
		this(endpoint, new HttpConfiguration());
	}

	/**
	 * Create a new Protocol instance for the specified endpoint.
	 * 
	 * @param endpoint The endpoint for all operations.
	 * @param httpConfiguration
	 *          The http configuration to use.
	 */
	public Protocol(URI endpoint, HttpConfiguration httpConfiguration) {
		Objects.requireNonNull(endpoint);
		Objects.requireNonNull(httpConfiguration);
		this.httpConfiguration = httpConfiguration;
		this.endpoint = endpoint;
		// createClient reads httpConfiguration, so the field must be assigned before this call. A
		// subclass override runs before the subclass's own fields are initialized.
		this.client = this.createClient();
	}

	/**
	 * Create a new Protocol instance for the specified endpoint.
	 * 
	 * @param endpoint The endpoint for all operations.
	 * @throws URISyntaxException
	 */
	public Protocol(URL endpoint) throws URISyntaxException {
		this(endpoint.toURI(), new HttpConfiguration());
	}

	/**
	 * Create a new Protocol instance for the specified endpoint.
	 * 
	 * @param endpoint The endpoint for all operations.
	 * @param httpConfiguration
	 *          The http configuration to use.
	 * @throws URISyntaxException
	 */
	public Protocol(URL endpoint, HttpConfiguration httpConfiguration) throws URISyntaxException {
		this(endpoint.toURI(), httpConfiguration);
	}

	public void addRequestProcessor(IRequestProcessor requestProcessor) {
		requestProcessors.add(requestProcessor);
	}
	
	public void addResponseProcessor(IResponseProcessor responseProcessor) {
		responseProcessors.add(responseProcessor);
	}


	/**
	 *  This method creates a generic client.
	 *  <p>
	 *  Subclasses can override method to add specializations.
	 *  
	 * @return The single instance of the client used to invoke the cloudsuite
	 *         services
	 */
	 protected Client createClient() {
	 	var loggingFeature = new LoggingFeature(
	 			Log, //
	      Level.TRACE, //
	      LoggingFeature.Verbosity.PAYLOAD_TEXT, //
	      8192);
		
	 	var factory = new JacksonJsonProvider(createObjectMapper());
	 	
	 	var clientConfig = new ClientConfig() //
	 			.register(factory) //
	 			.register(loggingFeature) //
	 			.property("jersey.config.client.followRedirects", false); //$NON-NLS-1$

	 	var builder = ClientBuilder.newBuilder() //
	 			.withConfig(clientConfig) //
	 			.connectTimeout(httpConfiguration.getConnectTimeout(), TimeUnit.MILLISECONDS) //
	 			.readTimeout(httpConfiguration.getReadTimeout(), TimeUnit.MILLISECONDS); //

	 	// Proxy settings are taken only from the http.* system properties; https.* properties are
	 	// not read.
	 	if (httpConfiguration.isUseProxy()) {
	 		var proxyHost = System.getProperty("http.proxyHost"); //$NON-NLS-1$
	 		if (proxyHost == null) {
	 			Log.error("Proxy enabled, but system property http.proxyHost is not set; continuing without proxy"); //$NON-NLS-1$
	 		} else {
	 			// if no scheme is given, autocomplete to HTTP
	 			var proxyScheme = (proxyHost.startsWith("http://") || proxyHost.startsWith("https://") ? "" : "http://"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	 			var proxyPort = System.getProperty("http.proxyPort"); //$NON-NLS-1$
	 			var proxyUrl = (proxyPort == null) //
	 					? proxyScheme + proxyHost //
	 					: proxyScheme + proxyHost + ":" + proxyPort; //$NON-NLS-1$

	 			var proxyUser = System.getProperty("http.proxyUser"); //$NON-NLS-1$
	 			var proxyPassword = System.getProperty("http.proxyPassword"); //$NON-NLS-1$

	 			// User and password may be null when their properties are unset. Buffering keeps
	 			// the whole request entity in memory before it is sent.
	 			builder //
	 					.property("jersey.config.client.proxy.uri", proxyUrl) //$NON-NLS-1$
	 					.property("jersey.config.client.proxy.username", proxyUser) //$NON-NLS-1$
	 					.property("jersey.config.client.proxy.password", proxyPassword) //$NON-NLS-1$
	 					// Tell Jersey to buffer the request entity instead of streaming it.
	 					.property("jersey.config.client.request.entity.processing", RequestEntityProcessing.BUFFERED); //$NON-NLS-1$
	 		}
	 	}

	 	// Hostname Verification
	 	var hostNameVerifier = httpConfiguration.getHostnameVerifier();
	 	if (hostNameVerifier != null) {
	 		builder.hostnameVerifier(hostNameVerifier);
	 	}

	 	// SSL context
	 	var sslContext = httpConfiguration.getSslContext();
	 	if (sslContext != null) {
	 		builder.sslContext(sslContext);
	 	}

	 	return builder.build();
	}

	protected ObjectMapper createObjectMapper() {
		var objectMapper = new ObjectMapper();

		var dc = objectMapper.getDeserializationConfig();
		
		var attrs = ContextAttributes.getEmpty();
    // Each transport document read by this mapper is stored in its own temp file. File names are
    // made unique by File.createTempFile, e.g. download-0-<random>.bytes.
    var locatorFactory = new ITransportItemLocatorFactory() {
      private int counter;
      
      @Override
      public ILocator createLocator(JsonParser parser, DeserializationContext ctxt) throws IOException {
        return new FileLocator(File.createTempFile("download-" + counter++ + "-", ".bytes", TempTools.getTempDir())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
    };
    
    attrs = TransportDocumentLocatorDeserializer.setLocatorFactory(attrs, locatorFactory);
    // with() returns a new config, so setConfig is needed to make the mapper use the locator
    // factory.
    dc = dc.with(attrs);
   
    objectMapper.setConfig(dc);
    
		return objectMapper;
	}

	/***
	 * Get the response from the service with a plain get method.
	 * 
	 * 
	 * @param path
	 *          The path of the operation relative to the endpoint
	 * @param headers
	 *          Map with HTTP headers
	 * @param params
	 *          Map with query parameters
	 * @param responseType
	 *          Type of the response. Use Response.class if you want to check
	 *          success or failure of the request
	 * @return The response of the service
	 * @throws GearsServiceException
	 */
	public <RES> RES get(String path, Map<String, String> headers, Map<String, String> params, Class<RES> responseType)
			throws GearsServiceException {
		WebTarget target = target(path);
		if (params != null) {
			for (Map.Entry<String, String> parameter : params.entrySet()) {
				target = target.queryParam(parameter.getKey(), parameter.getValue());
			}
		}
		// Only JSON is accepted here, while postEntity accepts any media type.
		Invocation.Builder builder = target.request(MediaType.APPLICATION_JSON_TYPE);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				builder = builder.header(header.getKey(), header.getValue());
			}
		}
		// Request processors run in registration order after the given headers are set, so they
		// can add to or replace those headers.
		for (IRequestProcessor requestProcessor : requestProcessors) {
			requestProcessor.process(builder);
		}
		try {
			Response response = builder.get();
			return handleResponse(response, responseType);
		} catch (ProcessingException e) {
			throw new GearsServiceException(e);
		} catch (GearsServiceException e) {
			throw e;
		}
	}

	public Client getClient() {
		return client;
	}

	public String getCorrParamName() {
		return corrParamName;
	}

	/**
	 * 
	 * @return The URI
	 */
	public URI getEndpoint() {
		return endpoint;
	}
	
	public HttpConfiguration getHttpConfiguration() {
		return this.httpConfiguration;
	}

	public String getStickyParamName() {
		return stickyParamName;
	}

	protected <RES> RES handleResponse(Response response, Class<RES> responseType) throws GearsServiceException {
		try {
		  var actualResponse = response;
			// Processors are chained in registration order, each receiving the previous result.
			// They run even when Response.class is requested.
			for (IResponseProcessor responseProcessor : responseProcessors) {
				actualResponse = responseProcessor.process(actualResponse);
			}
			// Returned without any status check; the caller must inspect the status and read or
			// close the entity.
			if (responseType == Response.class) {
				// Any response, no matter what the actual state is
				return (RES) actualResponse;
			}
			
			// Any status outside 2xx counts as failure, including 3xx from redirects that are not
			// followed.
			if (!actualResponse.getStatusInfo().getFamily().equals(Response.Status.Family.SUCCESSFUL)) {
		
			  // 401 is reported before the body is looked at; its content is never read, the response
			  // is closed.
			  if (actualResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
			    actualResponse.close();
          throw new GearsServiceException(actualResponse.getStatus(), "unauthorized", "authentication failed");
			  }
			  
				// The response is no success, try to parse it into an error
			  
			  if (MediaType.APPLICATION_JSON_TYPE.isCompatible(actualResponse.getMediaType())) {
  				ResponseError error = actualResponse.readEntity(ResponseError.class);
  				// A JSON body that reads as null also ends in the generic error below.
  				if (error != null) {
  					throw new GearsServiceException(actualResponse.getStatus(), error.getError().getCode(), error.getError().getMessage());
  				}
			  }
			  
				// Code is "undefined"; the message is the reason phrase, or "undefined" when there
				// is none. The response is closed first.
				actualResponse.close();
				throw new GearsServiceException(actualResponse.getStatus(), "undefined",  //$NON-NLS-1$
				    Optional.ofNullable(actualResponse.getStatusInfo().getReasonPhrase()).orElse("undefined"));//$NON-NLS-1$
			}
			return actualResponse.readEntity(responseType);
		} catch (GearsServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new GearsServiceException(e);
		}
	}

	/***
	 * This method can be used to send an entity to the server
	 * 
	 * @param path
	 *          The path of the operation relative to the endpoint
	 * @param headers
	 *          Map with HTTP headers
	 * @param parameters
	 *          Map with query parameters
	 * @param entity
	 *          The entity to be sent
	 * @param responseType
	 *          Type of the response
	 * @return The response of the service
	 * @throws GearsServiceException
	 */
	public <REQ, RES> RES postEntity(String path, Map<String, String> headers, Map<String, String> parameters, Entity<REQ> entity,
	    Class<RES> responseType) throws GearsServiceException {
		WebTarget target = target(path);
		
		if (parameters != null) {
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				target = target.queryParam(parameter.getKey(), parameter.getValue());
			}
		}
		
		Invocation.Builder builder = target.request(MediaType.WILDCARD_TYPE);
		
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				builder = builder.header(header.getKey(), header.getValue());
			}
		}
		
		for (IRequestProcessor requestProcessor : requestProcessors) {
			requestProcessor.process(builder);
		}
		
		try {
			Response response = builder.post(entity);
			return handleResponse(response, responseType);
		} catch (ProcessingException e) {
			throw new GearsServiceException(e);
		} catch (GearsServiceException e) {
			throw e;
		}
	}

	/***
	 * This method can be used to send a json request to the server
	 * 
	 * @param path
	 *          The path of the operation relative to the endpoint
	 * @param headers
	 *          Map with HTTP headers
	 * @param parameters
	 *          Map with query parameters
	 * @param request
	 *          The request to be sent as json
	 * @param responseType
	 *          Type of the response
	 * @return The response of the service
	 * @throws GearsServiceException
	 */
	public <REQ, RES> RES postJson(String path, Map<String, String> headers, Map<String, String> parameters, REQ request, Class<RES> responseType)
			throws GearsServiceException {
		// Serialized by the Jackson provider built from createObjectMapper, with content type
		// application/json.
		Entity<REQ> entity = Entity.json(request);
		return postEntity(path, headers, parameters, entity, responseType);
	}

	/***
	 * This method can be used to send a json request to the server
	 * 
	 * @param path
	 *          The path of the operation relative to the endpoint
	 * @param headers
	 *          Map with HTTP headers
	 * @param request
	 *          The request to be sent as json
	 * @param responseType
	 *          Type of the response
	 * @return The response of the service
	 * @throws GearsServiceException
	 */
	public <REQ, RES> RES postJson(String path, Map<String, String> headers, REQ request, Class<RES> responseType)
			throws GearsServiceException {
		return postJson(path, headers, null, request, responseType);
	}

	/***
	 * This method can be used to send a json request to the server
	 * 
	 * @param path
	 *          The path of the operation relative to the endpoint
	 * @param request
	 *          The request to be sent as json
	 * @param responseType
	 *          Type of the response
	 * @return The response of the service
	 * @throws GearsServiceException
	 */
	public <REQ, RES> RES postJson(String path, REQ request, Class<RES> responseType) throws GearsServiceException {
		return postJson(path, null, null, request, responseType);
	}

	public boolean removeRequestProcessor(IRequestProcessor requestProcessor) {
		return requestProcessors.remove(requestProcessor);
	}

	public boolean removeResponseProcessor(IResponseProcessor responseProcessor) {
		return responseProcessors.remove(responseProcessor);
	}

	public void setCorrParamName(String corrFieldName) {
		this.corrParamName = corrFieldName;
	}

	public void setStickyParamName(String stickyFieldName) {
		this.stickyParamName = stickyFieldName;
	}

	protected WebTarget target(String path) {
		URI uri = URI.create(path);
		if (uri.isAbsolute()) {
			return getClient().target(path);
		}
		return getClient().target(getEndpoint()).path(path);
	}

}
