/*
 * Library item wrapping exactly one required key reference. Merges of the item cascade to that
 * KeyRef, and the librarian names the item after the key's certificate.
 */
package de.obvara.security.certificate.library.db.model;

import de.obvara.model.common.security.KeyRef;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;

@Entity
@DiscriminatorValue("key")
public class CLKey extends CLItem {

	@OneToOne(optional = false, cascade = CascadeType.MERGE)
	@JoinColumn(name = "fk_keyref", nullable = false)
	private KeyRef keyRef;

	public KeyRef getKeyRef() {
		return keyRef;
	}

	public void setKeyRef(KeyRef keyRef) {
		this.keyRef = keyRef;
	}

}
