package de.obvara.model.common.security;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;

/**
 * A stored private key: its encoding as protected by the key store (never plain), the key
 * algorithm and the name of the protection applied.
 */
@Entity
@Table(name = "t_key")
public class Key {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	@Lob
	@Column(name = "c_key", nullable = false)
	private byte[] key;

	@Column(name = "c_algorithm", length = 64)
	private String algorithm;

	@Column(name = "c_protection", length = 128)
	private String protection;

	public String getAlgorithm() {
		return algorithm;
	}

	public Integer getId() {
		return id;
	}

	public byte[] getKey() {
		return key;
	}

	public String getProtection() {
		return protection;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public void setProtection(String protection) {
		this.protection = protection;
	}

}
