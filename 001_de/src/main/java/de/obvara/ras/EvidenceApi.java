/*
 * Declares the JAX-RS contract for a single POST to /evidences/verify that consumes and produces
 * the versioned evidence JSON media type.
 */
package de.obvara.ras;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;

@Path("/")
public interface EvidenceApi {
	@POST
    @Path("/evidences/verify")
    @Consumes({ "application/vnd.sc.ras.evidence.v1+json" })
    @Produces({ "application/vnd.sc.ras.evidence.v1+json" })
    public Evidence evidencesVerifyPost(EvidenceValidationPost evidenceData) throws EvidenceVerificationException;
}
