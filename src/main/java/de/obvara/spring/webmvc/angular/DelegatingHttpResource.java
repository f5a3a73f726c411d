/*
 * Wraps a Spring resource so that a resource handler can serve it with fixed response headers.
 * Every Resource method passes the call to the wrapped resource, and only getResponseHeaders is
 * answered from the headers given at construction.
 */
package de.obvara.spring.webmvc.angular;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.web.servlet.resource.HttpResource;

/**
 * A resource served with the given response headers: content and metadata are those of the
 * wrapped resource.
 */
public class DelegatingHttpResource implements HttpResource {

	/**
	 * The resource that every content and metadata call goes to, unchanged.
	 */
	private final Resource resource;

	/**
	 * The headers given at construction; they are never handed out directly, only copied by
	 * getResponseHeaders.
	 */
	private final HttpHeaders headers;

	public DelegatingHttpResource(Resource resource, HttpHeaders headers) {
		this.resource = resource;
		this.headers = headers;
	}

	/**
	 * The Resource methods below only pass calls on, so length, timestamps and existence are
	 * exactly those of the wrapped resource.
	 */
	@Override
	public long contentLength() throws IOException {
		return resource.contentLength();
	}

	@Override
	public Resource createRelative(String relativePath) throws IOException {
		return resource.createRelative(relativePath);
	}

	@Override
	public boolean exists() {
		return resource.exists();
	}

	@Override
	public byte[] getContentAsByteArray() throws IOException {
		return resource.getContentAsByteArray();
	}

	@Override
	public String getContentAsString(Charset charset) throws IOException {
		return resource.getContentAsString(charset);
	}

	@Override
	public String getDescription() {
		return resource.getDescription();
	}

	@Override
	public File getFile() throws IOException {
		// Exceptions of the wrapped resource pass through unchanged, for instance when no file
		// lies behind it.
		return resource.getFile();
	}

	@Override
	public String getFilename() {
		return resource.getFilename();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return resource.getInputStream();
	}

	/**
	 * A copy of the headers given: a later transformer wrapping them (new HttpHeaders(...) is a view
	 * of the map it gets) changes its copy only.
	 */
	@Override
	public HttpHeaders getResponseHeaders() {
		HttpHeaders result = new HttpHeaders();
		// putAll copies only the entries: a caller that replaces a header changes its copy alone,
		// while the value lists stay shared with the stored headers.
		result.putAll(headers);
		return result;
	}

	@Override
	public URI getURI() throws IOException {
		return resource.getURI();
	}

	@Override
	public URL getURL() throws IOException {
		return resource.getURL();
	}

	@Override
	public boolean isFile() {
		return resource.isFile();
	}

	@Override
	public boolean isOpen() {
		return resource.isOpen();
	}

	@Override
	public boolean isReadable() {
		return resource.isReadable();
	}

	@Override
	public long lastModified() throws IOException {
		return resource.lastModified();
	}

	@Override
	public ReadableByteChannel readableChannel() throws IOException {
		return resource.readableChannel();
	}

	@Override
	public String toString() {
		// toString is that of the wrapped resource, so logs show the underlying resource rather
		// than the wrapper.
		return resource.toString();
	}

}
