package de.obvara.security.device.httptimestamp.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.httptimestamp.timestamp.HttpTimestampCreator;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.net.SSLEnvironment;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.stream.StreamTools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;


/**
 * Timestamp service reached over HTTP or HTTPS, with optional basic authentication and an optional
 * hostname verifier for HTTPS.
 */
public class HttpTimestampDevice extends CommonDevice<HttpTimestampDeviceProvider> {

  private static final Logger Log = de.obvara.security.device.httptimestamp.timestamp.PACKAGE.Log;

  // specify the timestampCreator authentication types
  public static String TYPE_DEFAULT = "default";

  public static String TYPE_BASIC_AUTH = "basic";

  private static String TYPE_BASIC_AUTH_DEPRECATED = "httpAuth";

  /**
   * The username
   */
  private String user;

  /**
   * The password
   */
  private String password;

  /**
   * The URL of the server
   */
  private String url;

  /**
   * The remote host verifier, may be null.
   */
  private HostnameVerifier hostnameVerifier;

  public HttpTimestampDevice() {
    // device ids must not be null: the device is named after its kind
    super(HttpTimestampDeviceProvider.PROVIDER, "httptimestamp");
  }

  public HttpTimestampDevice(IDeviceProvider provider, String id) {
    super((HttpTimestampDeviceProvider) provider, id);
  }

  @Override
  public void configure(IElement element) throws ConfigurationException {
    super.configure(element);
    setUrl(element.attributeValue("url", null));

    String type = TYPE_DEFAULT;

    IElement auth = element.element("auth");
    if (auth != null) {
      type = auth.attributeValue("type", type);
      // The older type name is accepted as a synonym for basic. For any other type, user and
      // password are left unchanged.
      if (TYPE_BASIC_AUTH.equals(type)
          || TYPE_BASIC_AUTH_DEPRECATED.equals(type)) {
        setUser(auth.attributeValue("user", null));
        setPassword(auth.attributeValue("password", null));
      }
    }

    try {
      setHostnameVerifier((HostnameVerifier) ElementTools.createObject(
          element.element("hostnameVerifier"), HostnameVerifier.class, this));
    } catch (ObjectCreationException e) {
      throw new ConfigurationException(e);
    }
  }

  /**
   * The Authorization header is sent only when both user and password are set. The credential
   * bytes use the platform default charset.
   */
  protected void configureConnection(HttpURLConnection connection) {
    Log.log(Level.FINE, "timestamp basic authentication for " + getUser());

    if ((getUser() != null) && (getPassword() != null)) {
      String credential = getUser() + ":" + getPassword();
      String encoding = java.util.Base64.getEncoder().encodeToString(credential.getBytes());
      connection.setRequestProperty("Authorization", "Basic " + encoding);
    }

    return;
  }

  /**
   * Wraps a GeneralSecurityException in an IOException so callers of performRequest see one
   * exception type.
   */
  protected void configureSSLConnection(HttpsURLConnection connection)
      throws IOException {
    SSLContext ctx;

    try {
      ctx = SSLEnvironment.get().createSslContext();
    } catch (GeneralSecurityException e) {
      IOException rc = new IOException();
      rc.initCause(e);
      throw rc;
    }

    connection.setSSLSocketFactory(ctx.getSocketFactory());
    // Without a configured verifier the connection keeps its default hostname check.
    if (getHostnameVerifier() != null) {
      connection.setHostnameVerifier(getHostnameVerifier());
    }
  }

  /**
   * Derived from whether credentials are present, not from the type read in configure.
   */
  public String getAuthType() {
    if ((getUser() != null) && (getPassword() != null)) {
      return TYPE_BASIC_AUTH;
    }
    return TYPE_DEFAULT;
  }

  /**
   * Returns the status message followed by the error body in parentheses, e.g. "Bad
   * Request(details)". Read failures are ignored, so this never throws.
   */
  protected String getErrorMessage(HttpURLConnection connection) {
    String defaultMessage = null;
    try {
      defaultMessage = connection.getResponseMessage();
    } catch (IOException ex) {
      // ignore;
    }
    if (defaultMessage == null) {
      defaultMessage = "";
    }
    InputStream errorStream = connection.getErrorStream();
    if (errorStream == null) {
      return defaultMessage;
    }
    StringWriter additionalMessage = new StringWriter();
    try {
      InputStreamReader reader = new InputStreamReader(errorStream);
      int ch = reader.read();
      while (ch != -1) {
        additionalMessage.write(ch);
        ch = reader.read();
      }
    } catch (IOException ex) {
      // ignore;
    } finally {
      StreamTools.close(errorStream);
    }
    return defaultMessage + '(' + additionalMessage.toString() + ')';
  }

  public HostnameVerifier getHostnameVerifier() {
    return hostnameVerifier;
  }

  public String getPassword() {
    return password;
  }

  public String getTip() {
    return getLabel() + " @ " + getUrl();
  }

  public String getUrl() {
    return url;
  }

  public String getUser() {
    return user;
  }

  /**
   * Requests a timestamp response from the server with the raw {@code request}.
   * 
   * @param request
   *          the request bytes
   * @param serverUrl
   *          the url of the server to ask
   * @return the response bytes
   * @throws IOException
   */
  public byte[] performRequest(byte[] request, String serverUrl)
      throws IOException {
    URL url = new URL(serverUrl);
    HttpURLConnection tspConnection = (HttpURLConnection) url.openConnection();
    // SSL settings and request headers must be applied before the output stream is opened, because
    // that opens the connection.
    if (tspConnection instanceof HttpsURLConnection) {
      configureSSLConnection((HttpsURLConnection) tspConnection);
    }
    tspConnection.setRequestProperty("Content-Type",
        "application/timestamp-query");
    tspConnection.setRequestProperty("Accept", "application/timestamp-reply");
    // Connecting and each read give up after 10 seconds.
    tspConnection.setConnectTimeout(10000);
    tspConnection.setReadTimeout(10000);
    configureConnection(tspConnection);

    tspConnection.setDoInput(true);
    tspConnection.setDoOutput(true);

    DataOutputStream os = null;
    try {
      OutputStream outputStream = tspConnection.getOutputStream();
      os = new DataOutputStream(new BufferedOutputStream(outputStream));
      os.write(request);
    } finally {
      // Closing the stream completes the request body before the status code is read.
      StreamTools.close(os);
    }

    int respCode = tspConnection.getResponseCode();
    Log.log(Level.FINE, "timestamp server HTTP response " + respCode);
    // Any status other than 200, including other 2xx codes, is reported as an IOException carrying
    // the server's message.
    if (respCode != HttpURLConnection.HTTP_OK) {
      String error = getErrorMessage(tspConnection);
      throw new IOException(error);
    }

    InputStream inputStream = null;
    ByteArrayOutputStream baos = null;
    try {
      inputStream = (InputStream) tspConnection.getContent();
      baos = new ByteArrayOutputStream();
      // The whole response is held in memory.
      int read = inputStream.read();
      while (read != -1) {
        baos.write(read);
        read = inputStream.read();
      }
      return baos.toByteArray();
    } finally {
      StreamTools.close(inputStream);
    }
  }

  public void serialize(IElement element) throws ElementSerializationException {
    super.serialize(element);
    element.setName("service"); //$NON-NLS-1$
    element.setAttributeValue("class", this.getClass().getName()); //$NON-NLS-1$
    element.setAttributeValue("id", getId()); //$NON-NLS-1$
    element.setAttributeValue("url", getUrl()); //$NON-NLS-1$

    // The auth element is always written. Type is basic only when both credentials exist, so a
    // loaded "httpAuth" is saved back as "basic".
    String type = TYPE_DEFAULT;

    IElement eAuth = element.newElement("auth");
    if (getUser() != null && getPassword() != null) {
      type = TYPE_BASIC_AUTH;
      if (this.getUser() != null) {
        eAuth.setAttributeValue("user", getUser());
      }
      if (this.getPassword() != null) {
        eAuth.setAttributeValue("password", getPassword());
      }
    }
    eAuth.setAttributeValue("type", type);

    ElementTools.serialize(getHostnameVerifier(), element, "hostnameVerifier");
  }

  public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
    this.hostnameVerifier = hostnameVerifier;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setUser(String user) {
    this.user = user;
  }

  @Override
  public String toString() {
    return getLabel() + "@" + getUrl();
  }

}
