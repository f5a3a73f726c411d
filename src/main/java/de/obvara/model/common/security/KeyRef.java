package de.obvara.model.common.security;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/**
 * A reference from a certificate to its private key: the key's URI (where and how the key is
 * stored) and the certificate.
 */
@Entity
@Table(name = "t_keyref")
public class KeyRef {

	/**
	 * The entity of <code>type</code> with <code>id</code>; null if there is none.
	 */
	public static Object lookup(EntityManager em, Class<?> type, Object id) {
		return em.find(type, id);
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	@Column(name = "c_uri", nullable = false, length = 1024)
	private String uri;

	@ManyToOne
	@JoinColumn(name = "fk_certificate", nullable = false)
	private Certificate certificate;

	public Certificate getCertificate() {
		return certificate;
	}

	public Integer getId() {
		return id;
	}

	public String getUri() {
		return uri;
	}

	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

}
