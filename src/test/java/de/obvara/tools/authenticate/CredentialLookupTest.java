/*
 * BasicCredentialProvider keeps one credential per HttpCredentialScope and answers a request with
 * the credential whose stored scope matches it best. CompositeCredentialProvider answers from its
 * own entries before asking the providers registered with it. The cases show that host and scheme
 * compare without regard to case, the port must be equal unless it is -1, and a scope without
 * realm and scheme matches any realm.
 */
package de.obvara.tools.authenticate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.obvara.tools.http.authenticate.HttpCredentialScope;
import de.obvara.tools.infoset.ElementTools;

import org.junit.jupiter.api.Test;

/**
 * Credentials are found by the best matching scope and forgotten once rejected.
 */
class CredentialLookupTest {

	static UserPasswordCredential credential(String user) {
		return new UserPasswordCredential(user, "pw".toCharArray());
	}

	@Test
	void bestMatchingScopeWins() {
		BasicCredentialProvider store = new BasicCredentialProvider();
		UserPasswordCredential anyRealm = credential("any");
		UserPasswordCredential basic = credential("basic");
		store.setCredential(new HttpCredentialScope("proxy.example", 8080), anyRealm);
		store.setCredential(new HttpCredentialScope("proxy.example", 8080, "office", "BASIC"), basic);

		// Host and scheme differ only in case, yet the full scope still wins over the realm-less
		// one.
		assertSame(basic, store.getCredential(new HttpCredentialScope("PROXY.example", 8080, "office", "basic")));
		// Realm and scheme differ from the full scope, so only the scope without realm and scheme
		// matches.
		assertSame(anyRealm, store.getCredential(new HttpCredentialScope("proxy.example", 8080, "lab", "NTLM")));
		// A different port matches neither stored scope.
		assertNull(store.getCredential(new HttpCredentialScope("proxy.example", 3128, "office", "BASIC")));
		assertNull(store.getCredential(new HttpCredentialScope("other.example", 8080)));
		// match returns -1 for no match, null included.
		assertEquals(-1, new HttpCredentialScope("a", 1).match(null));

		// a rejected credential goes, the less specific one stays
		store.removeCredential(new HttpCredentialScope("proxy.example", 8080, "office", "BASIC"));
		assertSame(anyRealm, store.getCredential(new HttpCredentialScope("proxy.example", 8080, "office", "BASIC")));
	}

	@Test
	void compositeAsksRegisteredProvidersAndRemovesRejected() {
		CompositeCredentialProvider composite = new CompositeCredentialProvider();
		BasicCredentialProvider registered = new BasicCredentialProvider();
		UserPasswordCredential fromRegistered = credential("registered");
		// Port -1 in the stored scope lets it match the request on port 443.
		registered.setCredential(new HttpCredentialScope("host", -1), fromRegistered);
		composite.registerCredentialProvider(registered);
		HttpCredentialScope scope = new HttpCredentialScope("host", 443, "realm", "BASIC");

		assertSame(fromRegistered, composite.getCredential(scope));
		UserPasswordCredential own = credential("own");
		composite.setCredential(scope, own);
		assertSame(own, composite.getCredential(scope));

		// The first remove drops the composite's own credential. The second reaches the registered
		// provider, which then loses its entry too, as the last assert shows.
		composite.removeCredential(scope);
		assertSame(fromRegistered, composite.getCredential(scope));
		composite.removeCredential(scope);
		assertNull(composite.getCredential(scope));
		assertNull(registered.getCredential(scope));
	}

	@Test
	void credentialsFromElementsAndPasswords() throws Exception {
		// createObject instantiates the class named in the class attribute and fills user,
		// password and domain from the element's attributes.
		NTCredential nt = (NTCredential) ElementTools.createObject(ElementTools.parseElement(
				"<credential class=\"" + NTCredential.class.getName() + "\" user=\"u\" password=\"p\" domain=\"d\"/>"),
				ICredential.class, null);
		assertEquals("u", nt.getUser());
		assertEquals("p", new String(nt.getPassword()));
		assertEquals("d", nt.getDomain());

		assertNull(new ConstantPasswordProvider((char[]) null).getPassword());
		assertEquals("secret", new ConstantPasswordProvider("secret").getPassword().getString());
		// The PasswordProvider returned by get gives no password here.
		assertNull(PasswordProvider.get().getPassword());
	}
}
