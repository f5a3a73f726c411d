/*
 * Rewrites index.html for each request. It points the base tag at the app's path below the context
 * path and, when a CSP directive is set, adds a fresh nonce to the root tag and to a
 * Content-Security-Policy header. Other resources pass through unchanged. The patched content
 * travels on as a DelegatingHttpResource, with headers copied from an upstream HttpResource, so
 * later transformers see the patched version.
 */
package de.obvara.spring.webmvc.angular;

import de.obvara.tools.servlet.common.ServletTools;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Random;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.web.servlet.resource.HttpResource;
import org.springframework.web.servlet.resource.ResourceTransformer;
import org.springframework.web.servlet.resource.ResourceTransformerChain;
import org.springframework.web.servlet.resource.TransformedResource;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Transform index.html file to adhere to common operations like
 * <ul>
 * <li>{@literal <base ...>} configuration</li>
 * <li>content security header transport (nonce generation)</li>
 * </ul>
 */
public class AngularIndexResourceTransformer implements ResourceTransformer {

	private static final String CONTENT_SECURITY_POLICY_HEADER = "Content-Security-Policy";

	/**
	 * When false, the base tag is left as it is in the file.
	 */
	private boolean updateBaseHref = true;

	/**
	 * Null turns nonce handling off. Each {{nonce}} in it is replaced by the nonce for that
	 * response.
	 */
	private String contentSecurityPolicyDirective;

	private String appPath;

	private String appName;

	/**
	 * Root tag that gets the ngCspNonce attribute when a content security policy
	 * directive is set.
	 */
	private String appRootTagName = "app-root";

	private Random random = new SecureRandom();

	public AngularIndexResourceTransformer() {
	}

	public void setUpdateBaseHref(boolean updateBaseHref) {
		this.updateBaseHref = updateBaseHref;
	}

	public void setContentSecurityPolicyDirective(String contentSecurityPolicyDirective) {
		this.contentSecurityPolicyDirective = contentSecurityPolicyDirective;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppRootTagName(String appRootTagName) {
		this.appRootTagName = appRootTagName;
	}

	@Override
	public Resource transform(HttpServletRequest request, Resource resource,
			ResourceTransformerChain transformerChain)
			throws IOException {
		// Patching happens before the rest of the chain, so later transformers receive the patched
		// index.
		if (isIndex(resource)) {
			resource = patchResource(request, resource);
		}
		return transformerChain.transform(request, resource);
	}

	private boolean isIndex(Resource resource) {
		return "index.html".equals(resource.getFilename());
	}

	private Resource patchResource(HttpServletRequest request, Resource resource) throws IOException {
		String content = resource.getContentAsString(StandardCharsets.UTF_8);
		HttpHeaders headers = (resource instanceof HttpResource httpResource)
				? new HttpHeaders(httpResource.getResponseHeaders())
				: new HttpHeaders();

		if (updateBaseHref) {
			// Only the first base tag is replaced, and only when it holds a double-quoted href and
			// nothing else. The possessive quantifier stops backtracking.
			String baseTagPattern = "<base href=\"[^\"]*+\">";
			String newBaseTag = String.format("<base href=\"%s\">", getBaseHref(request));
			content = content.replaceFirst(baseTagPattern, newBaseTag);
		}

		if (contentSecurityPolicyDirective != null) {
			String nonce = createNonce();
			// Only the bare tag without attributes matches, and every such occurrence gets the
			// nonce. The same nonce also goes into the header below.
			String oldRootTag = String.format("<%s>", appRootTagName);
			String newRootTag = String.format("<%s ngCspNonce=\"%s\">", appRootTagName, nonce);
			content = content.replace(oldRootTag, newRootTag);
			headers.set(CONTENT_SECURITY_POLICY_HEADER,
					contentSecurityPolicyDirective.replace("{{nonce}}", nonce));
		}

		byte[] newContent = content.getBytes(StandardCharsets.UTF_8);
		return new DelegatingHttpResource(
				new TransformedResource(resource, newContent),
				headers);
	}

	private String getBaseHref(HttpServletRequest request) {
		String contextPath = ServletTools.getRequestContextPath(request);
		// For context path /shop, app path admin and app name ui, this yields /shop/admin/ui/.
		return UriComponentsBuilder.fromUriString(contextPath)
				.pathSegment(appPath, appName)
				.path("/")
				.toUriString();
	}

	private static final int NONCE_SIZE = 16;

	private String createNonce() {
		// 16 random bytes give a 32-character lowercase hex nonce, made new for each response.
		byte[] nonce = new byte[NONCE_SIZE];
		random.nextBytes(nonce);
		return HexFormat.of().formatHex(nonce);
	}
}
