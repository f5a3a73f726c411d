package de.obvara.spring.webmvc;

import org.springframework.boot.autoconfigure.web.WebProperties;
import org.springframework.boot.autoconfigure.web.servlet.error.DefaultErrorViewResolver;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorViewResolver;
import org.springframework.context.ApplicationContext;

/**
 * The {@link ErrorViewResolver} of the web applications, made from the application context and
 * the {@link WebProperties}: an error is shown by the page "error/&lt;status&gt;" (e.g.
 * "error/404.html"), else "error/4xx" or "error/5xx", found as template or as static resource in
 * the configured static locations; without such a page Spring Boot's default error reply is
 * used.
 */
public class WTFEverythingIsPrivateErrorViewResolver extends DefaultErrorViewResolver {

	public WTFEverythingIsPrivateErrorViewResolver(ApplicationContext applicationContext, WebProperties webProperties) {
		super(applicationContext, webProperties.getResources());
	}
}
