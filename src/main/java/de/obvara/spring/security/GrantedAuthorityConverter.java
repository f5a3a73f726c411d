/*
 * Turns property text into a Spring Security authority by trimming it first; text that is empty
 * after trimming gives null instead of an authority.
 */
package de.obvara.spring.security;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Converts a property text (e.g. "ROLE_ADMIN") to a {@link GrantedAuthority}.
 */
public class GrantedAuthorityConverter implements Converter<String, GrantedAuthority> {

	@Override
	public GrantedAuthority convert(String source) {
		String role = source.trim();
		// Text of only whitespace trims to empty and gives null; " ROLE_ADMIN " becomes
		// ROLE_ADMIN.
		return role.isEmpty() ? null : new SimpleGrantedAuthority(role);
	}
}
