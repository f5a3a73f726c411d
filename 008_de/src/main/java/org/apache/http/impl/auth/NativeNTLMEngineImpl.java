package org.apache.http.impl.auth;

import de.obvara.nativec.type.NativeBuffer;
import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeReference;
import de.obvara.nativec.type.NativeString;
import de.obvara.os.win.platformsdk.nativec._SECUR32NI;
import de.obvara.os.win.platformsdk.nativec._SecBuffer;
import de.obvara.os.win.platformsdk.nativec._SecBufferDesc;
import de.obvara.os.win.platformsdk.nativec._SecHandle;
import de.obvara.os.win.platformsdk.nativec._SecPkgInfo;
import de.obvara.os.win.platformsdk.nativec._SecurityInteger;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.string.StringTools;

/**
 * The Type3 (Authenticate) challenge is created on the Windows machine
 * executing the java virtual machine, taking into account the identity of the
 * user running the program.
 * <p>
 * If the native security context can not be used, a standard
 * {@link NTLMEngine} is used as a fallback.
 * 
 */
public class NativeNTLMEngineImpl implements NTLMEngine {

	final static private _SECUR32NI ni;

	/**
	 * The max token size as required by InitializeSecurityContext
	 */
	static private int maxToken;

	static {
		// Any failure in this block makes the class unusable: the first construction throws
		// ExceptionInInitializerError, later ones NoClassDefFoundError. NativeNTLMSchemeFactory
		// catches Throwable for this reason.
		ni = new _SECUR32NI();
		if (ni.InitSecurityInterface() == null) {
			throw new ExceptionInInitializerError(
					"native NTLM engine can't init security interface");
		}
		NativeReference securityPackageInfoRef = NativeReference
				.create(_SecPkgInfo.META);
		int status = ni.QuerySecurityPackageInfo(new NativeString("NTLM"),
				securityPackageInfoRef);
		// 0: SEC_E_OK
		if (status != 0) {
			throw new ExceptionInInitializerError(
					"native NTLM engine error query security package info (0x"
							+ Integer.toString(status, 16) + ")");
		}
		_SecPkgInfo securityPackageInfo = (_SecPkgInfo) securityPackageInfoRef
				.getValue();
		// cbMaxToken sizes the output buffer of every InitializeSecurityContext call.
		maxToken = ((NativeInt) securityPackageInfo
				.getNativeObject("cbMaxToken")).intValue();
		// The package info was allocated by the security interface; it is freed as soon as the
		// size is read.
		ni.FreeContextBuffer(securityPackageInfo);
	}

	/**
	 * Flag to indicate that a fallback is required to create the messages.
	 */
	private boolean useFallback = false;

	/**
	 * The credential handle of the current user's logon.
	 */
	private _SecHandle credential;

	/**
	 * Mandatory output parameter of AcquireCredentialsHandle
	 */
	private _SecurityInteger credentialExpiration;

	/**
	 * The current security context.
	 */
	private _SecHandle context;

	/**
	 * a fallback implementation, a {@link NTLMEngineImpl}
	 */
	private NTLMEngine fallback;

	public NativeNTLMEngineImpl() {
		super();
		fallback = new NTLMEngineImpl();
	}

	/**
	 * Called once per handshake from generateType1Msg; the handle is freed by release.
	 */
	protected void acquireCredentialsHandle() throws NTLMEngineException {
		release();
		credential = new _SecHandle();
		credentialExpiration = new _SecurityInteger();
		int status = ni.AcquireCredentialsHandle(
				null,// NULL to use the current thread's logon
				new NativeString("NTLM"), //$NON-NLS-1$
				2, // SECPKG_CRED_OUTBOUND
				null, //
				null, //
				null, //
				null, //
				credential, //
				credentialExpiration);
		// 0: SEC_E_OK
		if (status != 0) {
			throw new NTLMEngineException(
					"native NTLM engine error acquire credentials handle(0x"
							+ Integer.toString(status, 16) + ")");
		}
	}

	/**
	 * Input token buffer wrapping the server's bytes.
	 */
	protected _SecBuffer createBuffer(byte[] bytes) {
		_SecBuffer buffer = new _SecBuffer();
		// 2: SECBUFFER_TOKEN
		((NativeInt) buffer.getNativeObject("BufferType"))
				.setValue(2);
		buffer.setBufferBytes(bytes);
		return buffer;
	}

	/**
	 * Output token buffer of the given capacity; getBufferBytes later reads back what the native
	 * call wrote into it.
	 */
	protected _SecBuffer createBuffer(int size) {
		_SecBuffer buffer = new _SecBuffer();
		// 2: SECBUFFER_TOKEN
		((NativeInt) buffer.getNativeObject("BufferType"))
				.setValue(2);
		buffer.setBufferCount(size);
		((NativeReference) buffer.getNativeObject("pvBuffer")).setValue(new NativeBuffer(size));
		return buffer;
	}

	/**
	 * A descriptor for exactly one buffer; version 0 is SECBUFFER_VERSION.
	 */
	protected _SecBufferDesc createBufferDesc(_SecBuffer buffer) {
		_SecBufferDesc bufferDesc = new _SecBufferDesc();
		((NativeInt) bufferDesc.getNativeObject("cBuffers")).setValue(1);
		((NativeInt) bufferDesc.getNativeObject("ulVersion")).setValue(0);
		((NativeReference) bufferDesc.getNativeObject("pBuffers")).setValue(buffer);
		return bufferDesc;
	}

	/**
	 * Creates the first message (type 1 message) that the client sends to the
	 * server. A new security context is initialized without input.
	 * 
	 * @param domain
	 *            The authentication domain
	 * @param workstation
	 *            The host name
	 * 
	 * @return The "Negotiate" message is returned.
	 */
	public String generateType1Msg(String domain, String workstation)
			throws NTLMEngineException {
		// the native engine is only used with neither domain nor workstation
		if (StringTools.isEmpty(domain) && StringTools.isEmpty(workstation)) {
			// Native handles are used only for the current logon, i.e. with no explicit domain or
			// workstation. Any error releases whatever was created and falls through to the
			// fallback.
			try {
				acquireCredentialsHandle();
				byte[] msg = initializeSecurityContext(null);
				return new String(Base64.encode(msg), "US-ASCII");
			} catch (Exception e) {
				release();
			}
		}
		// if unable to proceed with native NTLM security context creation use a
		// fallback
		useFallback = true;
		// useFallback stays set on this instance, so the type 3 message comes from the same engine
		// that produced type 1.
		return fallback.generateType1Msg(domain, workstation);
	}

	/**
	 * Creates the second message (type 3 message) that the client returns back
	 * to the server. The {@link _SecBuffer} containing the type2message is
	 * round tripped through InitializeSecurityContext.
	 * 
	 * @param username
	 *            The end user's username (possibly with domain)
	 * @param password
	 *            The end user's password
	 * @param domain
	 *            The authentication domain
	 * @param workstation
	 *            The host name
	 * @param type2Msg
	 *            The {@link NTLMScheme Type 2 message}
	 * 
	 * @return ntRespBytes containing the Type3 response to the challenge in the
	 *         type2Msg.
	 */
	public String generateType3Msg(String username, String password,
			String domain, String workstation, String type2Msg)
			throws NTLMEngineException {
		// the fallback must complete a handshake it has started
		if (useFallback) {
			return fallback.generateType3Msg(username, password, domain,
					workstation, type2Msg);
		}
		try {
			byte[] type2 = Base64.decode(type2Msg);
			byte[] type3 = initializeSecurityContext(type2);
			return new String(Base64.encode(type3), "US-ASCII");
		} catch (Exception e) {
			throw new NTLMEngineException(
					"error initializing security context", e);
		} finally {
			// The native handles are freed after the type 3 step whether it succeeded or failed;
			// the handshake ends here either way.
			release();
		}
	}

	protected byte[] initializeSecurityContext(byte[] input) throws Exception {
		int contextRequirements = 28;
		// On the first call a fresh handle receives the new context; later calls pass the existing
		// context both as input and as output, so it is updated in place.
		_SecHandle newContext = context == null ? new _SecHandle() : context;
		_SecBufferDesc inputDesc = null;
		if (input != null) {
			inputDesc = createBufferDesc(createBuffer(input));
		}
		_SecBuffer output = createBuffer(maxToken);
		_SecBufferDesc outputDesc = createBufferDesc(output);
		NativeInt contextAttributes = new NativeInt();
		_SecurityInteger timeStamp = new _SecurityInteger();
		//
		// the context is null on the first call and the previous context
		// afterwards
		int status = ni.InitializeSecurityContext(credential,
				context, null,
				contextRequirements,
				0, // unused
				16, // SECURITY_NATIVE_DREP
				inputDesc,
				0, // unused
				newContext, outputDesc,
				contextAttributes,
				timeStamp);
		// 0: SEC_E_OK, 590610: SEC_I_CONTINUE_NEEDED
		if (status != 0
				&& status != 590610) {
			// OK and continue-needed both yield a token: type 1 normally ends with
			// continue-needed, type 3 with OK.
			throw new NTLMEngineException(
					"native NTLM engine error initialize security context (0x"
							+ Integer.toString(status, 16) + ")");
		}
		// Stored only after success, so a failed call leaves the previous context in place.
		this.context = newContext;
		return output.getBufferBytes();
	}

	/**
	 * Either handle may be null when setup failed part way.
	 */
	protected void release() {
		if (context != null) {
			ni.DeleteSecurityContext(context);
			context = null;
		}
		if (credential != null) {
			ni.FreeCredentialsHandle(credential);
			credential = null;
		}
	}

}
