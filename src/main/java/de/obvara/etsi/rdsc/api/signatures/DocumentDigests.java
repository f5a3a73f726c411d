package de.obvara.etsi.rdsc.api.signatures;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The digests to be signed (base64 in JSON) and the OID of their hash algorithm.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocumentDigests {

	@JsonProperty("hashes")
	private List<byte[]> hashes;

	@JsonProperty("hashAlgorithmOID")
	private String hashAlgorithmOid;

	public String getHashAlgorithmOid() {
		return hashAlgorithmOid;
	}

	public List<byte[]> getHashes() {
		return hashes;
	}

	public void setHashAlgorithmOid(String hashAlgorithmOid) {
		this.hashAlgorithmOid = hashAlgorithmOid;
	}

	public void setHashes(List<byte[]> hashes) {
		this.hashes = hashes;
	}

}
