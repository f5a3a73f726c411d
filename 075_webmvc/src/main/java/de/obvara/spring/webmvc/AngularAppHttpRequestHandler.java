/*
 * Serves a single-page app from packaged static files plus optional override locations, sends
 * extension-less paths to index.html and rewrites its base tag on each request. The setters and
 * addOverrideLocation must all be called before afterPropertiesSet, which reads them once to build
 * the locations, resolvers and transformers. appPath and appName are also read again each time
 * index.html is served.
 */
package de.obvara.spring.webmvc;

import de.obvara.tools.file.PathTools;
import de.obvara.tools.servlet.common.ServletTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.web.servlet.resource.EncodedResourceResolver;
import org.springframework.web.servlet.resource.PathResourceResolver;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;
import org.springframework.web.servlet.resource.ResourceResolver;
import org.springframework.web.servlet.resource.ResourceTransformer;
import org.springframework.web.servlet.resource.ResourceTransformerChain;
import org.springframework.web.servlet.resource.TransformedResource;

@Deprecated(since = "4.28.2")
public class AngularAppHttpRequestHandler extends ResourceHttpRequestHandler {

	/**
	 * Null or empty falls back to the app name in getStaticPath.
	 */
	private String staticPath;

	private final List<Resource> overrideLocations = new ArrayList<>();
	private String appName;
	private String appPath;

	public AngularAppHttpRequestHandler() {
		super();
	}

	public void addOverrideLocation(Resource overrideLocation) {
		overrideLocations.add(overrideLocation);
	}

	@Override
	public void afterPropertiesSet() throws Exception {

		// With no static path set, the app name becomes the folder below classpath:/static/.
		String tmpPath = PathTools.join("classpath:/static/", getStaticPath());
		List<Resource> locations = new ArrayList<>();
		// Override locations go first, so a file found there wins over the packaged copy, because
		// the resolver tries locations in list order.
		locations.addAll(getOverrideLocations());
		ApplicationContext applicationContext = super.obtainApplicationContext();
		locations.add(applicationContext.getResource(tmpPath));

		setLocations(locations);

		setResourceResolvers(
				Arrays.asList(
						new EncodedResourceResolver(),
						new PathResourceResolver() {
							@Override
							protected Resource getResource(String resourcePath, Resource location)
									throws IOException {
								// Any path without a dot, such as the client route orders/42,
								// serves index.html. A dot anywhere in the path, even in a folder
								// name, keeps the path as it is.
								if (!resourcePath.contains(".")) {
									resourcePath = "index.html";
								}
								return super.getResource(resourcePath, location);
							}

						}));

		List<ResourceTransformer> resourceTransformers = new ArrayList<>(getResourceTransformers());
		resourceTransformers.add(this::transformNgIndex);
		setResourceTransformers(resourceTransformers);

		// The parent's initialisation works on the locations, resolvers and transformers set
		// above, so this call must come last.
		super.afterPropertiesSet();
	}

	public String getAppName() {
		return appName;
	}

	/**
	 * @return The application path relative to the request context path.
	 */
	public String getAppPath() {
		return appPath;
	}

	public List<Resource> getOverrideLocations() {
		// Returns a copy, so adding to it leaves the handler unchanged.
		return new ArrayList<>(overrideLocations);
	}

	public String getStaticPath() {
		if (StringTools.isEmpty(staticPath)) {
			return PathTools.withTrailingSeparator(getAppName());
		}
		return PathTools.withTrailingSeparator(staticPath);
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public void setStaticPath(String path) {
		this.staticPath = path;
	}

	/**
	 * Runs the rest of the chain first, then rewrites only resources named index.html, which
	 * includes every extension-less route. The new href joins the context path, the app path when
	 * it is non-empty, and the app name, then ends in a separator. Every base tag written as just
	 * a double-quoted href is replaced.
	 */
	protected Resource transformNgIndex(HttpServletRequest request, Resource resource,
			ResourceTransformerChain transformerChain)
			throws IOException {

		resource = transformerChain.transform(request, resource);
		String filename = resource.getFilename();
		if (!"index.html".equals(filename)) {
			return resource;
		}
		String content = StreamTools.getString(resource.getInputStream(), StandardCharsets.UTF_8);

		String baseHref = ServletTools.getRequestContextPath(request);
		if (!StringTools.isEmpty(getAppPath())) {
			baseHref = PathTools.join(baseHref, getAppPath());
		}
		baseHref = PathTools.join(baseHref, getAppName());
		baseHref = PathTools.withTrailingSeparator(baseHref);
		content = content.replaceAll("<base href=\"[^\"]*\">",
				"<base href=\"" + baseHref + "\">");
		return new TransformedResource(resource, content.getBytes(StandardCharsets.UTF_8));
	}
}
