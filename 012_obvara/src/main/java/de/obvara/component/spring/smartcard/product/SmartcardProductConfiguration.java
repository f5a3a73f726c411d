/*
 * Registers the Spring beans for smartcard support: two explorer node factories, a default card
 * product outlet and a default terminal product registry, six card terminal product descriptors
 * and twenty card product factories. The outlet and registry use @ConditionalOnMissingBean, so
 * Spring Boot creates them only when no other bean of that type is defined. The terminal
 * descriptors carry @Order 0 to 5 and the card product factories carry @Order 0 to 19. These
 * values set their sequence whenever Spring injects all beans of one of these types as an ordered
 * list. Each card product factory is a CiCardProductFactory that differs from the others only in
 * the card.xml path it is given.
 */
package de.obvara.component.spring.smartcard.product;

import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProductRegistry;
import de.obvara.security.smartcard.cardterminal.Kobil;
import de.obvara.security.smartcard.cardterminal.Omnikey;
import de.obvara.security.smartcard.cardterminal.ReinerSct;
import de.obvara.security.smartcard.cardterminal.SmartboardXX44;
import de.obvara.security.smartcard.cardterminal.Spr532;
import de.obvara.security.smartcard.cardterminal.St2000;
import de.obvara.security.smartcard.cardterminal.StandardCardTerminalProductRegistry;
import de.obvara.security.smartcard.explorer.CardExplorerNodeFactory;
import de.obvara.security.smartcard.model.CiCardProductFactory;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.ICardProductOutlet;
import de.obvara.security.smartcard.model.StandardCardProductOutlet;
import de.obvara.security.smartcard.product.gematik.ehc.g1.GematikCardExplorerNodeFactory;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

/**
 * Spring component configuration for card products.
 * 
 */
@Configuration
public class SmartcardProductConfiguration {

	/**
	 * Explorer node factory from the g1 package; it shares its simple class name with the g2
	 * factory below.
	 */
	@Bean
	public CardExplorerNodeFactory cardExplorerNodeFactoryGematikG1() {
		return new GematikCardExplorerNodeFactory();
	}

	/**
	 * Both factories are beans of the same type, so a single injection point needs a qualifier or
	 * a collection to choose between them.
	 */
	@Bean
	public CardExplorerNodeFactory cardExplorerNodeFactoryGematikG2() {
		// Fully qualified because the imported simple name GematikCardExplorerNodeFactory already
		// refers to the g1 class.
		return new de.obvara.security.smartcard.product.gematik.ehc.g2.GematikCardExplorerNodeFactory();
	}

	/**
	 * Return the default card product outlet for this environment.
	 * 
	 * @return
	 */
	@ConditionalOnMissingBean
	@Bean
	public ICardProductOutlet cardProductOutlet() {
		// Skipped by Spring Boot when the application defines its own ICardProductOutlet bean,
		// which then replaces this default.
		return new StandardCardProductOutlet();
	}

	/**
	 * Return the default product for all Kobil card readers.
	 * 
	 * @return
	 */
	@Bean
	@Order(0)
	public ICardTerminalProduct cardTerminalProductKobil() {
		// Order 0 places Kobil first among the terminal descriptors in an ordered injection, ahead
		// of Omnikey (1) through St2000 (5).
		return new Kobil();
	}

	/**
	 * Return the default product for all Omnikey card readers.
	 * 
	 * @return
	 */
	@Bean
	@Order(1)
	public ICardTerminalProduct cardTerminalProductOmnikey() {
		return new Omnikey();
	}

	/**
	 * Return the default card terminal product registry for this environment.
	 * 
	 * @return
	 */
	@ConditionalOnMissingBean
	@Bean
	public ICardTerminalProductRegistry cardTerminalProductRegistry() {
		// Like the outlet, this registry is created only if no other ICardTerminalProductRegistry
		// bean exists.
		return new StandardCardTerminalProductRegistry();
	}

	/**
	 * Return the default product for all Reiner SCT card readers.
	 * 
	 * @return
	 */
	@Bean
	@Order(2)
	public ICardTerminalProduct cardTerminalProductReinerSct() {
		// Order 2; this descriptor matches both "reiner" and "cyberjack" terminal names.
		return new ReinerSct();
	}

	/**
	 * Return the default product for all Cherry Smartboard XX44 card readers.
	 * 
	 * @return
	 */
	@Bean
	@Order(3)
	public ICardTerminalProduct cardTerminalProductSmartboardXX44() {
		// Order 3; matches any terminal name containing "xx44".
		return new SmartboardXX44();
	}

	/**
	 * Return the default product for all SPR532 card readers.
	 * 
	 * @return
	 */
	@Bean
	@Order(4)
	public ICardTerminalProduct cardTerminalProductSpr532() {
		// Order 4.
		return new Spr532();
	}

	/**
	 * Return the default product for all ST2000 card readers.
	 * 
	 * @return
	 */
	@Bean
	@Order(5)
	public ICardTerminalProduct cardTerminalProductSt2000() {
		// Order 5, the last terminal descriptor.
		return new St2000();
	}

	@Bean
	@Order(0)
	public ICardProductFactory smartcardProduct00Renvetro_v20() {
		CiCardProductFactory result = new CiCardProductFactory();
		// The factory's only configuration is this path; v20 and v30 of the same product are
		// separate beans with separate files.
		result.setCardInfoFile("/de/obvara/security/smartcard/product/renvetro/v20/card.xml");
		return result;
	}

	@Bean
	@Order(1)
	public ICardProductFactory smartcardProduct01Renvetro_v30() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/renvetro/v30/card.xml");
		return result;
	}

	/**
	 * Order 2 follows the two renvetro versions.
	 */
	@Bean
	@Order(2)
	public ICardProductFactory smartcardProduct02BNotK_v10() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/bnotk/v10/card.xml");
		return result;
	}

	@Bean
	@Order(3)
	public ICardProductFactory smartcardProduct03UACard_v1() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/uacard/v1/card.xml");
		return result;
	}

	@Bean
	@Order(4)
	public ICardProductFactory smartcardProduct04DGN_v050sc32() {
		CiCardProductFactory result = new CiCardProductFactory();
		// The two dgn beans differ only in the v050sc32 and v050sc35 folder, so each hardware
		// variant has its own card description.
		result.setCardInfoFile("/de/obvara/security/smartcard/product/dgn/v050sc32/card.xml");
		return result;
	}

	@Bean
	@Order(5)
	public ICardProductFactory smartcardProduct05DGN_v050sc35() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/dgn/v050sc35/card.xml");
		return result;
	}

	@Bean
	@Order(6)
	public ICardProductFactory smartcardProduct06DTrust_v30() {
		// The dtrust entries run from Order 6 to 16, one bean per folder, with v61 and v64 each
		// split into s and m variants.
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/dtrust/v30/card.xml");
		return result;
	}

	@Bean
	@Order(7)
	public ICardProductFactory smartcardProduct07DTrust_v31() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/dtrust/v31/card.xml");
		return result;
	}

	@Bean
	@Order(8)
	public ICardProductFactory smartcardProduct08DTrust_v34() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/dtrust/v34/card.xml");
		return result;
	}

	@Bean
	@Order(9)
	public ICardProductFactory smartcardProduct09DTrust_v41() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/dtrust/v41/card.xml");
		return result;
	}

	@Bean
	@Order(10)
	public ICardProductFactory smartcardProduct10DTrust_v44() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/dtrust/v44/card.xml");
		return result;
	}

	@Bean
	@Order(11)
	public ICardProductFactory smartcardProduct11DTrust_v51() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/dtrust/v51/card.xml");
		return result;
	}

	@Bean
	@Order(12)
	public ICardProductFactory smartcardProduct12DTrust_v54() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/dtrust/v54/card.xml");
		return result;
	}

	@Bean
	@Order(13)
	public ICardProductFactory smartcardProduct13DTrust_v61s() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/dtrust/v61s/card.xml");
		return result;
	}

	@Bean
	@Order(14)
	public ICardProductFactory smartcardProduct14DTrust_v61m() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/dtrust/v61m/card.xml");
		return result;
	}

	@Bean
	@Order(15)
	public ICardProductFactory smartcardProduct15DTrust_v64s() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/dtrust/v64s/card.xml");
		return result;
	}

	@Bean
	@Order(16)
	public ICardProductFactory smartcardProduct16DTrust_v64m() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/dtrust/v64m/card.xml");
		return result;
	}

	/**
	 * Order 17.
	 */
	@Bean
	@Order(17)
	public ICardProductFactory smartcardProduct17GDEidas_c3() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/gd/eidas/c3/card.xml");
		return result;
	}

	@Bean
	@Order(18)
	public ICardProductFactory smartcardProduct18GematikHPC_g2() {
		// Gematik hpc g2 card description, Order 18, separate from the explorer node factories
		// above.
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/gematik/hpc/g2/card.xml");
		return result;
	}

	@Bean
	@Order(19)
	public ICardProductFactory smartcardProduct19PKCS15() {
		CiCardProductFactory result = new CiCardProductFactory();
		result.setCardInfoFile("/de/obvara/security/smartcard/product/pkcs15/card.xml");
		return result;
	}
}
