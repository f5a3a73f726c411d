package de.obvara.security.certificate.library.db.model;

import de.obvara.model.common.security.Certificate;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;

/**
 * A certificate in the certificate library: a leaf item that refers to a stored
 * {@link Certificate}.
 */
@Entity
@DiscriminatorValue("certificate")
public class CLCertificate extends CLItem {

	@OneToOne(optional = false, cascade = CascadeType.MERGE)
	@JoinColumn(name = "fk_certificate", nullable = false)
	private Certificate certificate;

	public Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}

}
