package org.apache.http.impl.auth;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.annotation.Immutable;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.params.HttpParams;

/**
 * Factory for creating a native NTLM authentication scheme implementation.
 * NTLM is supported on Microsoft Windows. On other platforms a fallback
 * implementation is provided.
 * <p>
 * Example for registering NTLM support to a {@link DefaultHttpClient}.
 * 
 * <pre>
 * httpclient.getAuthSchemes().register(&quot;NTLM&quot;, new NativeNTLMSchemeFactory());
 * </pre>
 * 
 */
@Immutable
public class NativeNTLMSchemeFactory implements AuthSchemeFactory {

  final static private Logger Log = PACKAGE.Log;

  /**
   * Once native setup has failed, later schemes use NTLMEngineImpl directly with no new attempt.
   * The flag is not synchronized, so concurrent first calls may each try.
   */
  private boolean nativeFailed = false;

  /**
   * Creates a native Microsoft Windows NTLM implementation (with a fallback for
   * non windows libraries).
   * 
   * @return AuthScheme
   */
  public AuthScheme newInstance(final HttpParams params) {
	  NTLMEngine engine = null;
	  if (!nativeFailed) {
		// Throwable is caught because a native setup failure surfaces as an Error such as
		// ExceptionInInitializerError or NoClassDefFoundError, not as an Exception.
		try {
			engine = new NativeNTLMEngineImpl();
			Log.log(Level.FINE, "native NTLM engine created");
		} catch (Throwable error) {
			Log.log(Level.WARNING, "error initializing native NTLM engine", error);
			nativeFailed = true;
			engine = new NTLMEngineImpl();
		}
    } else {
    	engine = new NTLMEngineImpl();
    }
    // Each scheme gets its own engine, so handshake state is never shared between schemes.
    return new NTLMScheme(engine);
  }

}
