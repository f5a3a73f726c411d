/*
 * Maps one row of t_certificate: the certificate bytes in a required large-object column and an
 * optional fingerprint string of up to 128 characters. A key reference points to this entity
 * through its own foreign key.
 */
package de.obvara.model.common.security;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;

/**
 * A stored certificate: its DER encoding and, for lookups, a fingerprint of it.
 */
@Entity
@Table(name = "t_certificate")
public class Certificate {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	/**
	 * The getter hands out the stored array itself, not a copy.
	 */
	@Lob
	@Column(name = "c_certificate", nullable = false)
	private byte[] certificate;

	/**
	 * Nullable, and nothing here derives it from the certificate bytes, so callers must set both
	 * together.
	 */
	@Column(name = "c_fingerprint", length = 128)
	private String fingerprint;

	public byte[] getCertificate() {
		return certificate;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public Integer getId() {
		return id;
	}

	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public void setId(Integer id) {
		this.id = id;
	}

}
