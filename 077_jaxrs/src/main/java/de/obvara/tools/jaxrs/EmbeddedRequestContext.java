package de.obvara.tools.jaxrs;

import jakarta.ws.rs.core.UriBuilder;

/**
 * An {@link IRequestContext} for an embedded application.
 * 
 */
public class EmbeddedRequestContext implements IRequestContext {

	private String rootPath;

	private String contextPath;

	/**
	 * The defaults give a fixed base for building URLs when there is no servlet request. Both
	 * values can be replaced through the setters before any builder is created.
	 */
	public EmbeddedRequestContext() {
		super();
		rootPath = "http://embedded.example";
		contextPath = "callback";
	}

	/**
	 * @return The contextPath of this EmbeddedRequestContext.
	 */
	public String getContextPath() {
		return contextPath;
	}

	/**
	 * @return The rootPath of this EmbeddedRequestContext.
	 */
	public String getRootPath() {
		return rootPath;
	}

	@Override
	public UriBuilder getUriBuilderContext() {
		// Each call returns a new builder, so callers can append segments without affecting later
		// calls.
		return UriBuilder.fromPath(getRootPath()).path(getContextPath());
	}

	@Override
	public UriBuilder getUriBuilderRoot() {
		return UriBuilder.fromPath(getRootPath());
	}

	/**
	 * Set the contextPath of this EmbeddedRequestContext.
	 * 
	 * @param contextPath
	 */
	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	/**
	 * Set the rootPath of this EmbeddedRequestContext.
	 * 
	 * @param rootPath
	 */
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}
}
